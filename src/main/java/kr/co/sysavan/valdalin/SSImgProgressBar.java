/*
 * Draws a progress bar from up to six bitmaps: left, middle and right pieces for the empty track,
 * then the same three for the fill on top. Side pieces keep their aspect ratio at the view's
 * height and the middle stretches between them. The fill is laid out over the full width but
 * clipped to mProgress/mMax of it. setMax and setProgress store the value and invalidate.
 */
package kr.co.sysavan.valdalin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

public class SSImgProgressBar extends View {
	/**
	 * Starts at 1 so the fill ratio is defined before any max is set.
	 */
	int mMax = 1;
	int mProgress = 0;
	
	BitmapDrawable mImg_el;
	BitmapDrawable mImg_em;
	BitmapDrawable mImg_er;
	
	BitmapDrawable mImg_fl;
	BitmapDrawable mImg_fm;
	BitmapDrawable mImg_fr;

	
	public SSImgProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SSImgProgressBar, defStyle, 0);
        
        // An unset attribute gives null and onDraw skips that piece; each set one must be a bitmap
        // drawable for the cast.
        mImg_el = (BitmapDrawable)a.getDrawable(R.styleable.SSImgProgressBar_progressDrawable_el);
        mImg_em = (BitmapDrawable)a.getDrawable(R.styleable.SSImgProgressBar_progressDrawable_em);
        mImg_er = (BitmapDrawable)a.getDrawable(R.styleable.SSImgProgressBar_progressDrawable_er);
        
        mImg_fl = (BitmapDrawable)a.getDrawable(R.styleable.SSImgProgressBar_progressDrawable_fl);
        mImg_fm = (BitmapDrawable)a.getDrawable(R.styleable.SSImgProgressBar_progressDrawable_fm);
        mImg_fr = (BitmapDrawable)a.getDrawable(R.styleable.SSImgProgressBar_progressDrawable_fr);
        
        mMax = a.getInt(R.styleable.SSImgProgressBar_android_max, 1);
        mProgress = a.getInt(R.styleable.SSImgProgressBar_android_progress, 0);
        
        a.recycle();
	}

	public SSImgProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Leaves every image null, so the bar draws nothing.
	 */
	public SSImgProgressBar(Context context) {
		super(context);
	}

	Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
	
	protected int getResizedWidth(BitmapDrawable bmpDrawable) {
		// Width at the view's height with aspect kept: a 20x40 bitmap in a 60px tall view gives
		// 20*60/40 = 30.
		return (bmpDrawable == null)? 0 : bmpDrawable.getBitmap().getWidth() * getHeight() / bmpDrawable.getBitmap().getHeight(); 
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = getWidth();
		int height = getHeight();
		int el_w = getResizedWidth(mImg_el);
		int er_w = getResizedWidth(mImg_er);
		
		int fl_w = getResizedWidth(mImg_fl);
		int fr_w = getResizedWidth(mImg_fr);
		
		if(mImg_el != null)
			canvas.drawBitmap(mImg_el.getBitmap(), null, new Rect(0, 0, el_w, height), mPaint);
		
		if(mImg_em != null)
			canvas.drawBitmap(mImg_em.getBitmap(), null, new Rect(el_w, 0, width - er_w, height), mPaint);
		
		if(mImg_er != null)
			canvas.drawBitmap(mImg_er.getBitmap(), null, new Rect(width - er_w, 0, width, height), mPaint);
		
		// Restore drops the clip, so it limits only the filled pieces.
		canvas.save();
		// Progress 30 of max 100 in a 200px view clips at 30*200/100 = 60px; a max of 0 or less
		// shows no fill.
		canvas.clipRect(new Rect(0,0,(mMax > 0)? (mProgress * width / mMax) : 0,height));
		
		if(mImg_fl != null)
			canvas.drawBitmap(mImg_fl.getBitmap(), null, new Rect(0, 0, fl_w, height), mPaint);
		
		if(mImg_fm != null)
			canvas.drawBitmap(mImg_fm.getBitmap(), null, new Rect(fl_w, 0, width - fr_w, height), mPaint);
		
		if(mImg_fr != null)
			canvas.drawBitmap(mImg_fr.getBitmap(), null, new Rect(width - fr_w, 0, width, height), mPaint);
		
		canvas.restore();
		
		
	}
	
	public void setMax(int m) {
		mMax = m;
		invalidate();
	}
	
	public void setProgress(int p) {
		mProgress = p;
		invalidate();
	}

	public int getMax() {
		return mMax;
	}

    
}
