/*
 * Stand-in for the MD5 loader library's SkeletalModelInstance (see README.md): a node holding one
 * TriMesh a mesh of the model, in the bind pose. Skinning it is rendering work, which the
 * stand-in renderer does not do.
 */
package model;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import com.jme.bounding.BoundingBox;
import com.jme.scene.Node;
import com.jme.scene.TriMesh;

import model.animation.AnimationController;

public class SkeletalModelInstance extends Node {
	private AnimationController controller;

	private int skeletonMode;

	private BoundingBox modelBound;

	public SkeletalModelInstance(SkeletalModel model) {
		super("skeletalModelInstance");
		for (int i = 0; i < model.getMeshes().size(); i++) {
			SkeletalModel.Mesh mesh = model.getMeshes().get(i);
			attachChild(new TriMesh("mesh" + i, FloatBuffer.wrap(mesh.vertices), IntBuffer.wrap(mesh.triangles)));
		}
	}

	public AnimationController addAnimationController() {
		controller = new AnimationController();
		return controller;
	}

	public void setSkeletonMode(int skeletonMode) {
		this.skeletonMode = skeletonMode;
	}

	public void setModelBound(BoundingBox modelBound) {
		this.modelBound = modelBound;
	}

	public void updateModelBound() {
	}
}
