/*
 * An SSImageView that tints its image to match its drawable state. There are four tint colours,
 * one for each STATE_ constant, and XML attributes can override any of them. A colour change or a
 * change in pressed, enabled or selected state runs drawableStateChanged. That method picks one
 * state and then sets or clears a SRC_ATOP colour filter.
 */
package kr.co.sysavan.valdalin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

public class SSImageButton extends SSImageView {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_TOUCH = 1;
	public static final int STATE_DISABLED = 2;
	public static final int STATE_SELECTED = 3;
	
	/**
	 * Indexed by the STATE_ constants; a value of 0 means that state gets no tint.
	 */
	int[] mArrTintColor = new int[] { 0x00000000, 0x66000000, 0xAAA0A0A0, 0 };
	
	/**
	 * Last colour applied, so the filter is touched only when the chosen colour changes; starts at
	 * the no-tint value 0.
	 */
	int prevTintColor = 0;
	
	public SSImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if(attrs != null) {
	        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SSTintState, defStyle, 0);
	        
	        // Each attribute falls back to the current array value, so an unset attribute keeps
	        // its default.
	        setTintAlongState(STATE_NORMAL, a.getColor(R.styleable.SSTintState_tintNormal, getTintAlongState(STATE_NORMAL)));
	        setTintAlongState(STATE_TOUCH, a.getColor(R.styleable.SSTintState_tintTouch, getTintAlongState(STATE_TOUCH)));
	        setTintAlongState(STATE_DISABLED, a.getColor(R.styleable.SSTintState_tintDisabled, getTintAlongState(STATE_DISABLED)));
	        setTintAlongState(STATE_SELECTED, a.getColor(R.styleable.SSTintState_tintSelected, getTintAlongState(STATE_SELECTED)));
	        
	        a.recycle();
		}
	}

	public SSImageButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Skips the attribute reading, so the default tints stay.
	 */
	public SSImageButton(Context context) {
		super(context);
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
		
		// Disabled wins outright; when enabled, pressed overrides selected, so pressed and
		// selected gives STATE_TOUCH.
		if(!enabled) state = STATE_DISABLED;
		else {
			if(selected) state = STATE_SELECTED;
			
			// 눌린 것을 우선시한다.
			if(pressed) state = STATE_TOUCH;
		}
		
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
