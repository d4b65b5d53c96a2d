/*
 * Stand-in for the MD5 loader library's Skeleton (see README.md): the joint names in file order,
 * so the first is the root, and the bind pose.
 */
package model;

public class Skeleton {
	private String[] jointNames;

	private SkeletalKeyFrame bindFrame;

	public Skeleton(String[] jointNames, SkeletalKeyFrame bindFrame) {
		this.jointNames = jointNames;
		this.bindFrame = bindFrame;
	}

	public String[] getJointNames() {
		return jointNames;
	}

	public SkeletalKeyFrame getBindFrame() {
		return bindFrame;
	}
}
