/*
 * Tints an ImageView's image by drawable state, the same way SSImageButton does. There is one
 * colour per STATE_ constant, which attributes can override. On each state or colour change it
 * resolves a single state and sets or clears a SRC_ATOP filter.
 */
package kr.co.sysavan.valdalin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintStateImageView extends ImageView {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_TOUCH = 1;
	public static final int STATE_DISABLED = 2;
	public static final int STATE_SELECTED = 3;
	
	/**
	 * One tint per STATE_ index; 0 means no colour filter for that state.
	 */
	int[] mArrTintColor = new int[] { 0x00000000, 0x66000000, 0xAAA0A0A0, 0 };
	
	/**
	 * Remembers the colour last applied, so the filter is reset only when the resolved colour
	 * differs.
	 */
	int prevTintColor = 0;
	
	public TintStateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if(attrs != null) {
	        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SSTintState, defStyle, 0);
	        
	        // Unset attributes fall back to the array's current value; each call also reapplies
	        // the tint through drawableStateChanged.
	        setTintAlongState(STATE_NORMAL, a.getColor(R.styleable.SSTintState_tintNormal, getTintAlongState(STATE_NORMAL)));
	        setTintAlongState(STATE_TOUCH, a.getColor(R.styleable.SSTintState_tintTouch, getTintAlongState(STATE_TOUCH)));
	        setTintAlongState(STATE_DISABLED, a.getColor(R.styleable.SSTintState_tintDisabled, getTintAlongState(STATE_DISABLED)));
	        setTintAlongState(STATE_SELECTED, a.getColor(R.styleable.SSTintState_tintSelected, getTintAlongState(STATE_SELECTED)));
	        
	        a.recycle();
		}
	}

	public TintStateImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TintStateImageView(Context context) {
		// Passes null attrs, so the constructor skips attribute reading and the default tints
		// stay.
		this(context, null);
	}
	
	public int getTintAlongState(int state) { return mArrTintColor[state]; }
	public void setTintAlongState(int state, int tintColor) {
		mArrTintColor[state] = tintColor;
		drawableStateChanged();
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		
		int[] arrState = getDrawableState();
		boolean enabled = false;
		boolean pressed = false;
		boolean selected = false;
		
		for(int i : arrState) {
			if(i == android.R.attr.state_enabled) enabled = true;
			else if(i == android.R.attr.state_pressed) pressed = true;
			else if(i == android.R.attr.state_selected) selected = true;
		}
		
		int state = STATE_NORMAL;
		
		// A missing enabled flag forces STATE_DISABLED even when pressed; otherwise pressed beats
		// selected.
		if(!enabled) state = STATE_DISABLED;
		else {
			if(selected) state = STATE_SELECTED;
			
			// 눌린 것을 우선시한다.
			if(pressed) state = STATE_TOUCH;
		}
		
		// A colour of 0 clears the filter instead of tinting.
		int tintcolor = getTintAlongState(state);
		
		// 변경할만한 사항이 있을 때에만 
		if(prevTintColor != tintcolor) {
			// 0일 경우 tint를 적용하지 않는다.
			if(tintcolor == 0) 
				setColorFilter(null);
			else
				setColorFilter(getTintAlongState(state), PorterDuff.Mode.SRC_ATOP);
			
		}
		
		prevTintColor = tintcolor;
	}
	
}
