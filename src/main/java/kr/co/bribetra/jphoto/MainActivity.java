/*
 * Runs the main gallery screen: a ViewPager shows one page per picture group, and an action-bar
 * drop-down lists each group's date and picture count, kept in step with the pager. Loading goes
 * through EventBus: onCreate posts a ReloadGalleryEvent, and UpdateGroupEvent and
 * ReloadGalleryCompletedEvent arrive on the main thread to append to the drop-down or rebuild it
 * through loadGroups. A page to restore, either a saved index or a launching groupId, is held in
 * mReservedIndex or mReservedGroupId until loadGroups applies and clears it. The edit action mode
 * switches thumbnails into selection, counts selections through onSelectPicture, and then shares
 * or deletes the selected pictures. The menu also offers the camera, help and ad removal by in-app
 * purchase, ads are set up once loading has shown enough groups, and Back drives a review prompt
 * or a double-press exit.
 */
package kr.co.bribetra.jphoto;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.valdalin.haad.HaadCtrl;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kr.co.bribetra.jphoto.eventbus.event.LoadingDialogEvent;
import kr.co.bribetra.jphoto.eventbus.event.ReloadGalleryCompletedEvent;
import kr.co.bribetra.jphoto.eventbus.event.ReloadGalleryEvent;
import kr.co.bribetra.jphoto.eventbus.event.UpdateGroupEvent;
import kr.co.bribetra.jphoto.util.LayoutTraverser;
import kr.co.sysavan.valdalin.SSImageManager;
import kr.co.sysavan.ssiap.PurchaseManager;
import kr.co.sysavan.sspatcher.FileHelper;
import kr.co.sysavan.sspatcher.SSPatcher;
import kr.co.sysavan.ssutils.SSUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the drop-down navigation callback and as the listener that thumbnails call for clicks
 * and selection changes.
 */
public class MainActivity extends HaadSherlockFragmentActivity implements ActionBar.OnNavigationListener, PictureMainThumb.PictureMainThumbListener
{
	/**
	 * Modes that tint the action bar through getViewModeColor; onCreate starts in Album.
	 */
	enum JPhotoViewMode
	{
		Album,
		Hidden,
		Trash
	}

	/**
	 * Shared singleton holding group ids, picture ids, their lookup maps and per-picture selected
	 * flags; it is re-fetched in onCreate and whenever the window regains focus.
	 */
	public DataManager mDataManager = DataManager.inst();
	public SSImageManager mImageManager = new SSImageManager();

	/**
	 * Non-null only while the edit action mode is active: set by the Edit menu item and cleared in
	 * onDestroyActionMode.
	 */
	private ActionMode mActionMode = null;

	/**
	 * Backs the drop-down, with one label per group in group-index order; loadGroups replaces it
	 * wholesale, while UpdateGroupEvent may append to it in place.
	 */
	private ArrayAdapter<CharSequence> mDateList;
	/**
	 * Count of selected pictures, moved up and down by onSelectPicture and reset to 0 whenever
	 * edit mode changes; sendToOtherApp uses it to choose a single or a multiple share.
	 */
	private int mSelectedCount = 0;
	/**
	 * Pager index restored from saved state, applied by the next loadGroups; 0 means nothing is
	 * pending.
	 */
	private int mReservedIndex = 0;
	/**
	 * Group id from the launching intent, applied and cleared by loadGroups; null means nothing is
	 * pending.
	 */
	private String mReservedGroupId = null;
	/**
	 * Launch counter persisted in preferences and incremented on each onCreate; it decides when
	 * onKeyDown offers the review prompt.
	 */
	private int mStartCount = 0;

	GroupPagerAdapter mGroupPagerAdapter;
	public ViewPager mViewPager;
	protected boolean mEditMode = false;

	/**
	 * Position is the page's offset from the centre in page widths: 0 is fully shown, and -1 or 1
	 * is one page to the left or right.
	 */
	public class ZoomOutPageTransformer implements ViewPager.PageTransformer
	{
		private static final float MIN_SCALE = 0.85f;
		private static final float MIN_ALPHA = 0.5f;

