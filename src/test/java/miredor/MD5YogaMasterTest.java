/*
 * Drives the whole program through its user interface: one instance is started for the class on a
 * daemon thread, and before each test the default model and pose are reopened so tests do not
 * depend on each other's edits. Controls are found in the desktop pane by button text or tooltip
 * and worked on the Swing thread through onSwing, while private fields are read by reflection with
 * get. Worked numbers come from the default pose data, such as body X at 10 with limits -20 and
 * 45.
 */
package miredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bone.BonePoseInfo;

import com.jme.math.FastMath;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.renderer.Camera;
import com.jmex.awt.swingui.JMEDesktop;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import model.SkeletalKeyFrame;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program as a user does, under a display, and works its controls on the Swing thread.
 */
public class MD5YogaMasterTest {
	/**
	 * Shared by all tests; startProgram sets it once.
	 */
	private static MD5YogaMaster app;

	/**
	 * The Swing desktop inside the 3D window, where every component search starts.
	 */
	private static JDesktopPane pane;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startProgram() throws Exception {
		app = new MD5YogaMaster();
		// start returns only when the window closes, so it runs on its own thread; as a daemon it
		// does not keep the JVM alive after the tests.
		Thread loop = new Thread(() -> app.start());
		loop.setDaemon(true);
		loop.start();
		// Polls the private modelLoaded flag, for up to about 15 seconds, before any control is
		// touched.
		waitFor(() -> (Boolean) get(app, "modelLoaded"));
		pane = ((JMEDesktop) get(app, "desktop")).getJDesktop();
	}

	@Before
	public void defaultModelAndPose() throws Exception {
		onSwing(() -> {
			app.openModel(new File("datas/models/girl001.md5mesh"));
			app.openData(getClass().getResourceAsStream("/miredor/hair_model_default_pose.txt"));
		});
	}

	@Test
	public void startsWithTheDefaultModelAndPose() {
		// Joint buttons are found by their tooltip, the joint key, and show the label when one is
		// set.
		assertEquals("left arm", jointButton("arm_L").getText());
		assertFalse(jointButton("hair_3").isEnabled());
		assertTrue(info("leg_L").isLock());
		assertEquals(10, info("body").getAngleX(), 0);
		assertTrue(info("origin").isRoot());
		// The root joint gets no button.
		assertNull(jointButton("origin"));
	}

