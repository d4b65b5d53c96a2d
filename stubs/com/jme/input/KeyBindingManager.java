/*
 * Stand-in for jME 1.0's KeyBindingManager (see README.md): commands bound to keys.
 */
package com.jme.input;

import java.util.HashMap;
import java.util.Map;

public class KeyBindingManager {
	private static final KeyBindingManager INSTANCE = new KeyBindingManager();

	private Map<String, Integer> bindings = new HashMap<String, Integer>();

	public static KeyBindingManager getKeyBindingManager() {
		return INSTANCE;
	}

	public synchronized void set(String command, int keyCode) {
		bindings.put(command, keyCode);
	}

	public synchronized void remove(String command) {
		bindings.remove(command);
	}

	/**
	 * True once for each press of the command's key. Held keys do not repeat, whatever
	 * allowRepeats says.
	 */
	public synchronized boolean isValidCommand(String command, boolean allowRepeats) {
		Integer keyCode = bindings.get(command);
		return keyCode != null && KeyInput.get().takePress(keyCode);
	}
}
