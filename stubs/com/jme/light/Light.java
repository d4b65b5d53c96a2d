/*
 * Stand-in for jME 1.0's Light (see README.md): colour and switch of a light.
 */
package com.jme.light;

import com.jme.renderer.ColorRGBA;

public abstract class Light {
	private ColorRGBA diffuse = new ColorRGBA(1, 1, 1, 1);

	private boolean enabled;

	public void setDiffuse(ColorRGBA diffuse) {
		this.diffuse = diffuse;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
