/*
 * Stand-in for jME 1.0's PointLight (see README.md): a light at one place.
 */
package com.jme.light;

import com.jme.math.Vector3f;

public class PointLight extends Light {
	private Vector3f location = new Vector3f();

	public void setLocation(Vector3f location) {
		this.location = location;
	}
}
