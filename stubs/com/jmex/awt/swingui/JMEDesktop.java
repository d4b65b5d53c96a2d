/*
 * Stand-in for jME 1.0's JMEDesktop (see README.md): a Swing desktop that the renderer shows over
 * the view. It is transparent where it holds no component.
 */
package com.jmex.awt.swingui;

import javax.swing.JDesktopPane;

import com.jme.input.InputHandler;
import com.jme.scene.Spatial;

public class JMEDesktop extends Spatial {
	private JDesktopPane desktop = new JDesktopPane();

	public JMEDesktop(String name, int width, int height, InputHandler inputHandler) {
		super(name);
		desktop.setSize(width, height);
		desktop.setOpaque(false);
	}

	public JDesktopPane getJDesktop() {
		return desktop;
	}
}