		@Override
		public void transformPage(View view, float position)
		{
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();

			if (position < -1)
			{ // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 1)
			{ // [-1,1]
				// Modify the default slide transition to shrink the page as well
				float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
				// Trace at position 0.5: scaleFactor = max(0.85, 0.5) = 0.85, so each margin is
				// 7.5% of the side and alpha is 0.5; at position 0.1, scale is 0.9 and alpha is
				// 0.5 + (0.05 / 0.15) * 0.5 ≈ 0.667.
				float vertMargin = pageHeight * (1 - scaleFactor) / 2;
				float horzMargin = pageWidth * (1 - scaleFactor) / 2;
				// Pages left of centre shift right and pages right of centre shift left, pulling
				// shrunken neighbours toward the middle.
				if (position < 0)
				{
					view.setTranslationX(horzMargin - vertMargin / 2);
				} else
				{
					view.setTranslationX(-horzMargin + vertMargin / 2);
				}

				// Scale the page down (between MIN_SCALE and 1)
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

				// Fade the page relative to its size.
				view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));

			} else
			{ // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}

	/**
	 * Returns an opaque action-bar colour, pink for Hidden and grey for Trash; Album, and any
	 * other value, falls through to the light blue default.
	 */
	static int getViewModeColor(JPhotoViewMode mode)
	{
		if (mode == JPhotoViewMode.Hidden)
		{
			return Color.argb(255, 255, 179, 179);
		} else if (mode == JPhotoViewMode.Trash)
		{
			return Color.argb(255, 187, 187, 187);
		}
		return Color.argb(255, 135, 231, 239);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Builds the camera item, plus a More submenu holding Edit and Help, and Remove Ad when the
	 * purchase flag is unset; each action runs from its own click listener, not from
	 * onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Constants.GROUP_ACTION_BAR_NORMAL, Constants.ID_ACTION_BAR_CAMERA, 1, getResources().getString(R.string.camera)).setIcon(R.drawable.ic_action_device_access_camera)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
				{

					@Override
					public boolean onMenuItemClick(MenuItem item)
					{

						// No output URI is set on the capture intent; on return, onActivityResult
						// reloads the gallery for SEND_TO_CAMERA whatever the result code.
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						AppJumper oJumper = new AppJumper();
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						oJumper.startActivityForResult(MainActivity.this, intent, Constants.SEND_TO_CAMERA, null);
					
						return true;
					}
				}).setEnabled(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		SubMenu sub = menu.addSubMenu(Constants.GROUP_ACTION_BAR_NORMAL, Constants.ID_ACTION_BAR_MORE, 2, "More");
		sub.getItem().setIcon(R.drawable.ic_action_overflow).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		sub.add(Constants.GROUP_ACTION_BAR_MORE, Constants.ID_ACTION_BAR_EDIT, 1, getResources().getString(R.string.edit)).setIcon(R.drawable.ic_action_content_edit)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
				{

					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						// startActionMode calls AnActionModeOfEdit.onCreateActionMode, which adds
						// the delete and share items and switches edit mode on.
						mActionMode = startActionMode(new AnActionModeOfEdit());
						mSelectedCount = 0;
						mActionMode.setTitle(R.string.select);
						return true;
					}
				}).setEnabled(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		sub.add(Constants.GROUP_ACTION_BAR_MORE, Constants.ID_ACTION_BAR_HELP, 2, getResources().getString(R.string.help)).setIcon(R.drawable.ic_action_action_help).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{

			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				Intent intent = new Intent(MainActivity.this, HelpActivity.class);
				// intro=false is passed to HelpActivity for help opened from the menu.
				intent.putExtra("intro", false);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
				return true;
			}
		}).setEnabled(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		if (!mDataManager.getIsPurchased())
		{
			sub.add(Constants.GROUP_ACTION_BAR_MORE, Constants.ID_ACTION_BAR_REMOVEAD, 3, getResources().getString(R.string.removead)).setIcon(R.drawable.ic_action_rating_good)
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
					{

						@Override
						public boolean onMenuItemClick(MenuItem item)
						{

							purchaseItem();
							return true;
						}
					}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shows a confirmation dialog, and on Upgrade starts the store purchase; a SUCCESS or
	 * ERROR_PURCHASED_ALREADY result shows, 500 ms later, a non-cancelable message whose OK button
	 * finishes this activity.
	 */
	private void purchaseItem()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle(R.string.removead).setMessage(R.string.removedad_desc).setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (which == DialogInterface.BUTTON_POSITIVE)
				{
					PurchaseManager.inst().setCurrentActivity(MainActivity.this);
					PurchaseManager.inst().purchaseItem(Constants.RemoveAdIapId, new PurchaseManager.OnCompleteStoreProcessListener()
					{
						@Override
						public boolean OnCompleteStoreProcess(PurchaseManager.ResultType result)
						{
							if (result == PurchaseManager.ResultType.SUCCESS || result == PurchaseManager.ResultType.ERROR_PURCHASED_ALREADY)
							{
								Handler hdl = new Handler();
								hdl.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
										builder.setTitle(R.string.message).setMessage(R.string.purchase_success).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												MainActivity.this.finish();
											}
										}).setCancelable(false).show();
									}
								}, 500);
							}
							return true;
						}
					}, null);
				}
			}
		}).setNegativeButton(R.string.cancel, null).show();

	}

	/**
	 * Invoked from onCreate when DataManager reports that an automatic restore is needed; only a
	 * SUCCESS result sets the purchased flag, so any other result leaves it as it was.
	 */
	private void restoreItem()
	{
		PurchaseManager.inst().setCurrentActivity(this);
		PurchaseManager.inst().restoreAllItems(new PurchaseManager.OnCompleteStoreProcessListener()
		{
			@Override
			public boolean OnCompleteStoreProcess(PurchaseManager.ResultType result)
			{
				if (result == PurchaseManager.ResultType.SUCCESS)
				{
					DataManager.inst().setIsPurchased(true);
				}
				return false;
			}
		});

	}

	/**
	 * Collects file URIs of the selected pictures in mPictures order and sends them out; with
	 * exactly one selected it uses ACTION_SEND with a single stream, otherwise
	 * ACTION_SEND_MULTIPLE with the list.
	 */
	private void sendToOtherApp()
	{
		ArrayList<Uri> files = new ArrayList<Uri>();
		for (String id : mDataManager.mPictures)
		{
			DataManager.Picture lpi = mDataManager.mUidToPicture.get(id);
			// The selected flags are set by the thumbnails and cleared by setEditMode, so this
			// picks exactly what the user ticked in the current edit session.
			if (lpi.selected)
			{
				File file = new File(lpi.data);
				Uri uri = Uri.fromFile(file);
				files.add(uri);
			}
		}

		Intent intent;
		if (mSelectedCount == 1)
		{
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra(Intent.EXTRA_STREAM, files.get(0));
		} else
		{
			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("image/jpeg");
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
		}
		final AppJumper jumper = new AppJumper();
		jumper.startActivityForResult(this, intent, Constants.SEND_TO_OTHER_APP, null);
	}

	/**
	 * A camera return reloads the gallery, jumps to the first page and empties the drop-down; a
	 * successful viewer return moves the pager to the group named in the groupId extra.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == Constants.SEND_TO_CAMERA)
		{
			EventBus.getDefault().post(new ReloadGalleryEvent(this, true));
			mViewPager.setCurrentItem(0);
			// After the clear, the list count is 0, so onEventMainThread(UpdateGroupEvent) appends
			// each reloaded group afresh as it arrives.
			mDateList.clear();
		}
		if (resultCode == RESULT_OK)
		{
			if (requestCode == Constants.SEND_TO_VIEWER)
			{
				String groupId = data.getStringExtra("groupId");
				DataManager.Group group = mDataManager.mUidToGroup.get(groupId);

				if (group != null)
				{
					// Pager pages follow mGroups order, which is why the group's position in
					// mGroups is its page index.
					mViewPager.setCurrentItem(mDataManager.mGroups.indexOf(groupId), true);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return true;
	}

	// implement the ActionBar.OnNavigationListener callback
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId)
	{
		// When the given dropdown item is selected, show its contents in the 
		// container view.
		mViewPager.setCurrentItem(itemPosition, true);
		return true;
	}

	/**
	 * Tints the action bar background with the mode's colour.
	 */
	protected void setViewMode(JPhotoViewMode viewMode)
	{
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getViewModeColor(viewMode)));
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
		// Read back in onCreate into mReservedIndex so the recreated screen returns to this page
		// once groups load.
		savedInstanceState.putInt("curIndex", mViewPager.getCurrentItem());
	}

	public boolean getEditMode()
	{
		return mEditMode;
	}
	
	/**
	 * Does nothing when the mode is unchanged; otherwise it resets the count, pushes the mode into
	 * every thumbnail and scroll view under the pager, and clears every picture's selected flag so
	 * no selection carries over.
	 */
	protected void setEditMode(final boolean editMode)
	{
		if (mEditMode != editMode)
		{
			mSelectedCount = 0;
			mEditMode = editMode;
			LayoutTraverser traverser = LayoutTraverser.build(new LayoutTraverser.Processor()
			{
				@Override
				public boolean process(View child)
				{
					boolean traceable = true;

					if (PictureMainThumb.class.isInstance(child))
					{
						PictureMainThumb thumb = (PictureMainThumb) child;
						thumb.setEditMode(editMode);
						traceable = false;
					} else if (JPhotoScrollView.class.isInstance(child))
					{
						JPhotoScrollView sv = (JPhotoScrollView) child;
						sv.setEditMode(editMode);
					}
					
					return traceable;
				}
			});

			traverser.traverse(mViewPager);

			// Ids without a picture entry are skipped by the null check.
			for (String id : mDataManager.mPictures)
			{
				DataManager.Picture lpi = mDataManager.mUidToPicture.get(id);
				if (lpi != null)
				{
					lpi.selected = false;
				}
			}
		}
	}

	private void showBanner()
	{
		getHaadCtrl().showCPC();
	}

	/**
	 * Set once initAd starts, so ads are set up at most once per activity instance, even if setup
	 * then throws.
	 */
	boolean isInitAd = false;
	/**
	 * Time in ms of the previous Back press, used for the 3-second double-press exit window.
	 */
	private long mLastPressBackBtnTime = 0;

	/**
	 * Runs only above Froyo and when not purchased: it shortens the pager root by 60 dp, reveals
	 * frame_cpc, loads ad options and starts the banner; any exception is logged.
	 */
	private void initAd()
	{
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
		{
			if (!isInitAd && !mDataManager.getIsPurchased())
			{
				isInitAd = true;

				final View pageroot = findViewById(R.id.pager_root);
				// The height is read at run time, so the layout must already be measured; here
				// initAd is reached from a runnable posted during group loading, and, for example,
				// 1000 px minus a 120 px conversion of 60 dp leaves 880 px.
				final int h = pageroot.getHeight();
				
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (h - Utils.DPtoPx(60)));
				pageroot.setLayoutParams(lp);

				RelativeLayout frame_cpc = (RelativeLayout) findViewById(R.id.frame_cpc);
				RelativeLayout frame_cpm = (RelativeLayout) findViewById(R.id.frame_cpm);
				frame_cpc.setVisibility(View.VISIBLE);

				try
				{
					// Options come from the "haad" object of the patcher's list config when it
					// exists and parses; otherwise they fall back to the bundled raw resource.
					JSONObject json_opt = null;
					if (SSPatcher.inst().getListConfig() != null)
					{
						SSPatcher.ListConfig lc = SSPatcher.inst().getListConfig();
						try
						{
							JSONObject json = new JSONObject(lc.data);
							json_opt = json.optJSONObject("haad");
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}

					if (json_opt == null)
					{
						json_opt = HaadCtrl.getOptionFromRawResource(this, R.raw.option_haad);
					}

					final boolean preferCPM = false;
					initHaad(frame_cpc, frame_cpm, preferCPM, json_opt, new HaadCtrl.IHaadCtrlListener() {
						@Override
						public void onShowAd()
						{
							// Stores the show time in seconds into the static mLastAdTime.
							Time time = new Time();
							time.setToNow();
							long seconds = time.toMillis(false) / 1000;
							mLastAdTime = seconds;

							Log.d("joongom", "onShowAd");
						}

						@Override
						public void onClosedInterstitialAd()
						{
						}
						
					});
					showBanner();

				} catch (Exception e)
				{
					Log.e("jphoto", "", e);
				}
			}
		}
	}

	/**
	 * Loading has finished, so the drop-down is rebuilt from the final group list before local
	 * notifications are set.
	 */
	public void onEventMainThread(ReloadGalleryCompletedEvent rgc)
	{
		loadGroups();
		DataManager.inst().setLocalPushs(this);
	}

	/**
	 * Handles one loaded group; the first block closes the loading dialog once a group more than
	 * three pages past the current one arrives, for example group 4 while on page 0, provided no
	 * restore is pending.
	 */
	public void onEventMainThread(UpdateGroupEvent eg)
	{
		if (mProgressDialog != null && eg.getGroup().index > mViewPager.getCurrentItem() + 3 && mReservedIndex == 0 && mReservedGroupId == null)
		{
			EventBus.getDefault().post(new LoadingDialogEvent(LoadingDialogEvent.EVENT_DISMISS));
			Handler hdl = new Handler();
			hdl.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					initAd();
				}
			}, 0);
		}

		final DataManager.Group group = eg.getGroup();
		String dateString = convertToDate(group.title, group.pictureCount);

		// While a saved index is pending, the list is rebuilt once a group beyond it arrives, for
		// example group 6 for reserved index 5; loadGroups then clears the reservation, so this
		// happens once.
		if (mReservedIndex > 0)
		{
			if (mReservedIndex < group.index)
			{
				loadGroups();
			}
		} else if (mReservedGroupId != null)
		{
			// A reserved group id triggers a single rebuild when that group's event arrives.
			if (mReservedGroupId.equals(group.id))
			{
				loadGroups();
			}
		} else if (mDateList.getCount() <= group.index)
		{
			mDateList.add(dateString);
			mDateList.notifyDataSetChanged();
			mGroupPagerAdapter.notifyDataSetChanged();
		} else if (!mDateList.getItem(group.index).equals(dateString) || group.index >= getSupportActionBar().getSelectedNavigationIndex())
		{
			loadGroups();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the register call in onCreate, so a destroyed activity stops receiving
		// gallery events.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before the content view is set.
		requestWindowFeature((long) Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// Registered before ReloadGalleryEvent is posted below, so the resulting group events
		// reach this activity.
		EventBus.getDefault().register(this);

		setContentView(R.layout.main);

		getSupportActionBar().show();
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		setSupportProgressBarIndeterminate(false);
		setSupportProgressBarIndeterminateVisibility(true);
		setViewMode(JPhotoViewMode.Album);

		mDataManager = DataManager.inst();

		// The limit is 10 * 1024 * 1024 = 10,485,760.
		SSImageManager.inst().setRecyclePixelLimit(10 * 1024 * 1024);

		SSUtils.setApp(getApplication()); 
		Utils.setActivity(this);
		Utils.setApplication(this.getApplication());

		// The first launch stores 1, the second 2, and so on.
		mStartCount = Utils.getPrefInt("startCount", 0);
		mStartCount++;
		Utils.setPrefInt("startCount", mStartCount);
		mViewPager = (ViewPager) findViewById(R.id.pager);

		mGroupPagerAdapter = new GroupPagerAdapter(this, getSupportFragmentManager(), this);
		
		mViewPager.setAdapter(mGroupPagerAdapter);
		mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageSelected(int index)
			{
				// The bounds check skips pages not yet in mGroups; selecting the drop-down item
				// calls onNavigationItemSelected with the same index, so the pager does not move
				// again.
				if (mDataManager.mGroups.size() > index)
				{
					String groupId = mDataManager.mGroups.get(index);
					DataManager.Group group = mDataManager.mUidToGroup.get(groupId);
					getSupportActionBar().setSubtitle(group.title);
					getSupportActionBar().setSelectedNavigationItem(index);
				}
			}
		});

		mDataManager = DataManager.inst();

		// Saved state takes priority; only a fresh start reads the groupId extra, which stays null
		// when absent.
		if (savedInstanceState != null)
		{
			mReservedIndex = savedInstanceState.getInt("curIndex");

		} else
		{
			if (intent != null)
			{
				mReservedGroupId = intent.getStringExtra("groupId");
			}
		}

		// Starts loading; results come back as UpdateGroupEvent and ReloadGalleryCompletedEvent.
		EventBus.getDefault().post(new ReloadGalleryEvent(this, true));

		Utils.setApplication(this.getApplication());
		Utils.setActivity(this);
		SSUtils.setApp(this.getApplication());
		FileHelper.inst().setApplication(this.getApplication());

		Context context = getSupportActionBar().getThemedContext();
		// Starts empty and is filled as groups arrive.
		mDateList = new ArrayAdapter<CharSequence>(context, R.layout.main_spinner_item);
		mDateList.setDropDownViewResource(R.layout.main_spinner_dropdown_item);

		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// Set up the dropdown list navigation in the action bar.
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(mDateList, this);

		// Restores earlier purchases when DataManager asks for it.
		if (DataManager.inst().needAutoRestore())
		{
			restoreItem();
		}
	}

	/**
	 * The first launch only records the shown_ad preference; later launches let the patcher check
	 * its events against the root layout.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		if (!Utils.getPrefBoolean("shown_ad", false))
		{
			Utils.setPrefBoolean("shown_ad", true);
		} else
		{
			SSPatcher.inst().setParentActivity(this);
			SSPatcher.inst().checkEvents((RelativeLayout) findViewById(R.id.root));
		}
	}

	/**
	 * Each time the window regains focus, the shared helpers are pointed back at this activity and
	 * its application.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
		{
			SSPatcher.inst().setParentActivity(this);
			SSUtils.setApp(this.getApplication());
			Utils.setActivity(this);
			Utils.setApplication(this.getApplication());

			mDataManager = DataManager.inst();
		}
	}

	/**
	 * A title of the form yyyy.MM.dd gets its weekday name appended in the default locale; an
	 * unparsable title is kept unchanged; either way the count follows, so 12 pictures add "
	 * (12)".
	 */
	static String convertToDate(String title, int pictureCount)
	{
		SimpleDateFormat sdFormat1 = new SimpleDateFormat("yyyy.MM.dd");
		SimpleDateFormat sdFormat2 = new SimpleDateFormat("yyyy.MM.dd E");
		Date date = null;
		try
		{
			date = sdFormat1.parse(title);
			title = sdFormat2.format(date);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		return title + String.format(" (%d)", pictureCount);
	}

	/**
	 * Rebuilds the drop-down from mGroups and swaps it in, then selects the reserved index, the
	 * reserved group or the current page, consuming any reservation; the pager adapter is notified
	 * first so the pages match the list.
	 */
	private synchronized void loadGroups()
	{
		mGroupPagerAdapter.notifyDataSetChanged();

		Context context = getSupportActionBar().getThemedContext();
		ArrayAdapter<CharSequence> list = new ArrayAdapter<CharSequence>(context, R.layout.main_spinner_item);
		list.setDropDownViewResource(R.layout.main_spinner_dropdown_item);

		for (String groupId : mDataManager.mGroups)
		{
			DataManager.Group group = mDataManager.mUidToGroup.get(groupId);
			list.add(convertToDate(group.title, group.pictureCount));
		}

		mDateList = list;

		// Captured before the new adapter is attached, so the fallback selection uses the page
		// shown before the swap.
		final int index = mViewPager.getCurrentItem();
		getSupportActionBar().setListNavigationCallbacks(mDateList, this);
		mDateList.notifyDataSetChanged();

		if (mReservedIndex > 0)
		{
			getSupportActionBar().setSelectedNavigationItem(mReservedIndex);
			mReservedIndex = 0;
		} else if (mReservedGroupId != null)
		{
			DataManager.Group group = mDataManager.mUidToGroup.get(mReservedGroupId);
			if (group != null)
			{
				getSupportActionBar().setSelectedNavigationItem(group.index);
			}
			mReservedGroupId = null;
		} else
		{
			// The current page is clamped to the last entry: page 7 with 5 groups selects entry 4.
			getSupportActionBar().setSelectedNavigationItem(Math.min(index, mDateList.getCount() - 1));
		}
		invalidateOptionsMenu();
	}

	/**
	 * Static, so it holds across activity instances in the process; only onShowAd writes it.
	 */
	private static long mLastAdTime = 0;

	/**
	 * The review prompt appears on launches 2, 3, 4, 10, 20 and 30 until the user has reviewed;
	 * otherwise Back exits only when pressed again within 3000 ms.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			boolean is_reviewed = Utils.getPrefBoolean("reviewed", false);
			if (!is_reviewed && (mStartCount == 2 || mStartCount == 3 || mStartCount == 4 || mStartCount == 10 || mStartCount == 20 || mStartCount == 30))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.message).setMessage(R.string.dlg_msg_review).setPositiveButton(R.string.dlg_btn_review, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Utils.setPrefBoolean("reviewed", true);

						Intent intent = null;
						if (Constants.StoreType == PurchaseManager.PublishingStore.SKTStore)
						{
							String controlUri = "PRODUCT_VIEW";
							intent = new Intent(Intent.ACTION_VIEW);
							String keyword = controlUri + "/" + Constants.AppId.replaceAll("OA", "00") + "/0";
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
							intent.setAction("COLLAB_ACTION");
							intent.putExtra("com.skt.skaf.COL.URI", keyword.getBytes());
							intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						} else if (Constants.StoreType == PurchaseManager.PublishingStore.AmazonStore)
						{
							Uri uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + Constants.AppId + "&showAll=1");
							intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						} else
						{
							String appName = getApplication().getPackageName();
							Uri uri = Uri.parse("market://details?id=" + appName);
							intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}

						if (intent != null)
						{
							try
							{
								startActivity(intent);
							} catch (ActivityNotFoundException anf)
							{
								Toast.makeText(MainActivity.this, "Couldn't launch the market", Toast.LENGTH_LONG).show();
							}
						}
						// The activity finishes whether or not the store could be opened.
						finish();
					}
				}).setNegativeButton(R.string.dlg_btn_review_cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// Declining the review sends the task back, finishes and ends the process.
						moveTaskToBack(true);
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).show();
			} else
			{
				// A press at t shows the toast; a press at t + 2000 exits; a press at t + 3500
				// shows the toast again, because the time is updated on every press.
				if (System.currentTimeMillis() - mLastPressBackBtnTime > 3000)
				{
					Toast.makeText(this, R.string.exit_program, Toast.LENGTH_SHORT).show();
				} else
				{
					moveTaskToBack(true);
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				mLastPressBackBtnTime = System.currentTimeMillis();
			}
		}
		// Back is consumed here; every other key goes on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Requires mSelectedPicture, which onClickPicture sets just before; the viewer's groupId
	 * result returns through onActivityResult as SEND_TO_VIEWER.
	 */
	private void showPictureActivity()
	{
		Intent intent = new Intent(this, PictureViewActivity.class);
		intent.putExtra("pictureId", mSelectedPicture.id);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivityForResult(intent, Constants.SEND_TO_VIEWER);
	}

	private DataManager.Picture mSelectedPicture = null;

	@Override
	public void onClickPicture(DataManager.Picture lpi)
	{
		mSelectedPicture = lpi;

		showPictureActivity();
	}

	/**
	 * The thumbnail has already toggled lpi.selected; an edit action mode must be active, since
	 * its title and menu are updated here, for example two selections then one deselection show "1
	 * selected".
	 */
	@Override
	public void onSelectPicture(DataManager.Picture lpi)
	{
		if (lpi.selected)
		{
			mSelectedCount++;
		} else
		{
			mSelectedCount--;
		}

		if (mSelectedCount > 0)
		{
			mActionMode.setTitle(String.format("%d %s", mSelectedCount, getResources().getString(R.string.selected)));
		} else
		{
			mActionMode.setTitle(R.string.select);
		}

		MenuItem share = mActionMode.getMenu().findItem(Constants.ID_ACTION_BAR_EDIT_SHARE);
		MenuItem delete = mActionMode.getMenu().findItem(Constants.ID_ACTION_BAR_EDIT_DELETE);

		// Share and delete stay disabled until at least one picture is selected.
		share.setEnabled(mSelectedCount > 0);
		delete.setEnabled(mSelectedCount > 0);
	}

	/**
	 * Creates the delete and share items disabled, switches edit mode on, and on destroy clears
	 * mActionMode and switches edit mode off, which also clears every selection.
	 */
	private final class AnActionModeOfEdit implements ActionMode.Callback
	{
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
			menu.add(Constants.GROUP_ACTION_BAR_EDIT, Constants.ID_ACTION_BAR_EDIT_DELETE, 201, getResources().getString(R.string.delete)).setEnabled(false).setIcon(R.drawable.ic_action_content_discard)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(Constants.GROUP_ACTION_BAR_EDIT, Constants.ID_ACTION_BAR_EDIT_SHARE, 202, getResources().getString(R.string.share)).setEnabled(false).setIcon(R.drawable.ic_action_social_share)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			setEditMode(true);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
			// Returning false reports that the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, MenuItem item)
		{
			if (item.getItemId() == Constants.ID_ACTION_BAR_EDIT_DELETE)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				ViewGroup dlg = (ViewGroup) getLayoutInflater().inflate(R.layout.confrim_delete, null);

				TextView tv = (TextView) dlg.findViewById(R.id.txt_confirm);
				final EditText inputTv = (EditText) dlg.findViewById(R.id.ed_confirm);
				// Four-digit code the user has to type to confirm the deletion
				final int code = (int) (Math.random() * 8999) + 1000;
				// The range is 1000 to 9998, since the cast gives 0 to 8998.
				tv.setText(String.format(getResources().getString(R.string.delete_desc), code));

				builder.setView(dlg);
				builder.setTitle(R.string.delete).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						String strCode = String.format("%d", code);
						String txt = inputTv.getText().toString();
						// Only an exact match deletes; a wrong code just closes the dialog,
						// leaving the selection and the action mode as they were.
						if (which == DialogInterface.BUTTON_POSITIVE && strCode.equals(txt))
						{
							ArrayList<String> ids = new ArrayList<String>();
							for (String uid : mDataManager.mPictures)
							{
								DataManager.Picture lpi = mDataManager.mUidToPicture.get(uid);
								if (lpi.selected)
								{
									ids.add(uid);
								}
							}
							// Ids go in mPictures order; mode.finish triggers onDestroyActionMode,
							// which ends edit mode.
							mDataManager.deletePictures(MainActivity.this, ids);
							mode.finish();
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
			} else if (item.getItemId() == Constants.ID_ACTION_BAR_EDIT_SHARE)
			{
				// Sharing needs at least one selection, which also keeps files.get(0) in
				// sendToOtherApp in range.
				if (mSelectedCount > 0)
				{
					sendToOtherApp();
					mode.finish();
				}
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode)
		{
			mActionMode = null;
			setEditMode(false);
		}
	}
}
