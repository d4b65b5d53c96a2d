/*
 * Checks the free-name search in a temporary folder and extension stripping on relative paths.
 */
package jp.sourceforge.akjrcp.commons.util;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileNameUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void notFoundFileNameCountsUpPastExistingFiles() throws Exception {
		File pose = new File(tmp.getRoot(), "pose.png");
		// A file that does not exist yet comes back unchanged.
		assertEquals(pose.getPath(), FileNameUtils.getNotFoundFileName(pose));
		pose.createNewFile();
		new File(tmp.getRoot(), "pose_1.png").createNewFile();
		// With pose.png and pose_1.png present, the search steps on to pose_2.png.
		assertEquals(new File(tmp.getRoot(), "pose_2.png").getPath(), FileNameUtils.getNotFoundFileName(pose));
	}

	@Test
	public void removedExtensionNameDropsOnlyTheLastPartsExtension() {
		assertEquals("dir/pose", FileNameUtils.getRemovedExtensionName("dir/pose.png"));
		assertEquals("pose", FileNameUtils.getRemovedExtensionName("pose"));
		// The dot sits in the directory part, so nothing is stripped.
		assertEquals("a.b/pose", FileNameUtils.getRemovedExtensionName("a.b/pose"));
	}
}
