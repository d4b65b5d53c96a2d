/*
 * Stand-in for jME 1.0's InputHandler (see README.md): a handler that can be switched off.
 */
package com.jme.input;

public class InputHandler {
	private boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
