package kr.co.sysavan.sspatcher;

import android.app.Application;

import java.io.File;

/**
 * Where the patcher keeps what it downloads: the folder "patch" in the app's files.
 */
public class FileHelper {
	private static final FileHelper sInst = new FileHelper();

	private Application mApp = null;

	public static FileHelper inst() { return sInst; }

	public void setApplication(Application app) { mApp = app; }

	public File getFile(String name) {
		File dir = new File(mApp.getFilesDir(), "patch");
		dir.mkdirs();
		return new File(dir, name);
	}
}
