/*
 * Stand-in for jME 1.0's DisplaySystem (see README.md): a Swing window whose content is the
 * renderer's view.
 */
package com.jme.system;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;

import com.jme.renderer.Renderer;

public class DisplaySystem {
	private JFrame frame;

	private Renderer renderer;

	/**
	 * The stub opens a fixed-size Swing frame here, where jME opens an LWJGL OpenGL window.
	 */
	public DisplaySystem(String title, int width, int height) {
		JPanel view = new JPanel(null);
		view.setBackground(Color.LIGHT_GRAY);
		view.setPreferredSize(new Dimension(width, height));
		frame = new JFrame(title);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setResizable(false);
		frame.setContentPane(view);
		frame.pack();
		frame.setVisible(true);
		renderer = new Renderer(view);
	}

	public Renderer getRenderer() {
		return renderer;
	}

	public boolean isClosing() {
		return !frame.isDisplayable();
	}
}
