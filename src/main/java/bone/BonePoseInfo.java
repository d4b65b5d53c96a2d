package bone;

import com.jme.math.Quaternion;

/**
 * 関節ひとつのポーズ情報。角度は度で、X、Y、Z それぞれに最小と最大がある。
 */
public interface BonePoseInfo {

	public String getKeyName();

	public void setKeyName(String keyName);

	/**
	 * @return the label shown for the joint, or null for none
	 */
	public String getLabelName();

	public void setLabelName(String labelName);

	public float getAngleX();

	public void setAngleX(float angleX);

	public float getAngleY();

	public void setAngleY(float angleY);

	public float getAngleZ();

	public void setAngleZ(float angleZ);

	public float getMinAngleX();

	public void setMinAngleX(float minAngleX);

	public float getMinAngleY();

	public void setMinAngleY(float minAngleY);

	public float getMinAngleZ();

	public void setMinAngleZ(float minAngleZ);

	public float getMaxAngleX();

	public void setMaxAngleX(float maxAngleX);

	public float getMaxAngleY();

	public void setMaxAngleY(float maxAngleY);

	public float getMaxAngleZ();

	public void setMaxAngleZ(float maxAngleZ);

	public boolean isLock();

	public void setLock(boolean lock);

	public boolean isEnabled();

	public void setEnabled(boolean enabled);

	public boolean isRoot();

	/**
	 * Moves each angle by its add plus a random amount of up to level x (max - min) either way,
	 * kept within [min, max].
	 */
	public void random(float xAdd, float yAdd, float zAdd, float level);

	/**
	 * @return the rotation of the three angles, as syncBoneAngles builds it
	 */
	public Quaternion getRotation();
}
