/*
 * Robolectric tests of MainActivity's main screen over a gallery of two pictures per day. They
 * check one pager page per day kept in step with the action bar's navigation list and subtitle,
 * the progress dialog and banner after loading, the page kept across a recreation, and an empty
 * gallery. The helpers open the screen and wait for loading, read the private date dropdown by
 * reflection, and collect the thumbnails under the pager.
 */
package kr.co.bribetra.jphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.nbpcorp.mobilead.sdk.MobileAdView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Waits until both the day groups and the pager's page count equal days, then idles 100 ms
	 * more so later checks see the pages built.
	 */
	static ActivityController<MainActivity> open(int days) throws Exception {
		Host.gallery(days, 2);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		Host.until(() -> main.mDataManager.mGroups.size() == days && main.mViewPager.getAdapter().getCount() == days);
		Host.idle(100);
		return c;
	}

	/**
	 * Reads the private mDateList adapter by reflection. Each item's text is the dropdown label,
	 * for example the date with its weekday followed by " (2)" for a day of two pictures.
	 */
	static String dropdown(MainActivity main, int index) throws Exception {
		Field f = MainActivity.class.getDeclaredField("mDateList");
		f.setAccessible(true);
		return ((ArrayAdapter<?>) f.get(main)).getItem(index).toString();
	}

	static java.util.ArrayList<PictureMainThumb> thumbs(MainActivity main) {
		java.util.ArrayList<PictureMainThumb> thumbs = new java.util.ArrayList<PictureMainThumb>();
		// Collects each PictureMainThumb found under the pager.
		kr.co.bribetra.jphoto.util.LayoutTraverser.build(v -> {
			if (v instanceof PictureMainThumb) thumbs.add((PictureMainThumb) v);
			return true;
		}).traverse(main.mViewPager);
		return thumbs;
	}

	@Test
	public void onePagePerDayNewestFirstWithTheDropdown() throws Exception {
		MainActivity main = open(6).get();
		// Group keys are dates in yyyy.MM.dd form, and gallery gives today's pictures the newest
		// times, so group 0 must be today.
		String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
		assertEquals(today, main.mDataManager.mGroups.get(0));
		assertEquals(new SimpleDateFormat("yyyy.MM.dd E").format(new Date()) + " (2)", dropdown(main, 0));
		assertEquals(6, main.getSupportActionBar().getNavigationItemCount());

		// Moving the pager must move the navigation index and subtitle with it, and selecting
		// navigation item 4 must move the pager the other way.
		main.mViewPager.setCurrentItem(2);
		assertEquals(2, main.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals(main.mDataManager.mGroups.get(2), main.getSupportActionBar().getSubtitle());
		main.onNavigationItemSelected(4, 0);
		assertEquals(4, main.mViewPager.getCurrentItem());

		// At least two thumbs are expected because every day holds two pictures.
		assertTrue(thumbs(main).size() >= 2);
	}

	@Test
	public void moreThanFourDaysDismissTheDialogAndStartTheBanner() throws Exception {
		// With six days, loading must clear the dialog and show a MobileAdView in the visible cpc
		// frame.
		MainActivity main = open(6).get();
		assertNull(main.mProgressDialog);
		ViewGroup cpc = (ViewGroup) main.findViewById(R.id.frame_cpc);
		assertEquals(View.VISIBLE, cpc.getVisibility());
		assertTrue(cpc.getChildAt(0) instanceof MobileAdView);
	}

	@Test
	public void fewerThanFiveDaysDismissTheDialogOnceLoaded() throws Exception {
		assertNull(open(2).get().mProgressDialog);
	}

	@Test
	public void thePageInViewSurvivesARecreation() throws Exception {
		ActivityController<MainActivity> c = open(6);
		c.get().mViewPager.setCurrentItem(3);
		// recreate builds a new activity from the saved state; the idle lets it reload before the
		// page index is read.
		c.recreate();
		Host.idle(500);
		assertEquals(3, c.get().mViewPager.getCurrentItem());
	}

	@Test
	public void anEmptyGalleryOpens() throws Exception {
		// With no pictures the wait holds once both counts are zero, and the pager must still have
		// an adapter.
		MainActivity main = open(0).get();
		assertEquals(0, main.mViewPager.getAdapter().getCount());
	}
}
