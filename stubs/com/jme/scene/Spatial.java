/*
 * Stand-in for jME 1.0's Spatial (see README.md): a scene element placed by its translation.
 */
package com.jme.scene;

import com.jme.math.Vector3f;

public abstract class Spatial extends SceneElement {
	private Vector3f localTranslation = new Vector3f();

	public Spatial(String name) {
		super(name);
	}

	public Vector3f getLocalTranslation() {
		return localTranslation;
	}
}
