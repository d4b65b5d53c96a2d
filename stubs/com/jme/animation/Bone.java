/*
 * Stand-in for jME 1.0's Bone (see README.md): a joint node.
 */
package com.jme.animation;

import com.jme.scene.Node;

public class Bone extends Node {
	public Bone(String name) {
		super(name);
	}
}
