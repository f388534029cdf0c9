/*
 * Adds nothing to ImageView: each constructor passes its arguments unchanged to the ImageView
 * constructor with the same parameters.
 */
package kr.co.sysavan.valdalin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView that the valdalin image controls build on.
 */
public class SSImageView extends ImageView {
	public SSImageView(Context context) {
		super(context);
	}

	public SSImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SSImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
