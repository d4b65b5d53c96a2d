/*
 * Stand-in for the MD5 loader library's AnimationController (see README.md): the animators of a
 * model instance. The game loop and the Swing thread both change them.
 */
package model.animation;

import java.util.ArrayList;
import java.util.List;

public class AnimationController {
	private List<AnimationAnimator> animators = new ArrayList<AnimationAnimator>();

	public synchronized AnimationAnimator addAnimation(Animation animation) {
		AnimationAnimator animator = new AnimationAnimator(animation);
		animators.add(animator);
		return animator;
	}

	public synchronized void removeAnimator(int index) {
		if (index < animators.size()) {
			animators.remove(index);
		}
	}

	/**
	 * Advances the animators by time seconds: nothing to do without a renderer.
	 */
	public void update(float time) {
	}
}
