/*
 * Pager adapter that makes one GroupFragment per entry in DataManager's group list and titles each
 * page with the group's title and picture count. The page count is cached in mSize and refreshed
 * only in notifyDataSetChanged, which treats a null list as zero.
 */
package kr.co.bribetra.jphoto;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class GroupPagerAdapter extends FragmentPagerAdapter {

	private Activity										mAct					= null;
	private PictureMainThumb.PictureMainThumbListener		mSelectListener			= null;
	private int												mSize					= 0;

	public GroupPagerAdapter(Activity act, FragmentManager fm, PictureMainThumb.PictureMainThumbListener selectListener) {
		super(fm);
		mAct = act;
		mSelectListener = selectListener;
	}
	
	@Override
	public Fragment getItem(int position) {
		GroupFragment fragment = new GroupFragment(mAct, mSelectListener);
		
		Bundle args = new Bundle();
		
		// The key carries the page position, not a uid read from mGroups.
		args.putInt("group_uid", position);
		fragment.setArguments(args);
		
		return fragment;		
	}
	
	@Override
	public int getCount() {
		return mSize;
	}

	@Override
	public CharSequence getPageTitle(int pos) {
		String s = "";
		// An out-of-range position gives an empty title. For position 2, mGroups.get(2) is looked
		// up in mUidToGroup, giving e.g. "Trip (12)".
		if ( pos >= 0 && pos < mSize ) {
			DataManager.Group g = DataManager.inst().mUidToGroup.get(DataManager.inst().mGroups.get(pos));
			s = String.format("%s (%d)", g.title, g.pictureCount);
		}
		return s;
	}

	@Override
	public void notifyDataSetChanged() {
		if ( DataManager.inst().mGroups == null ) {
			mSize = 0;
		} else {
			mSize = DataManager.inst().mGroups.size();
		}
		super.notifyDataSetChanged();
	}


}
