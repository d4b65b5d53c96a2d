/*
 * Stand-in for jME 1.0's MouseInput (see README.md): the window keeps the system cursor.
 */
package com.jme.input;

public class MouseInput {
	private static final MouseInput INSTANCE = new MouseInput();

	private boolean cursorVisible;

	public static MouseInput get() {
		return INSTANCE;
	}

	public void setCursorVisible(boolean cursorVisible) {
		this.cursorVisible = cursorVisible;
	}
}
