/*
 * Stand-in for jME 1.0's Quaternion (see README.md): only the members this project calls, with
 * real quaternion math.
 */
package com.jme.math;

public class Quaternion {
	public float x;

	public float y;

	public float z;

	public float w = 1;

	public Quaternion() {
	}

	public Quaternion(Quaternion q) {
		set(q);
	}

	/**
	 * Angles in radians about X, Y and Z, as fromAngles takes them.
	 */
	public Quaternion(float[] angles) {
		fromAngles(angles[0], angles[1], angles[2]);
	}

	/**
	 * The rotation about X, then about Z, then about Y, each angle in radians.
	 */
	public Quaternion fromAngles(float xAngle, float yAngle, float zAngle) {
		return set(axisAngle(yAngle, 0, 1, 0).multLocal(axisAngle(zAngle, 0, 0, 1)).multLocal(
				axisAngle(xAngle, 1, 0, 0)));
	}

	private static Quaternion axisAngle(float angle, float ax, float ay, float az) {
		Quaternion q = new Quaternion();
		float sin = (float) Math.sin(angle / 2);
		q.x = ax * sin;
		q.y = ay * sin;
		q.z = az * sin;
		q.w = (float) Math.cos(angle / 2);
		return q;
	}

	/**
	 * The Hamilton product this * q, as a new quaternion.
	 */
	public Quaternion mult(Quaternion q) {
		Quaternion r = new Quaternion();
		r.w = w * q.w - x * q.x - y * q.y - z * q.z;
		r.x = w * q.x + x * q.w + y * q.z - z * q.y;
		r.y = w * q.y - x * q.z + y * q.w + z * q.x;
		r.z = w * q.z + x * q.y - y * q.x + z * q.w;
		return r;
	}

	public Quaternion multLocal(Quaternion q) {
		return set(mult(q));
	}

	public Quaternion set(Quaternion q) {
		x = q.x;
		y = q.y;
		z = q.z;
		w = q.w;
		return this;
	}
}
