package kr.co.sysavan.valdalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TintAndProgressTest {
	final Activity act = Robolectric.buildActivity(Activity.class).setup().get();

	AttributeSet tints(String normal) {
		return Robolectric.buildAttributeSet().addAttribute(R.attr.tintNormal, normal).addAttribute(R.attr.tintTouch, "#66000000")
				.addAttribute(R.attr.tintDisabled, "#AAA0A0A0").addAttribute(R.attr.tintSelected, "#883B59A8").build();
	}

	static void assertTint(int color, ImageView v) {
		assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP), v.getColorFilter());
	}

	@Test
	public void tintFollowsTheState() {
		for (ImageView v : new ImageView[] { new SSImageButton(act, tints("#11223344")), new TintStateImageView(act, tints("#11223344")) }) {
			v.setEnabled(true);
			assertTint(0x11223344, v);
			v.setPressed(true);
			assertTint(0x66000000, v);
			v.setEnabled(false);
			assertTint(0xAAA0A0A0, v);
			v.setEnabled(true);
			v.setPressed(false);
			v.setSelected(true);
			assertTint(0x883B59A8, v);
		}
		for (ImageView v : new ImageView[] { new SSImageButton(act, tints("@android:color/white")), new TintStateImageView(act, tints("@android:color/white")) })
			assertTint(0xFFFFFFFF, v);
		SSImageButton none = new SSImageButton(act, tints("#00000000"));
		assertNull(none.getColorFilter());
	}

	static class ClipCanvas extends Canvas {
		Rect clip;

		ClipCanvas() { super(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888)); }

		@Override
		public boolean clipRect(Rect rect) {
			clip = new Rect(rect);
			return super.clipRect(rect);
		}
	}

	Rect fillClip(String max) {
		SSImgProgressBar bar = new SSImgProgressBar(act, Robolectric.buildAttributeSet().addAttribute(android.R.attr.max, max)
				.addAttribute(android.R.attr.progress, "3").addAttribute(R.attr.progressDrawable_fm, "@drawable/ic_launcher").build());
		bar.layout(0, 0, 200, 20);
		ClipCanvas canvas = new ClipCanvas();
		bar.draw(canvas);
		return canvas.clip;
	}

	@Test
	public void progressClipsTheFill() {
		assertEquals(new Rect(0, 0, 150, 20), fillClip("4"));
		assertEquals(new Rect(0, 0, 0, 20), fillClip("0"));
	}
}
