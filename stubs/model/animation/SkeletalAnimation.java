/*
 * Stand-in for the MD5 loader library's SkeletalAnimation (see README.md): key frames of a
 * skeleton, with the bits of the frames whose positions and rotations are supplied.
 */
package model.animation;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import model.SkeletalKeyFrame;
import model.Skeleton;

public class SkeletalAnimation extends Animation {
	private SkeletalKeyFrame baseFrame;

	private List<SkeletalKeyFrame> keyFrames = new ArrayList<SkeletalKeyFrame>();

	private Skeleton skeleton;

	private BitSet suppliedPositions = new BitSet();

	private BitSet suppliedRotations = new BitSet();

	public void setBaseFrame(SkeletalKeyFrame baseFrame) {
		this.baseFrame = baseFrame;
	}

	public void addKeyFrame(SkeletalKeyFrame keyFrame) {
		keyFrames.add(keyFrame);
	}

	public void setSkeleton(Skeleton skeleton) {
		this.skeleton = skeleton;
	}

	public BitSet getSuppliedPositions() {
		return suppliedPositions;
	}

	public BitSet getSuppliedRotations() {
		return suppliedRotations;
	}
}
