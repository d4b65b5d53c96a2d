/*
 * Stand-in for jME 1.0's Node (see README.md): a spatial holding children. The list may be
 * changed from the Swing thread while the game loop reads it.
 */
package com.jme.scene;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Node extends Spatial {
	private List<Spatial> children = new CopyOnWriteArrayList<Spatial>();

	public Node(String name) {
		super(name);
	}

	public void attachChild(Spatial child) {
		children.add(child);
	}

	public void detachChild(Spatial child) {
		children.remove(child);
	}

	public Spatial getChild(int i) {
		return children.get(i);
	}

	public int getQuantity() {
		return children.size();
	}
}
