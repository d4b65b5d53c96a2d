/*
 * Stand-in for jME 1.0's JMEAction (see README.md): a Swing action that runs on the game loop's
 * update step.
 */
package com.jmex.awt.swingui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.Callable;

import com.jme.input.InputHandler;
import com.jme.input.action.InputActionEvent;
import com.jme.util.GameTaskQueue;
import com.jme.util.GameTaskQueueManager;

public abstract class JMEAction implements ActionListener {
	private String name;

	public JMEAction(String name, InputHandler inputHandler) {
		this.name = name;
	}

	public void actionPerformed(ActionEvent e) {
		GameTaskQueueManager.getManager().getQueue(GameTaskQueue.UPDATE).enqueue(new Callable<Object>() {
			public Object call() {
				performAction(new InputActionEvent());
				return null;
			}
		});
	}

	public abstract void performAction(InputActionEvent evt);
}
