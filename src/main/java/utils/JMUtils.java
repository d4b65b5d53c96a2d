package utils;

import com.jme.light.PointLight;
import com.jme.math.Vector3f;
import com.jme.renderer.ColorRGBA;

/**
 * jME の小道具。
 */
public class JMUtils {

	/**
	 * @return an enabled white point light at location
	 */
	public static PointLight createLight(Vector3f location) {
		PointLight light = new PointLight();
		light.setDiffuse(new ColorRGBA(1f, 1f, 1f, 1f));
		light.setLocation(location);
		light.setEnabled(true);
		return light;
	}
}
