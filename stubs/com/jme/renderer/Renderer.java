/*
 * Stand-in for jME 1.0's Renderer (see README.md). It draws no 3D scene: the view stays blank,
 * and draw() shows each JMEDesktop's Swing desktop over it at the desktop's translation, hidden
 * while the desktop is culled, and has Swing repaint the whole desktop each frame as jME does.
 */
package com.jme.renderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.SwingUtilities;

import com.jme.scene.Node;
import com.jme.scene.SceneElement;
import com.jme.scene.Spatial;
import com.jme.scene.state.LightState;
import com.jmex.awt.swingui.JMEDesktop;

public class Renderer {
	public static final int QUEUE_ORTHO = 3;

	private JComponent view;

	public Renderer(JComponent view) {
		this.view = view;
	}

	public LightState createLightState() {
		return new LightState();
	}

	public void draw(Spatial spatial) {
		if (spatial instanceof JMEDesktop) {
			show((JMEDesktop) spatial);
		} else if (spatial instanceof Node) {
			Node node = (Node) spatial;
			for (int i = 0; i < node.getQuantity(); i++) {
				draw(node.getChild(i));
			}
		}
	}

	/**
	 * jME's origin is the view's bottom left and a desktop is placed by its centre.
	 */
	private void show(JMEDesktop desktop) {
		final JDesktopPane pane = desktop.getJDesktop();
		final boolean visible = desktop.getCullMode() != SceneElement.CULL_ALWAYS;
		final int x = (int) desktop.getLocalTranslation().x - pane.getWidth() / 2;
		final int y = view.getHeight() - (int) desktop.getLocalTranslation().y - pane.getHeight() / 2;
		if (pane.getParent() == view && pane.isVisible() == visible && pane.getX() == x && pane.getY() == y) {
			pane.repaint();
			return;
		}
		onSwingThread(new Runnable() {
			public void run() {
				view.add(pane);
				pane.setLocation(x, y);
				pane.setVisible(visible);
				view.revalidate();
				view.repaint();
			}
		});
	}

	/**
	 * Writes name + ".png", a picture of the view as last drawn.
	 */
	public boolean takeScreenShot(String name) {
		final BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		onSwingThread(new Runnable() {
			public void run() {
				view.paint(image.getGraphics());
			}
		});
		try {
			return ImageIO.write(image, "png", new File(name + ".png"));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void onSwingThread(Runnable task) {
		try {
			SwingUtilities.invokeAndWait(task);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
