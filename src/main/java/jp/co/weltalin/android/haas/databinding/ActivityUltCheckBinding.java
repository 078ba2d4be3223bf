/*
 * Binds the activity_ult_check layout: inflate creates the tree and passes it to bind, which
 * fetches one Button and three TextViews by id and hands them, with the root cast to
 * ConstraintLayout, to the private constructor. Callers then read the public fields directly.
 */
package jp.co.weltalin.android.haas.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import jp.co.weltalin.android.haas.R;

public final class ActivityUltCheckBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final Button doEventBeacon;
    public final TextView eicookie;
    public final TextView loggerType;
    public final TextView userAgent;

    public static ActivityUltCheckBinding inflate(LayoutInflater layoutInflater) {
        // Passing a null parent with z false inflates the layout detached, so nothing is added to
        // any view group.
        return inflate(layoutInflater, null, false);
    }

    public static ActivityUltCheckBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.activity_ult_check, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override // viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Three parameters share the TextView type, so swapping textView, textView2 or textView3 here
     * still compiles but wires the wrong widget to eicookie, loggerType or userAgent.
     */
    private ActivityUltCheckBinding(ConstraintLayout constraintLayout, Button button, TextView textView, TextView textView2, TextView textView3) {
        this.rootView = constraintLayout;
        this.doEventBeacon = button;
        this.eicookie = textView;
        this.loggerType = textView2;
        this.userAgent = textView3;
    }

    public static ActivityUltCheckBinding bind(View view) {
        // i is set to each id just before its lookup, so when a lookup returns null the exception
        // below names that id; for example a missing eicookie leaves i at R.id.eicookie.
        int i = R.id.doEventBeacon;
        Button button = (Button) ViewBindings.findChildViewById(view, R.id.doEventBeacon);
        if (button != null) {
            i = R.id.eicookie;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.eicookie);
            if (textView != null) {
                i = R.id.loggerType;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.loggerType);
                if (textView2 != null) {
                    i = R.id.userAgent;
                    TextView textView3 = (TextView) ViewBindings.findChildViewById(view, R.id.userAgent);
                    if (textView3 != null) {
                        return new ActivityUltCheckBinding((ConstraintLayout) view, button, textView, textView2, textView3);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
