/*
 * Full-screen pager over every picture in DataManager's list, across all days. Each page is an
 * ImageView loaded from the picture's file path and is added or removed as the pager asks. The
 * adapter reads the shared list live, so the page count follows the list's current size.
 */
package kr.co.bribetra.jphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the picture of the extra "pictureId" full screen; a swipe moves to the neighbouring
 * pictures. On leaving it returns RESULT_OK with "groupId", the group of the picture shown last.
 */
public class PictureViewActivity extends Activity {
	ViewPager mPager;
	final DataManager mDataManager = DataManager.inst();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		mPager = new ViewPager(this);
		mPager.setId(R.id.pager);
		mPager.setBackgroundColor(Color.BLACK);
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// Counts all pictures, not one day's, so swiping crosses from one day into the
				// next.
				return mDataManager.mPictures.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(PictureViewActivity.this);
				ImageLoader.getInstance().displayImage("file://" + mDataManager.mUidToPicture.get(mDataManager.mPictures.get(position)).data, iv);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		setContentView(mPager);
		// indexOf gives -1 for an unknown or missing id, which Math.max turns into page 0.
		mPager.setCurrentItem(Math.max(0, mDataManager.mPictures.indexOf(getIntent().getStringExtra("pictureId"))));
	}

	@Override
	public void finish() {
		int index = mPager.getCurrentItem();
		// With an empty list, getCurrentItem still returns 0, so this check skips the result
		// rather than reading past the end.
		if (index < mDataManager.mPictures.size()) {
			DataManager.Picture picture = mDataManager.mUidToPicture.get(mDataManager.mPictures.get(index));
			setResult(RESULT_OK, new Intent().putExtra("groupId", picture.group.id));
		}
		super.finish();
	}
}
