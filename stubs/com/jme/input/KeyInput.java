/*
 * Stand-in for jME 1.0's KeyInput (see README.md): the key codes are AWT's, and every key pressed
 * in the program's windows, text fields included, is recorded.
 */
package com.jme.input;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

public class KeyInput {
	public static final int KEY_NUMPAD0 = KeyEvent.VK_NUMPAD0;

	public static final int KEY_NUMPAD1 = KeyEvent.VK_NUMPAD1;

	public static final int KEY_NUMPAD3 = KeyEvent.VK_NUMPAD3;

	public static final int KEY_NUMPAD7 = KeyEvent.VK_NUMPAD7;

	public static final int KEY_HOME = KeyEvent.VK_HOME;

	public static final int KEY_INSERT = KeyEvent.VK_INSERT;

	public static final int KEY_R = KeyEvent.VK_R;

	private static KeyInput instance;

	private Set<Integer> pressed = new HashSet<Integer>();

	private Set<Integer> frame = new HashSet<Integer>();

	public static synchronized KeyInput get() {
		if (instance == null) {
			instance = new KeyInput();
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
					new KeyEventDispatcher() {
						public boolean dispatchKeyEvent(KeyEvent e) {
							if (e.getID() == KeyEvent.KEY_PRESSED) {
								instance.press(e.getKeyCode());
							}
							return false;
						}
					});
		}
		return instance;
	}

	private synchronized void press(int keyCode) {
		pressed.add(keyCode);
	}

	/**
	 * Called once a frame: the keys pressed since the last call become this frame's presses.
	 */
	public synchronized void update() {
		frame = pressed;
		pressed = new HashSet<Integer>();
	}

	/**
	 * True once for a key pressed in this frame.
	 */
	synchronized boolean takePress(int keyCode) {
		return frame.remove(keyCode);
	}
}