	@Test
	public void opensAnotherModelAndIgnoresABrokenOne() throws Exception {
		// Three joints, each the child of the one before, with one triangle weighted fully to each
		// joint.
		File mesh = write("other.md5mesh", "MD5Version 10\ncommandline \"\"\nnumJoints 3\nnumMeshes 1\njoints {\n"
				+ "\"root\" -1 ( 0 0 0 ) ( 0 0 0 )\n\"spine\" 0 ( 0 0 1 ) ( 0.6 0 0 ) // comment\n"
				+ "\"neck\" 1 ( 0 0 2 ) ( 0.8 0.8 0 )\n}\nmesh {\nshader \"\"\nnumverts 3\n"
				+ "vert 0 ( 0 0 ) 0 1\nvert 1 ( 0 0 ) 1 1\nvert 2 ( 0 0 ) 2 1\nnumtris 1\ntri 0 0 1 2\n"
				+ "numweights 3\nweight 0 0 1 ( 1 0 0 )\nweight 1 1 1 ( 0 1 0 )\nweight 2 2 1 ( 0 0 1 )\n}\n");
		onSwing(() -> app.openModel(mesh));
		assertEquals("spine", jointButton("spine").getText());
		assertNull(jointButton("body"));
		SkeletalKeyFrame bind = (SkeletalKeyFrame) get(app, "baseKeyFrame");
		// The file gives only x, y and z of each rotation; w is expected as the negative root of 1
		// minus their squares, so spine's (0.6, 0, 0) gives -sqrt(1 - 0.36) = -0.8.
		assertEquals(-0.8f, bind.rotations[1].w, 1e-6);
		// For neck, 0.8² + 0.8² = 1.28 exceeds 1, and w is expected to be 0 rather than the root
		// of a negative.
		assertEquals(0, bind.rotations[2].w, 0);

		// numJoints says 2 but the joints block is empty; the check after it expects the previous
		// model to stay loaded.
		File broken = write("broken.md5mesh", "MD5Version 10\ncommandline \"\"\nnumJoints 2\nnumMeshes 0\njoints {\n}\n");
		onSwing(() -> app.openModel(broken));
		assertEquals("spine", jointButton("spine").getText());

		// Swapping models on the Swing thread while the still pose is rebuilt elsewhere.
		Thread swaps = new Thread(() -> {
			for (int i = 0; i < 100; i++) {
				try {
					onSwing(() -> app.openModel(new File("datas/models/girl001.md5mesh")));
					onSwing(() -> app.openModel(mesh));
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		});
		swaps.start();
		// Rebuilds the still pose on the test thread for as long as the swaps run, so model
		// changes and rebuilds overlap.
		while (swaps.isAlive()) {
			app.updateStillAnimation();
		}
	}

	@Test
	public void editingAJointMovesTheStillPose() throws Exception {
		onSwing(() -> jointButton("head").doClick());
		// The first JSlider, depth first, inside the pose panel is the X angle slider.
		onSwing(() -> find(get(app, "boneInfoPanel"), JSlider.class, 0).setValue(25));
		assertEquals(25, info("head").getAngleX(), 0);
		// Gives the game loop time to rebuild the still pose before its first key frame is read.
		Thread.sleep(300);
		Object animation = get(get(app, "animationAnimator"), "animation");
		SkeletalKeyFrame still = ((List<SkeletalKeyFrame>) get(animation, "keyFrames")).get(0);
		SkeletalKeyFrame base = (SkeletalKeyFrame) get(app, "baseKeyFrame");
		// The pose rotation from the joint's angles, with Z taken as 0, multiplied on the right by
		// joint 2's bind rotation.
		Quaternion expected = new Quaternion().fromAngles(25 * FastMath.DEG_TO_RAD,
				info("head").getAngleY() * FastMath.DEG_TO_RAD, 0).mult(base.rotations[2]);
		assertEquals(expected.x, still.rotations[2].x, 1e-6);
		assertEquals(expected.w, still.rotations[2].w, 1e-6);
	}

	@Test
	public void loadsPoseDataIntoTheInfosAndPanels() throws Exception {
		// CRLF line ends and a #end_data terminator, the format the export writes.
		onSwing(() -> app.openData(new ByteArrayInputStream("#body_rotX=33\r\n#end_data\r\n".getBytes())));
		assertEquals(33, info("body").getAngleX(), 0);
		assertEquals(33, find(get(app, "boneInfoPanel"), JSlider.class, 0).getValue());
	}

	@Test
	public void openDataParsesItsLines() throws Exception {
		onSwing(() -> app.openData(Arrays.asList("#body_rotX=12", "#body_rotX=-12.9", "#head_rotX=",
				"#arm_L_label=a=b", "#leg_L_lock=true", "#leg_R_lock=1", "#head_disable=1", "not data",
				"#end_data", "#arm_R_rotZ=5")));
		// The later body line wins, and -12.9 is expected as -12, so the fraction is dropped
		// toward zero.
		assertEquals(-12, info("body").getAngleX(), 0);
		// An empty value is expected to leave head's X at -10.
		assertEquals(-10, info("head").getAngleX(), 0);
		// The label ends at the next '=', so "a=b" gives "a".
		assertEquals("a", jointButton("arm_L").getText());
		// Only "1" locks a joint: "true" unlocks leg_L, which the default pose locks.
		assertFalse(info("leg_L").isLock());
		assertTrue(info("leg_R").isLock());
		assertFalse(jointButton("head").isEnabled());
		assertFalse(info("head").isEnabled());
		// The line after #end_data is ignored, so arm_R keeps its Z of 60.
		assertEquals(60, info("arm_R").getAngleZ(), 0);
		assertEquals("hair_1", jointButton("hair_1").getText());
		// hair_1 had the label "hair top" before; data without a label line clears it, and the
		// button falls back to the key name.
		assertNull(info("hair_1").getLabelName());
	}

	@Test
	public void exportDataWritesWhatOpenDataReadsBack() throws Exception {
		info("body").setAngleX(12.5f);
		String data = app.getExportData();
		// A disabled joint is written with only its disable line and no angles.
		assertTrue(data.contains("#hair_3_disable=1\r\n"));
		assertFalse(data.contains("#hair_3_rot"));
		// Lock is written only for locked joints, as 1.
		assertTrue(data.contains("#leg_L_lock=1\r\n"));
		assertFalse(data.contains("#leg_R_lock"));
		assertTrue(data.contains("#hair_1_label=hair top\r\n"));
		assertTrue(data.endsWith("#end_data\r\n"));

		onSwing(() -> button("Zero").doClick());
		// Splitting on CRLF gives the lines openData takes; Zero first makes sure the angles come
		// from the data.
		onSwing(() -> app.openData(Arrays.asList(data.split("\r\n"))));
		// 12.5 comes back as 12, the fraction dropped as openDataParsesItsLines expects.
		assertEquals(12, info("body").getAngleX(), 0);
		assertEquals(-60, info("arm_L").getAngleZ(), 0);
	}

	@Test
	public void savesToTheNextFreeNameOrOverTheOldFile() throws Exception {
		JTextField name = (JTextField) get(app, "fileName");
		onSwing(() -> {
			((JTextField) get(app, "exportDir")).setText(tmp.getRoot().getPath());
			name.setText("pose");
			// Two saves under one name: the first writes pose.txt, the second finds it taken and
			// writes pose_1.txt, and the name field then shows pose_1.
			button("save").doClick();
			button("save").doClick();
		});
		assertEquals(app.getExportData(), read(new File(tmp.getRoot(), "pose.txt")));
		assertTrue(new File(tmp.getRoot(), "pose_1.txt").exists());
		assertEquals("pose_1", name.getText());

		info("body").setAngleX(7);
		onSwing(() -> {
			name.setText("pose");
			// ow is clicked on each side of the save; with it, the save rewrites pose.txt instead
			// of taking the next free name.
			button("ow").doClick();
			button("save").doClick();
			button("ow").doClick();
		});
		// The float 7 is written as 7.0, Java's text for a float.
		assertTrue(read(new File(tmp.getRoot(), "pose.txt")).contains("#body_rotX=7.0\r\n"));
		assertFalse(new File(tmp.getRoot(), "pose_2.txt").exists());
	}

	@Test
	public void randomMovesUnlockedJointsWithinTheirLimits() throws Exception {
		JSlider level = (JSlider) get(app, "randomLevel");
		onSwing(() -> {
			// Level 0 leaves no random part, so the angles are expected not to move.
			level.setValue(0);
			button("Rand").doClick();
		});
		assertEquals(10, info("body").getAngleX(), 0);
		assertEquals(-60, info("arm_L").getAngleZ(), 0);

		info("leg_L").setAngleX(-45);
		onSwing(() -> {
			level.setValue(50);
			for (int i = 0; i < 5; i++) {
				button("Rand").doClick();
			}
		});
		// leg_L is locked, so five random rounds at level 50 leave both its angles as they were.
		assertEquals(-45, info("leg_L").getAngleX(), 0);
		assertEquals(0, info("leg_L").getAngleZ(), 0);
		assertNotEquals(-60, info("arm_L").getAngleZ(), 0);
		// Whatever the draws, every angle ends inside its joint's limits.
		for (BonePoseInfo info : infos().values()) {
			assertTrue(info.getAngleX() >= info.getMinAngleX() && info.getAngleX() <= info.getMaxAngleX());
			assertTrue(info.getAngleZ() >= info.getMinAngleZ() && info.getAngleZ() <= info.getMaxAngleZ());
		}
	}

	@Test
	public void detaReturnsToTheLoadedValues() throws Exception {
		info("body").setAngleX(40);
		info("body").setMinAngleX(-5);
		// Deta is expected to bring back both the loaded angle and the loaded limit, -20, and to
		// refresh the panel's slider.
		onSwing(() -> button("Deta").doClick());
		assertEquals(10, info("body").getAngleX(), 0);
		assertEquals(-20, info("body").getMinAngleX(), 0);
		assertEquals(10, find(get(app, "boneInfoPanel"), JSlider.class, 0).getValue());
	}

	@Test
	public void zeroClearsTheAnglesAndKeepsTheLimits() throws Exception {
		onSwing(() -> button("Zero").doClick());
		for (BonePoseInfo info : infos().values()) {
			assertEquals(0, info.getAngleX(), 0);
			assertEquals(0, info.getAngleZ(), 0);
		}
		// Zero leaves the limits alone: body's maximum is still 45.
		assertEquals(45, info("body").getMaxAngleX(), 0);
	}

	@Test
	public void animeBuildsALoopOf91Frames() throws Exception {
		onSwing(() -> button("Anime").doClick());
		try {
			Object animation = get(get(app, "animationAnimator"), "animation");
			List<SkeletalKeyFrame> frames = (List<SkeletalKeyFrame>) get(animation, "keyFrames");
			assertEquals(91, frames.size());
			for (int i = 1; i < frames.size(); i++) {
				// Key frame times must rise strictly from one frame to the next.
				assertTrue(frames.get(i).time > frames.get(i - 1).time);
			}
		} finally {
			// A second click is expected to switch the loop back; in finally, it happens even when
			// an assert fails.
			onSwing(() -> button("Anime").doClick());
		}
	}

	@Test
	public void imageWritesTheViewWithoutTheControls() throws Exception {
		onSwing(() -> ((JTextField) get(app, "exportDir")).setText(tmp.getRoot().getPath()));
		onSwing(() -> button("Image").doClick());
		File shot = new File(tmp.getRoot(), "pose.png");
		// The file may appear after the click returns, so the test polls for it.
		waitFor(() -> shot.exists());
		onSwing(() -> button("Image").doClick());
		// A second Image finds pose.png taken and writes pose_1.png.
		waitFor(() -> new File(tmp.getRoot(), "pose_1.png").exists());
		Component model = button("model");
		int x = model.getX() + model.getWidth() / 2;
		// The button's centre in window coordinates: the pane's top, plus the button panel's top
		// within the pane, plus the button's top within that panel.
		int y = pane.getY() + model.getParent().getY() + model.getY() + model.getHeight() / 2;
		// Light gray where the model button sits means the controls were not drawn into the image.
		assertEquals(Color.LIGHT_GRAY.getRGB(), ImageIO.read(shot).getRGB(x, y));
		// The desktop pane is expected to be visible again after the capture.
		waitFor(() -> pane.isVisible());
	}

	@Test
	public void keysMoveTheCameraAndToggleTheControls() throws Exception {
		Camera cam = (Camera) get(app, "cam");
		// NUMPAD3 turns the camera to look along -X, and NUMPAD0 along -Z.
		press(KeyEvent.VK_NUMPAD3);
		assertEquals(-1, cam.getDirection().x, 0);
		press(KeyEvent.VK_NUMPAD0);
		assertEquals(-1, cam.getDirection().z, 0);

		Component topPanel = button("model").getParent();
		// While the mouse is over the top panel the camera keys are ignored, so NUMPAD3 leaves the
		// direction at -Z.
		onSwing(() -> topPanel.dispatchEvent(new MouseEvent(topPanel, MouseEvent.MOUSE_ENTERED, 0, 0, 5, 5, 0, false)));
		press(KeyEvent.VK_NUMPAD3);
		assertEquals(-1, cam.getDirection().z, 0);
		onSwing(() -> topPanel.dispatchEvent(new MouseEvent(topPanel, MouseEvent.MOUSE_EXITED, 0, 0, 5, 5, 0, false)));

		// HOME hides the desktop pane and a second HOME shows it.
		press(KeyEvent.VK_HOME);
		waitFor(() -> !pane.isVisible());
		press(KeyEvent.VK_HOME);
		waitFor(() -> pane.isVisible());
	}

	@Test
	public void customLoaderResolvesTexturesInOrder() throws Exception {
		// Empty files are enough, since only their paths matter to the loader.
		File mesh = write("m.md5mesh", "");
		File texture = write("tex/a.tga", "");
		// Relative names resolve against the mesh's folder, as the "//tex/a.tga" case shows.
		MD5YogaMaster.CustomLoader loader = app.new CustomLoader(mesh);
		URL white = getClass().getResource("/textures/white.tga");
		// A bare ".tga" gives the classpath white texture, an existing file's path with an extra
		// ".tga" gives that file, a name starting with "//" is found under the mesh's folder, and
		// a classpath name gives that resource.
		assertEquals(white, loader.getResource(".tga"));
		assertEquals(texture.toURI().toURL(), loader.getResource(texture.getPath() + ".tga"));
		assertEquals(texture.toURI().toURL(), loader.getResource("//tex/a.tga"));
		assertEquals(getClass().getResource("/miredor/blender_export.txt"), loader.getResource("miredor/blender_export.txt"));
		// A missing .tga falls back to white, while a missing _d.tga or any other extension gives
		// null.
		assertEquals(white, loader.getResource("skin.tga"));
		assertNull(loader.getResource("skin_d.tga"));
		assertNull(loader.getResource("skin.png"));
	}

	@Test
	public void poseAnimationInfoBouncesBetweenItsBounds() {
		// up climbs by 4 toward 10 and turns back at 10 and at 0: 4, 8, then 12 held at 10, then
		// 6, 2, then -2 held at 0, then 4. down stays at 0 on its first update, then falls by 4
		// and is held at -10 before turning.
		MD5YogaMaster.PoseAnimationInfo up = app.new PoseAnimationInfo();
		up.setEnd(10);
		up.setAddition(4);
		MD5YogaMaster.PoseAnimationInfo down = app.new PoseAnimationInfo();
		down.setEnd(-10);
		down.setAddition(4);
		float[] upValues = { 4, 8, 10, 6, 2, 0, 4 };
		float[] downValues = { 0, -4, -8, -10, -6 };
		for (int i = 0; i < upValues.length; i++) {
			up.update();
			assertEquals(upValues[i], up.getCurrent(), 0);
		}
		for (int i = 0; i < downValues.length; i++) {
			down.update();
			assertEquals(downValues[i], down.getCurrent(), 0);
		}
	}

	/**
	 * The app's private map from joint key to pose info.
	 */
	private static Map<String, BonePoseInfo> infos() {
		return (Map<String, BonePoseInfo>) get(app, "boneInfoMap");
	}

	private static BonePoseInfo info(String joint) {
		return infos().get(joint);
	}

	private static AbstractButton button(String text) {
		// Buttons without text just fail the test, since text.equals(null) is false.
		return find(pane, AbstractButton.class, b -> text.equals(b.getText()));
	}

	private static AbstractButton jointButton(String joint) {
		return find(pane, AbstractButton.class, b -> joint.equals(b.getToolTipText()));
	}

	private static <T> T find(Object container, Class<T> type, int index) {
		// The count lives in an array so the lambda can change it; it rises only for components of
		// the wanted type, so index counts those depth first.
		int[] count = { 0 };
		return find((Container) container, type, c -> count[0]++ == index);
	}

	private static <T> T find(Container container, Class<T> type, java.util.function.Predicate<T> test) {
		// Depth first: a component is tested before its children, and the first match ends the
		// search; null when nothing matches.
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Object get(Object target, String name) {
		try {
			// Walks up the superclass chain, so fields declared in a parent class, such as cam,
			// are found too.
			for (Class<?> c = target.getClass();; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (f.getName().equals(name)) {
						f.setAccessible(true);
						return f.get(target);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private interface SwingTask {
		void run() throws Exception;
	}

	private static void onSwing(SwingTask task) throws Exception {
		// The task's exception, checked or not, is caught on the Swing thread and rethrown here
		// unchanged, instead of reaching the caller wrapped in an InvocationTargetException.
		Exception[] failure = { null };
		SwingUtilities.invokeAndWait(() -> {
			try {
				task.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 300 polls 50 ms apart, about 15 seconds, then one final check that fails the test.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	private static void press(int keyCode) throws InterruptedException {
		// Posted to the system event queue, so the press goes through the focus manager like a
		// real keystroke.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
				new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
		// Gives the game loop, which pauses 20 ms each frame, several frames to act on the press.
		Thread.sleep(300);
	}

	private File write(String name, String text) throws Exception {
		File file = new File(tmp.getRoot(), name);
		// Creates parent folders for names like tex/a.tga.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}
}
