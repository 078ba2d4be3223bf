/*
 * Runnable posted from onCreate that enables the logo button, attaches a LogoClickListener and
 * widens its tap area with a TouchDelegate on the parent.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageButton;

import jp.co.weltalin.android.ycommonwidget.R;

final class LogoTouchAreaSetup implements Runnable {

	final AbsSearchActivity activity;

	LogoTouchAreaSetup(AbsSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		final Rect r = new Rect();

		final ImageButton logoButton = (ImageButton) activity
				.findViewById(R.id.ycommonwidget_search_appli_logo);
		logoButton.setEnabled(true);
		logoButton.setOnClickListener(new LogoClickListener(activity, (byte) 0));
		// The hit rect is in parent coordinates: a rect of (8,12,60,52) becomes (8,0,60,62),
		// reaching the parent's top edge and 10 pixels lower.
		logoButton.getHitRect(r);
		r.top = 0;
		r.bottom += 10;
		r.left += 0;
		final TouchDelegate touchDelegate = new TouchDelegate(r, logoButton);
		// The delegate is installed only when the parent is a View.
		if (View.class.isInstance(logoButton.getParent())) {
			((View) logoButton.getParent()).setTouchDelegate(touchDelegate);
		}
	}
}
