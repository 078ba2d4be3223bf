/*
 * Shows a terms screen with three links, each of which opens its matching terms URL through
 * BrowserActivity.start. Other screens open it with the static start method, and when it closes it
 * plays its own exit animation.
 */
package jp.co.weltalin.android.yjtop.preferences;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.browser.BrowserActivity;

public class YJATermActivity extends Activity implements View.OnClickListener{

	public final static String URL_TERMS_1 = "http://docs.weltalin.co.jp/docs/info/terms/";
	public final static String URL_TERMS_2 = "http://docs.weltalin.co.jp/docs/info/terms/chapter1.html#cf2nd";
	public final static String URL_TERMS_3 = "http://docs.weltalin.co.jp/docs/info/terms/chapter1.html#cf5th";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.yjatop_preference_term);

		setTitle(R.string.pref_title_term);

        findViewById(R.id.preference_term_link1).setOnClickListener(this);
        findViewById(R.id.preference_term_link2).setOnClickListener(this);
        findViewById(R.id.preference_term_link3).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preference_term_link1:
			BrowserActivity.start(this, URL_TERMS_1);
			break;
		case R.id.preference_term_link2:
			BrowserActivity.start(this, URL_TERMS_2);
			break;
		case R.id.preference_term_link3:
			BrowserActivity.start(this, URL_TERMS_3);
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The exit animation is applied only when the activity is really closing, not when it is
		// just covered, for example by the browser it opened.
		if(this.isFinishing()) {
			overridePendingTransition(R.anim.hold, R.anim.actionbar_z_top_out);
		}
	}
	
	/**
	 * It is built with the application context, so the new activity starts on the caller's task
	 * through the caller's startActivity.
	 */
	public static final void start(Activity activity) {
		Intent intent = new Intent(activity.getApplicationContext(), YJATermActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		// If the default back handling throws, the error is logged and the activity is still
		// finished, so Back always closes the screen.
		try {
			super.onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}
	
}
