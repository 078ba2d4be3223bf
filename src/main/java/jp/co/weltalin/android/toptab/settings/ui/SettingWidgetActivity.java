/*
 * Shows a settings screen for the home-screen widget's background colour and refresh period.
 * onCreate reads the stored values through the shared preferences helper, shows them in two
 * tappable rows, and registers the activity as each row's click listener. A tap opens an
 * AlertDialog backed by one of the two nested adapters. Picking an item writes the preference at
 * once and updates the row. A new refresh period also restarts the update alarm. The adapters read
 * the stored value when they are built, so the radio button marks the setting as it was when the
 * dialog opened.
 */
package jp.co.weltalin.android.toptab.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.weltalin.android.toptab.common.util.ToptabDialogUtil;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.widget.YJAWgtManager;

public class SettingWidgetActivity extends Activity implements View.OnClickListener {

	/**
	 * Resources handle assigned in onCreate and used by setupWidgetBgColorViews, so it must be set
	 * before the setup calls run.
	 */
	private Resources mRes;
	private static final String EXTRA_FROM_HOME = "extra_from_home";
	/**
	 * Shared static so the nested static adapters read the same "widget_color" and
	 * "widget_update_period" keys that the activity writes.
	 */
	static final YJASharedPreferencesHelper sHelper = YJASharedPreferencesHelper.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_activity);
		mRes = getResources();

		// エラー回避
		if (mRes == null) {
			finish();
		}

		setTitle(mRes.getText(R.string.widget_settings));
		// Both setup methods use findViewById, so they must run after setContentView has inflated
		// the layout.
		setupWidgetBgColorViews();
		setupWidgetRefreshViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also called from onConfigurationChanged, so the window adjustment follows the resources
		// of the current configuration.
		ToptabDialogUtil.adjustWindow(getWindow(), getResources());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		ToptabDialogUtil.adjustWindow(getWindow(), getResources());
	}

	public static void startActivityFromSetting(Activity activity) {
		// Entry point for the settings path; it passes false for the from-home extra.
		startActivity(activity, false);
	}

    public static void startActivity(Activity activity, boolean fromHome) {
        // The intent is built with the application context but started from the caller's activity.
        // The boolean extra travels under EXTRA_FROM_HOME.
        Intent intent = new Intent(YJAApplication.getAppContext(), SettingWidgetActivity.class);
        intent.putExtra(EXTRA_FROM_HOME, fromHome);
        activity.startActivity(intent);
    }

	/**
	 * Parallel to the widget_color_itemvalues array. The value at index i shows icon i, so the two
	 * orders must match and the value array may not be longer than these six icons.
	 */
	private final int[] mColorIconRes = new int[]
			{
			R.drawable.set_widget_white,
			R.drawable.set_widget_black,
			R.drawable.set_widget_red,
			R.drawable.set_widget_green,
			R.drawable.set_widget_blue,
			R.drawable.set_widget_brown
			};

	ImageView WidgetBgColorImage;

	private void setupWidgetBgColorViews() {
		final RelativeLayout rootsView = (RelativeLayout) findViewById(R.id.widget_colortextbox);
		WidgetBgColorImage = (ImageView) findViewById(R.id.widget_colorimageview);
		// Falls back to "white" when no colour has been stored.
		final String s = sHelper.readString("widget_color", "white");
		final String[] itemvalues = mRes.getStringArray(R.array.widget_color_itemvalues);

		// 背景色選択肢
		int l = itemvalues.length;
		// The loop has no break and keeps scanning after a match. If the stored value matches no
		// entry, the image view keeps whatever the layout gave it.
		for(int i = 0; i < l; i++) {
			if(itemvalues[i].equals(s)) {
				WidgetBgColorImage.setImageResource(mColorIconRes[i]);
			}
		}

		rootsView.setOnClickListener(this);
	}

	TextView WidgetRefreshTimeView;

	private void setupWidgetRefreshViews() {
		final RelativeLayout rootsView = (RelativeLayout) findViewById(R.id.widget_refreshtime_textbox);
		WidgetRefreshTimeView = (TextView) findViewById(R.id.widget_refreshtime_textview);

		// Falls back to the string "900000" when no period has been stored.
		final String s = sHelper.readString("widget_update_period", "900000");
		final String showString = findWgtRefreshTimeValue(s, getResources());
		WidgetRefreshTimeView.setText(showString);

		rootsView.setOnClickListener(this);
	}

	/**
	 * Does a linear search of the item values for the period and returns the display entry at the
	 * same index. For example, a period equal to itemvalues[2] returns entries[2]. An unmatched
	 * period falls back to position 0, the first entry, so the entries array must be at least as
	 * long as the values array.
	 */
	final String findWgtRefreshTimeValue(final String period, final Resources res) {
		final String[] widget_refreshtime_itemvalues = res.getStringArray(R.array.widget_refreshtime_itemvalues);
		final String[] widget_refreshtime_entries = res.getStringArray(R.array.widget_refreshtime_entries);
		int l = widget_refreshtime_itemvalues.length;
		int position = 0;
		for(int i= 0; i< l; i++) {
			if(period.equals(widget_refreshtime_itemvalues[i])) {
				position = i;
				break;
			}
		}
	
		return widget_refreshtime_entries[position];
	}

	@Override
	public void onClick(View v) {
		dispatchEvent(v, true);
	}

	private void dispatchEvent(View v, boolean isClick) {
		// Routes by view id. Both rows use this activity as their listener, and any other id is
		// ignored.
		int id = v.getId();

		if (id == R.id.widget_colortextbox) {
			showWidgetColorDialog();
		} else if(id == R.id.widget_refreshtime_textbox) {
			showWidgetRefreshDialog();
		}
	}

	private void showWidgetColorDialog() {

		// セッティングリスト選択肢
		final android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The adapter snapshots the current colour when it is built, so the checked radio button
		// shows the saved choice as the dialog opens.
		final WgtColorAdapter adapter = new WgtColorAdapter(this);

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// 項目を選択されたときの動作
				final String value = adapter.getValue(which);
				// The choice is saved as soon as an item is tapped. The Close button has a null
				// listener and only dismisses the dialog.
				sHelper.writeString("widget_color", value);

				// Finds the first position holding the chosen value, which is `which` itself
				// unless values repeat, and shows that position's icon in the row.
				for (int i = 0; i < adapter.getCount(); i++) {
					if (TextUtils.equals(adapter.getValue(i), value)) {
						WidgetBgColorImage.setImageResource(adapter.getColorIconRes(i));
						break;
					}
				}
			}
		});

		builder.setPositiveButton(R.string.close, null);

		builder.setTitle(R.string.set_list);
		builder.show();
	}

	private void showWidgetRefreshDialog() {

		// セッティングリスト選択肢
		final android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final refreshWidgetAdapter adapter = new refreshWidgetAdapter(this);
		// Captured for the listener below, which maps the new value back to its display text.
		final Resources res = getResources();
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// 項目を選択されたときの動作
				final String value = adapter.getValue(which);
				sHelper.writeString("widget_update_period", value);

				final String showString = findWgtRefreshTimeValue(value, res);
				WidgetRefreshTimeView.setText(showString);


				// The alarm is stopped before it is started again so the new period takes effect.
				// Reversing the two calls would stop the alarm that was just started.
				final YJAWgtManager manager = new YJAWgtManager();
				manager.stopCheckUpdateAlarm();
				manager.startCheckUpdateAlarm();
			}
		});

		builder.setPositiveButton(R.string.close, null);

		builder.setTitle(res.getText(R.string.widget_refreshtime_settings));
		builder.show();
	}

	/**
	 * Supplies the colour choices. mEntries holds the labels and mValues the stored strings, two
	 * parallel arrays indexed by list position.
	 */
	public static class WgtColorAdapter extends BaseAdapter {

		private final Context mContext;
		private final LayoutInflater mInflater;
		private final String[] mEntries;
	    private final String[] mValues;
	    private final String mNowColor;

		public WgtColorAdapter(final Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);

			final Resources res = mContext.getResources();

			mEntries = res.getStringArray(R.array.widget_color_entries);
			mValues = res.getStringArray(R.array.widget_color_itemvalues);
	        mNowColor = SettingWidgetActivity.sHelper.readString("widget_color", "white");
		}

		@Override
		public int getCount() {
			return mEntries.length;
		}

		@Override
		public Object getItem(final int position) {
			return mEntries[position];
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		public String getValue(final int position) {
			return mValues[position];
		}

		public int getColorIconRes(int position) {
			return mColorIconRes[position];
		}

		/**
		 * Same order as the activity's icon array, so getColorIconRes(i) pairs with getValue(i).
		 */
		private final int[] mColorIconRes = new int[]
				{
				R.drawable.set_widget_white,
				R.drawable.set_widget_black,
				R.drawable.set_widget_red,
				R.drawable.set_widget_green,
				R.drawable.set_widget_blue,
				R.drawable.set_widget_brown
				};

		@Override
		public View getView(final int position, View view, final ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no view is offered for reuse, and caches its child views in
			// a ViewHolder tag so recycled rows skip findViewById.
			if (view == null) {
				view = mInflater.inflate(R.layout.widget_color_adapter, parent, false);
				holder = new ViewHolder();
				holder.imgIcon = (ImageView) view.findViewById(R.id.widget_color_strip_img);
				holder.txtTitle = (TextView) view.findViewById(R.id.widget_color_strip_txt);
				holder.radioBtn = (RadioButton) view.findViewById(R.id.widget_color_strip_radiobtn);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.imgIcon.setImageResource(mColorIconRes[position]);
			holder.txtTitle.setText(mEntries[position]);
			// A recycled row may still be checked from another position, so each row is cleared
			// first and checked only if it holds the saved colour.
			holder.radioBtn.setChecked(false);
			if(mValues[position].equals(mNowColor)) {
				holder.radioBtn.setChecked(true);
			}

			return view;
		}

		static class ViewHolder {

			ImageView imgIcon;
			TextView txtTitle;
			RadioButton radioBtn;
		}
	}

    /**
     * Supplies the refresh-period choices using the same parallel-array pattern, with text and a
     * radio button but no icon.
     */
    public static class refreshWidgetAdapter extends BaseAdapter {

        private final Context mContext;

        private final LayoutInflater mInflater;

        private final String[] mEntries;

        private final String[] mValues;

        private final String mSaveValue;

        public refreshWidgetAdapter(final Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);

            final Resources res = mContext.getResources();

            mEntries = res.getStringArray(R.array.widget_refreshtime_entries);
            mValues = res.getStringArray(R.array.widget_refreshtime_itemvalues);
            // Saved period read once at construction and compared against each row's value in
            // getView.
            mSaveValue = SettingWidgetActivity.sHelper.readString("widget_update_period", "900000");
        }

        @Override
        public int getCount() {
            return mEntries.length;
        }

        @Override
        public Object getItem(final int position) {
            return mEntries[position];
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        public String getValue(final int position) {
            return mValues[position];
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            ViewHolder holder;

            if (view == null) {
                view = mInflater.inflate(R.layout.fullbrowser_default_adapter, parent, false);

                holder = new ViewHolder();

                holder.txtTitle = (TextView) view.findViewById(R.id.fullbrowser_default_title);
                holder.radioBtn = (RadioButton) view.findViewById(R.id.fullbrowser_radiobtn);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.txtTitle.setText(mEntries[position]);
            // Cleared first because a recycled row can carry a checked state from the row it last
            // showed.
            holder.radioBtn.setChecked(false);
            if(mValues[position].equals(mSaveValue)) {
                holder.radioBtn.setChecked(true);
            }

            return view;
        }

        /*package*/ static class ViewHolder {

            /*package*/ TextView txtTitle;

            /*package*/ RadioButton radioBtn;
        }
    }

}
