package jp.sourceforge.akjrcp.commons.util;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

/**
 * ファイル名の小道具。
 */
public class FileNameUtils {

	/**
	 * @return the path of the first of name.ext, name_1.ext, name_2.ext, ... that does not exist
	 */
	public static String getNotFoundFileName(File file) {
		String base = getRemovedExtensionName(file.getPath());
		String extension = file.getPath().substring(base.length());
		for (int i = 1; file.exists(); i++) {
			file = new File(base + "_" + i + extension);
		}
		return file.getPath();
	}

	/**
	 * "dir/pose.png" gives "dir/pose"; a last part without a dot stays as it is.
	 */
	public static String getRemovedExtensionName(String name) {
		int dot = name.lastIndexOf('.');
		if (dot <= Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'))) {
			return name;
		}
		return name.substring(0, dot);
	}

	/**
	 * @return the user's My Documents folder on Windows
	 */
	public static String getMyDocumentsPath() {
		return FileSystemView.getFileSystemView().getDefaultDirectory().getPath();
	}
}
