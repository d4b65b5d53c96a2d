/*
 * Stand-in for jME 1.0's TriMesh (see README.md): one batch of vertex positions, 3 floats a
 * vertex, and its triangle indices.
 */
package com.jme.scene;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class TriMesh extends Spatial {
	private FloatBuffer vertices;

	private IntBuffer indices;

	public TriMesh(String name, FloatBuffer vertices, IntBuffer indices) {
		super(name);
		this.vertices = vertices;
		this.indices = indices;
	}

	public int getBatchCount() {
		return 1;
	}

	public FloatBuffer getVertexBuffer(int batch) {
		return batch == 0 ? vertices : null;
	}
}
