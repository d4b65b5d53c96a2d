/*
 * Stand-in for jME 1.0's SceneElement (see README.md): a named scene part with a cull mode.
 */
package com.jme.scene;

import com.jme.scene.state.RenderState;

public abstract class SceneElement {
	public static final int CULL_NEVER = 1;

	public static final int CULL_ALWAYS = 2;

	private String name;

	private int cullMode;

	public SceneElement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setCullMode(int cullMode) {
		this.cullMode = cullMode;
	}

	public int getCullMode() {
		return cullMode;
	}

	// The render and geometric state is GL work, which the stand-in renderer does not do.

	public void setRenderState(RenderState state) {
	}

	public void updateRenderState() {
	}

	public void updateGeometricState(float time, boolean initiator) {
	}

	public void setRenderQueueMode(int mode) {
	}

	public void setLightCombineMode(int mode) {
	}
}
