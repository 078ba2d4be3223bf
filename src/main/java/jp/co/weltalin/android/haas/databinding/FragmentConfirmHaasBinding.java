/*
 * Holds direct references to the views of fragment_confirm_haas: bind checks six ids in a fixed
 * order, stops at the first one that returns null, and otherwise builds the binding with the root
 * as ConstraintLayout. The two inflate overloads differ only in whether a parent is given and
 * whether the new tree is added to it.
 */
package jp.co.weltalin.android.haas.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import jp.co.weltalin.android.haas.R;

public final class FragmentConfirmHaasBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final TextView filterButton;
    public final TextView guidText;
    public final ListView listView;
    public final TextView recentSaveLogText;
    public final TextView recentSendLogText;
    public final TextView textView;

    public static FragmentConfirmHaasBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    /**
     * Inflating with attachToRoot false and then calling addView when z is true keeps bind working
     * on the inflated root itself, since inflating with true would return the parent instead.
     */
    public static FragmentConfirmHaasBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        View inflate = layoutInflater.inflate(R.layout.fragment_confirm_haas, viewGroup, false);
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
     * Five of the six view arguments are TextViews, so their order must match the field
     * assignments by hand; a swap compiles without error.
     */
    private FragmentConfirmHaasBinding(ConstraintLayout constraintLayout, TextView textView, TextView textView2, ListView listView, TextView textView3, TextView textView4, TextView textView5) {
        this.rootView = constraintLayout;
        this.filterButton = textView;
        this.guidText = textView2;
        this.listView = listView;
        this.recentSaveLogText = textView3;
        this.recentSendLogText = textView4;
        this.textView = textView5;
    }

    public static FragmentConfirmHaasBinding bind(View view) {
        // The first check to fail decides i: if guidText is found but listView is not, i stays at
        // R.id.listView and the message reports that name.
        int i = R.id.filterButton;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.filterButton);
        if (textView != null) {
            i = R.id.guidText;
            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.guidText);
            if (textView2 != null) {
                i = R.id.listView;
                ListView listView = (ListView) ViewBindings.findChildViewById(view, R.id.listView);
                if (listView != null) {
                    i = R.id.recentSaveLogText;
                    TextView textView3 = (TextView) ViewBindings.findChildViewById(view, R.id.recentSaveLogText);
                    if (textView3 != null) {
                        i = R.id.recentSendLogText;
                        TextView textView4 = (TextView) ViewBindings.findChildViewById(view, R.id.recentSendLogText);
                        if (textView4 != null) {
                            i = R.id.textView;
                            TextView textView5 = (TextView) ViewBindings.findChildViewById(view, R.id.textView);
                            if (textView5 != null) {
                                return new FragmentConfirmHaasBinding((ConstraintLayout) view, textView, textView2, listView, textView3, textView4, textView5);
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the int id into a readable name in package:type/entry form, ending
        // in id/listView in that case, rather than a raw integer.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
