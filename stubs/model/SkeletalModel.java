/*
 * Stand-in for the MD5 loader library's SkeletalModel (see README.md): a skeleton and the meshes
 * weighted to it.
 */
package model;

import java.net.URL;
import java.util.List;

public class SkeletalModel extends Model {
	private Skeleton skeleton;

	private List<Mesh> meshes;

	public SkeletalModel(Skeleton skeleton, List<Mesh> meshes) {
		this.skeleton = skeleton;
		this.meshes = meshes;
	}

	public List<Mesh> getMeshes() {
		return meshes;
	}

	public Skeleton getSkeleton() {
		return skeleton;
	}

	public SkeletalKeyFrame getBindSkeletal() {
		return skeleton.getBindFrame();
	}

	/**
	 * One mesh in the bind pose: 3 floats a vertex, 3 indices a triangle, and the texture that
	 * the skin class loader found for its shader (null where it found none).
	 */
	public static class Mesh {
		public final float[] vertices;

		public final int[] triangles;

		public final URL texture;

		public Mesh(float[] vertices, int[] triangles, URL texture) {
			this.vertices = vertices;
			this.triangles = triangles;
			this.texture = texture;
		}
	}
}
