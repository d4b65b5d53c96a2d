/*
 * Stand-in for jME 1.0's Vector3f (see README.md): only the members this project calls.
 */
package com.jme.math;

public class Vector3f {
	public float x;

	public float y;

	public float z;

	public Vector3f() {
	}

	public Vector3f(float x, float y, float z) {
		set(x, y, z);
	}

	public Vector3f set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public Vector3f clone() {
		return new Vector3f(x, y, z);
	}

	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
