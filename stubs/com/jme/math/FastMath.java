/*
 * Stand-in for jME 1.0's FastMath (see README.md): only the members this project calls.
 */
package com.jme.math;

public final class FastMath {
	public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

	private FastMath() {
	}
}
