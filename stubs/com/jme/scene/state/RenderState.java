/*
 * Stand-in for jME 1.0's RenderState (see README.md).
 */
package com.jme.scene.state;

public abstract class RenderState {
}
