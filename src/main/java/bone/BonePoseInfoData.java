/*
 * Holds one joint's pose: three angles in degrees, their per-axis limits, and lock, enabled and
 * root flags; random nudges the angles within the limits and getRotation turns them into a
 * quaternion.
 */
package bone;

import com.jme.math.FastMath;
import com.jme.math.Quaternion;

/**
 * 関節ひとつのポーズ情報。新しい関節は有効、ロックなし、角度 0、範囲 -180 から 180。
 */
public class BonePoseInfoData implements BonePoseInfo {
	private boolean root;

	private String keyName;

	private String labelName;

	private float angleX;

	private float angleY;

	private float angleZ;

	private float minAngleX = -180;

	private float minAngleY = -180;

	private float minAngleZ = -180;

	private float maxAngleX = 180;

	private float maxAngleY = 180;

	private float maxAngleZ = 180;

	private boolean lock;

	private boolean enabled = true;

	/**
	 * Root is fixed at construction; there is no setter for it.
	 */
	public BonePoseInfoData(boolean root) {
		this.root = root;
	}

	/**
	 * Each axis gets its own draw with the same level; lock and enabled are not read here.
	 */
	public void random(float xAdd, float yAdd, float zAdd, float level) {
		angleX = random(angleX, xAdd, level, minAngleX, maxAngleX);
		angleY = random(angleY, yAdd, level, minAngleY, maxAngleY);
		angleZ = random(angleZ, zAdd, level, minAngleZ, maxAngleZ);
	}

	private static float random(float angle, float add, float level, float min, float max) {
		// Math.random() is in [0, 1), so the noise factor is in [-1, 1). Example: angle 10, add 0,
		// level 0.5, min -20, max 45 gives noise up to 32.5 either way, a value between -22.5 and
		// 42.5.
		float value = angle + add + (float) (Math.random() * 2 - 1) * level * (max - min);
		// Clamps to the limits, so the -22.5 above becomes -20; if min is above max, the result is
		// min.
		return Math.max(min, Math.min(max, value));
	}

	public Quaternion getRotation() {
		// fromAngles takes radians, so each degree value is scaled by DEG_TO_RAD; 90 degrees
		// becomes about 1.5708.
		return new Quaternion().fromAngles(angleX * FastMath.DEG_TO_RAD, angleY * FastMath.DEG_TO_RAD, angleZ
				* FastMath.DEG_TO_RAD);
	}

	public boolean isRoot() {
		return root;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public float getAngleX() {
		return angleX;
	}

	public void setAngleX(float angleX) {
		this.angleX = angleX;
	}

	public float getAngleY() {
		return angleY;
	}

	public void setAngleY(float angleY) {
		this.angleY = angleY;
	}

	public float getAngleZ() {
		return angleZ;
	}

	public void setAngleZ(float angleZ) {
		this.angleZ = angleZ;
	}

	public float getMinAngleX() {
		return minAngleX;
	}

	public void setMinAngleX(float minAngleX) {
		this.minAngleX = minAngleX;
	}

	public float getMinAngleY() {
		return minAngleY;
	}

	public void setMinAngleY(float minAngleY) {
		this.minAngleY = minAngleY;
	}

	public float getMinAngleZ() {
		return minAngleZ;
	}

	public void setMinAngleZ(float minAngleZ) {
		this.minAngleZ = minAngleZ;
	}

	public float getMaxAngleX() {
		return maxAngleX;
	}

	public void setMaxAngleX(float maxAngleX) {
		this.maxAngleX = maxAngleX;
	}

	public float getMaxAngleY() {
		return maxAngleY;
	}

	public void setMaxAngleY(float maxAngleY) {
		this.maxAngleY = maxAngleY;
	}

	public float getMaxAngleZ() {
		return maxAngleZ;
	}

	public void setMaxAngleZ(float maxAngleZ) {
		this.maxAngleZ = maxAngleZ;
	}

	public boolean isLock() {
		return lock;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
