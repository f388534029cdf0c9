package kr.co.sysavan.valdalin;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class attr {
		public static final int tintNormal = 0x7f010088;
		public static final int tintTouch = 0x7f010089;
		public static final int tintDisabled = 0x7f01008a;
		public static final int tintSelected = 0x7f01008b;

		public static final int progressDrawable_el = 0x7f01008c;
		public static final int progressDrawable_em = 0x7f01008d;
		public static final int progressDrawable_er = 0x7f01008e;
		public static final int progressDrawable_fl = 0x7f01008f;
		public static final int progressDrawable_fm = 0x7f010090;
		public static final int progressDrawable_fr = 0x7f010091;
	}

	public static final class styleable {
		public static final int SSImageView_android_src = 0;
		public static final int SSImageView_android_scaleType = 1;
		public static final int SSImageView_android_adjustViewBounds = 2;
		public static final int SSImageView_android_maxWidth = 3;
		public static final int SSImageView_android_maxHeight = 4;
		public static final int SSImageView_android_tint = 5;
		public static final int SSImageView_android_baselineAlignBottom = 6;
		public static final int SSImageView_android_cropToPadding = 7;
		public static final int[] SSImageView = {
			0x01010119, 0x0101011d, 0x0101011e, 0x0101011f, 0x01010120,
			0x01010121, 0x01010122, 0x01010123
		};

		public static final int SSTintState_tintNormal = 0;
		public static final int SSTintState_tintTouch = 1;
		public static final int SSTintState_tintDisabled = 2;
		public static final int SSTintState_tintSelected = 3;
		public static final int[] SSTintState = {
			0x7f010088, 0x7f010089, 0x7f01008a, 0x7f01008b
		};

		public static final int SSImgProgressBar_android_max = 0;
		public static final int SSImgProgressBar_android_progress = 1;
		public static final int SSImgProgressBar_progressDrawable_el = 2;
		public static final int SSImgProgressBar_progressDrawable_em = 3;
		public static final int SSImgProgressBar_progressDrawable_er = 4;
		public static final int SSImgProgressBar_progressDrawable_fl = 5;
		public static final int SSImgProgressBar_progressDrawable_fm = 6;
		public static final int SSImgProgressBar_progressDrawable_fr = 7;
		public static final int[] SSImgProgressBar = {
			0x01010136, 0x01010137,
			0x7f01008c, 0x7f01008d, 0x7f01008e, 0x7f01008f, 0x7f010090, 0x7f010091
		};

	}
}
