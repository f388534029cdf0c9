package kr.co.sysavan.valdalin;

/**
 * Keeps how many bitmap pixels the image views may hold before old bitmaps are recycled.
 */
public class SSImageManager {
	private static SSImageManager sInst = null;

	private int mRecyclePixelLimit = 0;

	public SSImageManager() {
		sInst = this;
	}

	public static SSImageManager inst() {
		if (sInst == null) sInst = new SSImageManager();
		return sInst;
	}

	public void setRecyclePixelLimit(int limit) { mRecyclePixelLimit = limit; }
}
