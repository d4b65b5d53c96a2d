/*
 * Stand-in for jME 1.0's LightState (see README.md): the lights that light a node.
 */
package com.jme.scene.state;

import java.util.ArrayList;
import java.util.List;

import com.jme.light.Light;

public class LightState extends RenderState {
	private List<Light> lights = new ArrayList<Light>();

	public boolean attach(Light light) {
		return lights.add(light);
	}

	public void detachAll() {
		lights.clear();
	}
}
