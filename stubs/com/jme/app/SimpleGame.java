/*
 * Stand-in for jME 1.0's SimpleGame (see README.md): the settings dialog, the window and the
 * game loop that calls the game's own init, update and render steps.
 */
package com.jme.app;

import javax.swing.JOptionPane;

import com.jme.input.FirstPersonHandler;
import com.jme.input.InputHandler;
import com.jme.input.KeyInput;
import com.jme.light.PointLight;
import com.jme.renderer.Camera;
import com.jme.scene.Node;
import com.jme.scene.state.LightState;
import com.jme.system.DisplaySystem;
import com.jme.util.GameTaskQueue;
import com.jme.util.GameTaskQueueManager;

public abstract class SimpleGame {
	public static final int ALWAYS_SHOW_PROPS_DIALOG = 2;

	private static final int WIDTH = 800;

	private static final int HEIGHT = 800;

	private int dialogBehaviour;

	protected Node rootNode;

	protected InputHandler input;

	protected Camera cam;

	protected DisplaySystem display;

	protected LightState lightState;

	public void setDialogBehaviour(int dialogBehaviour) {
		this.dialogBehaviour = dialogBehaviour;
	}

	/**
	 * Runs the game until its window is closed. Cancel in the settings dialog ends the program.
	 */
	public final void start() {
		if (dialogBehaviour == ALWAYS_SHOW_PROPS_DIALOG
				&& JOptionPane.showConfirmDialog(null, "Window: " + WIDTH + " x " + HEIGHT, "Display settings",
						JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			System.exit(0);
		}
		display = new DisplaySystem(getClass().getSimpleName(), WIDTH, HEIGHT);
		cam = new Camera();
		input = new FirstPersonHandler();
		rootNode = new Node("rootNode");
		lightState = display.getRenderer().createLightState();
		lightState.attach(new PointLight());
		rootNode.setRenderState(lightState);

		simpleInitGame();
		while (!display.isClosing()) {
			try {
				KeyInput.get().update();
				GameTaskQueueManager.getManager().getQueue(GameTaskQueue.UPDATE).execute();
				simpleUpdate();
				rootNode.updateGeometricState(0.02f, true);
				GameTaskQueueManager.getManager().getQueue(GameTaskQueue.RENDER).execute();
				simpleRender();
			} catch (RuntimeException e) {
				// A frame that fails is dropped.
				e.printStackTrace();
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	protected abstract void simpleInitGame();

	protected void simpleUpdate() {
	}

	protected void simpleRender() {
	}
}
