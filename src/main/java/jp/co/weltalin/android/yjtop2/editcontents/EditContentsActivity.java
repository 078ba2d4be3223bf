/*
 * Lets the user choose which content sections are shown and in what order, through a sortable list
 * backed by the item list from EditContentDataProvider. The adapter works on Items itself, so
 * drags and checkbox changes edit that list, and the save button writes it back and finishes with
 * RESULT_OK. A drag swaps the picked row for the mBlank placeholder, moves the placeholder with
 * the finger, and drops the row into its slot. EXTRA_FROM_HOME, set by the static starters, picks
 * the enter and exit animations.
 */
package jp.co.weltalin.android.yjtop2.editcontents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.smartsensor.SmartSensorManager;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.adsdk.AdSdkHelper;
import jp.co.weltalin.android.yjtop.adsdk.YJAAdSdkUtil;
import jp.co.weltalin.android.yjtop.uicommon.YSortableListView;
import jp.co.weltalin.android.yjtop.uicommon.YSortableListViewAutoScrollListener;
import jp.co.weltalin.android.yjtop.uicommon.YSortableListViewListener;
import jp.co.weltalin.android.yjtop2.model.EditContentItem;
import jp.co.weltalin.android.yjtop2.provider.EditContentDataProvider;
import jp.co.weltalin.android.yjtop2.utils.CookieUtil;

public class EditContentsActivity extends Activity implements OnClickListener {

	private static final String EXTRA_FROM_HOME = "extra_from_home";
	EditContentsAdapter mAdapter;
	YSortableListView mListView;
	private final int INVALID_PARAM = -1;
	List Items = new ArrayList();
	private ArrayList now;

	/**
	 * Placeholder row that holds the drop slot during a drag; being one object, remove(mBlank)
	 * finds it wherever it was inserted.
	 */
	EditContentItem mBlank = new EditContentItem();
	EditContentItem mDrag;
	/**
	 * Last drag target, or -1 when no drag is under way; onDragged compares against it so the
	 * placeholder moves only when the target changes.
	 */
	int mPreTo = -1;
	private boolean mFromHome = false;

	private SmartSensorManager mSmartSensorManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    mSmartSensorManager = new SmartSensorManager(
	                                this
	                              , "yjapp_tab"
	                              , AdSdkHelper.getBCookie(getApplicationContext())
	                              , CookieUtil.getYahooCookieRemoveBCookie()
	                               );
		Intent intent = getIntent();
		mFromHome = intent.getBooleanExtra(EXTRA_FROM_HOME, false);
		setContentView(R.layout.edit_contents_main);
		setTitle(R.string.global_menu_editcontents_btn);
		// Must run before setupViews, since the adapter is built around Items; reversed, the
		// adapter would hold the empty list made at field initialisation.
		loadData();
		setupViews();
	    String sec = "2080220195";
	    YJAAdSdkUtil.sendPvCount(sec);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		genContentsList();
		// Only overridden when really finishing; the modal exit mirrors the fade-in used from
		// home, the slide mirrors the one used from settings.
		if (isFinishing()) {
			if (mFromHome) {
				overridePendingTransition(0, R.anim.modal_exit);
			} else {
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
        super.onStart();

		mSmartSensorManager.startSession("edit_contents");
	}

	@Override
	protected void onStop() {
        super.onStop();
        mSmartSensorManager.endSession();
	}
	@Override
	public void onBackPressed() {
		try {
			super.onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	private void setupViews() {
		Button button = (Button) findViewById(R.id.btn_save);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			
				EditContentDataProvider.setEditContentItems(Items);
				setResult(RESULT_OK);
				finish();
			}
		});
		mAdapter = new EditContentsAdapter(this, R.layout.edit_contents_item, 0, Items);
		mListView = (YSortableListView) findViewById(R.id.lstItem);
		mListView.setScrollingCacheEnabled(false);
		// Sorting starts off; the adapter turns it on when a row's handle image is touched, and
		// onDropped turns it off again.
		mListView.setSortEnabled(false);
		mListView.setOnSortableListener(new YSortableListViewListener() {
			@Override
			public void onStartDrag(int position) {

				// Inserting the blank first shifts the picked item down one slot, then removing it
				// leaves the blank in its place: for [A, B, C] with B at 1, insert gives [A, _, B,
				// C] and remove gives [A, _, C].
				mDrag = mAdapter.getItem(position);

				mAdapter.insert(mBlank, position);
				mAdapter.remove(mDrag);
				mPreTo = position;
			}

			@Override
			public void onDragged(int position, int to, View v, MotionEvent event) {
		
				// While the list auto-scrolls the blank stays out, as onStartAutoScroll removed
				// it, but mPreTo keeps following the target, so the blank returns only when the
				// target next changes.
				if(mListView.isAutoScrolling() == false){
					if(mPreTo != to){
						mAdapter.remove(mBlank);
						mAdapter.insert(mBlank, to);
					}
				}
				mPreTo = to;

			}

			@Override
			public void onDropped(int position, int to, View v, MotionEvent event) {

				int number = to;
				// The bound uses the count with the blank still in the list: for [A, _, C] and to
				// = 2, removing the blank gives [A, C] and B goes to 2, giving [A, C, B]; an
				// out-of-range target returns the item to its original position.
				if (number >= 0 && number <= mAdapter.getCount()-1) {
					mAdapter.remove(mBlank);
					mAdapter.insert(mDrag, number);
				} else {
					mAdapter.remove(mBlank);
					mAdapter.insert(mDrag, position);
				}
				mListView.setSortEnabled(false);
				mPreTo = -1;

			}
		
		});
		mListView.setOnAutoScrollListener(new YSortableListViewAutoScrollListener(){
			@Override
			public void onStartAutoScroll(){
				mAdapter.remove(mBlank);
			}
			@Override
			public void onFinishAutoScroll(){
			}
		});
		mListView.setAdapter(mAdapter);
	}

	private void loadData() {	
		Items = EditContentDataProvider.getEditContentItems();

	}

	private void genContentsList() {
		
		now = new ArrayList();
		int count = mAdapter.getCount();
		for(int i=0;i<count;i++){
			EditContentItem item = mAdapter.getItem(i);
			if(item.selected){
				now.add(new Integer(item.sectionId));
			}
		}
		int end = now.size();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_save:
		  

			break;

		default:
			break;
		}
	}

	public static void startActivityFromHome(Activity activity) {
		startActivity(activity, true);
		activity.overridePendingTransition(R.anim.fade_in, 0);
	}

	public static void startActivityFromSetting(Activity activity) {
		startActivity(activity, false);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	public static void startActivity(Activity activity, boolean fromHome) {
		Intent intent = new Intent(YJAApplication.getAppContext(), EditContentsActivity.class);
		intent.putExtra(EXTRA_FROM_HOME, fromHome);
		activity.startActivity(intent);
	}
	
}
