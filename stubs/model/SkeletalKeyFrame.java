/*
 * Stand-in for the MD5 loader library's SkeletalKeyFrame (see README.md): each joint's position
 * and rotation at one time, in the skeleton's joint order.
 */
package model;

import com.jme.math.Quaternion;
import com.jme.math.Vector3f;

public class SkeletalKeyFrame {
	public Vector3f[] positions;

	public Quaternion[] rotations;

	public float time;
}
