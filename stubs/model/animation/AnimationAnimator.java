/*
 * Stand-in for the MD5 loader library's AnimationAnimator (see README.md): one animation with its
 * play settings. Playing it is rendering work, which the stand-in renderer does not do.
 */
package model.animation;

public class AnimationAnimator {
	private Animation animation;

	private float interpolationThreshold;

	private float fadeInTime;

	private int cycleType;

	public AnimationAnimator(Animation animation) {
		this.animation = animation;
	}

	public void setInterpolationThreshold(float interpolationThreshold) {
		this.interpolationThreshold = interpolationThreshold;
	}

	public void fadeIn(float time) {
		fadeInTime = time;
	}

	public void setCycleType(int cycleType) {
		this.cycleType = cycleType;
	}
}
