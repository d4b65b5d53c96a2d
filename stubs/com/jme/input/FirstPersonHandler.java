/*
 * Stand-in for jME 1.0's FirstPersonHandler (see README.md): the camera's keyboard and mouse look
 * handlers. Moving the camera is rendering work, which the stand-in renderer does not do.
 */
package com.jme.input;

public class FirstPersonHandler extends InputHandler {
	private InputHandler keyboardLookHandler = new InputHandler();

	private InputHandler mouseLookHandler = new InputHandler();

	public InputHandler getKeyboardLookHandler() {
		return keyboardLookHandler;
	}

	public InputHandler getMouseLookHandler() {
		return mouseLookHandler;
	}
}
