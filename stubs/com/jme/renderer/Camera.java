/*
 * Stand-in for jME 1.0's Camera (see README.md): where the view is and where it looks.
 */
package com.jme.renderer;

import com.jme.math.Vector3f;

public class Camera {
	private Vector3f location = new Vector3f(0, 0, 25);

	private Vector3f left = new Vector3f(-1, 0, 0);

	private Vector3f up = new Vector3f(0, 1, 0);

	private Vector3f direction = new Vector3f(0, 0, -1);

	public void setLocation(Vector3f location) {
		this.location = location;
	}

	public void setLeft(Vector3f left) {
		this.left = left;
	}

	public Vector3f getLeft() {
		return left;
	}

	public void setUp(Vector3f up) {
		this.up = up;
	}

	public Vector3f getUp() {
		return up;
	}

	public void setDirection(Vector3f direction) {
		this.direction = direction;
	}

	public Vector3f getDirection() {
		return direction;
	}

	/**
	 * Tells the camera that its frame changed: nothing to do without a renderer.
	 */
	public void update() {
	}
}
