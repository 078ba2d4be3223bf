/*
 * Binds fragment_confirm_work, a LinearLayout root with thirteen required TextViews. inflate
 * produces the tree and always delegates to bind; bind looks the views up one by one in field
 * order and constructs the binding only when all thirteen are present, otherwise it throws naming
 * the first absent id. The instance keeps the views for the caller and never looks them up again.
 */
package jp.co.weltalin.android.haas.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.weltalin.android.haas.R;

public final class FragmentConfirmWorkBinding implements ViewBinding {
    /**
     * rootView is private and exposed through getRoot, typed as LinearLayout so callers need no
     * cast.
     */
    private final LinearLayout rootView;
    public final TextView launchTriggerHaasLocationText;
    public final TextView launchTriggerPointText;
    public final TextView launchTriggerSvLocationText;
    public final TextView legacySendHaasLocationText;
    public final TextView saveHaasLocationText;
    public final TextView savePointText;
    public final TextView saveSvLocationText;
    public final TextView sendHaasLocationText;
    public final TextView sendLastLocationText;
    public final TextView sendPointText;
    public final TextView sensorEventText;
    public final TextView setScheduleText;
    public final TextView userBasicInfoText;

    public static FragmentConfirmWorkBinding inflate(LayoutInflater layoutInflater) {
        // Shorthand for a detached inflate: null parent and z false, so nothing is added to any
        // view group.
        return inflate(layoutInflater, null, false);
    }

    public static FragmentConfirmWorkBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // attachToRoot is false so the returned View is the layout root, not viewGroup; bind
        // relies on that to cast it to LinearLayout.
        View inflate = layoutInflater.inflate(R.layout.fragment_confirm_work, viewGroup, false);
        // Adding here rather than through the inflater attaches the same root that bind receives;
        // with z true, viewGroup must not be null or addView throws.
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Covariant override of ViewBinding.getRoot, returning the LinearLayout stored by the
     * constructor.
     */
    @Override // viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * All thirteen arguments are TextViews, so the compiler cannot catch a reordering; textView
     * through textView13 must keep the same order as the lookups in bind and the assignments
     * below.
     */
    private FragmentConfirmWorkBinding(LinearLayout linearLayout, TextView textView, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, TextView textView7, TextView textView8, TextView textView9, TextView textView10, TextView textView11, TextView textView12, TextView textView13) {
        this.rootView = linearLayout;
        this.launchTriggerHaasLocationText = textView;
        this.launchTriggerPointText = textView2;
        this.launchTriggerSvLocationText = textView3;
        this.legacySendHaasLocationText = textView4;
        this.saveHaasLocationText = textView5;
        this.savePointText = textView6;
        this.saveSvLocationText = textView7;
        this.sendHaasLocationText = textView8;
        this.sendLastLocationText = textView9;
        this.sendPointText = textView10;
        this.sensorEventText = textView11;
        this.setScheduleText = textView12;
        this.userBasicInfoText = textView13;
    }

    public static FragmentConfirmWorkBinding bind(View view) {
        // i always holds the id of the lookup in progress; the nested ifs fall through to the
        // throw on the first null, so a layout missing both savePointText and userBasicInfoText
        // reports only savePointText.
        int i = R.id.launchTriggerHaasLocationText;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.launchTriggerHaasLocationText);
        if (textView != null) {
            i = R.id.launchTriggerPointText;
            TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.launchTriggerPointText);
            if (textView2 != null) {
                i = R.id.launchTriggerSvLocationText;
                TextView textView3 = (TextView) ViewBindings.findChildViewById(view, R.id.launchTriggerSvLocationText);
                if (textView3 != null) {
                    i = R.id.legacySendHaasLocationText;
                    TextView textView4 = (TextView) ViewBindings.findChildViewById(view, R.id.legacySendHaasLocationText);
                    if (textView4 != null) {
                        i = R.id.saveHaasLocationText;
                        TextView textView5 = (TextView) ViewBindings.findChildViewById(view, R.id.saveHaasLocationText);
                        if (textView5 != null) {
                            i = R.id.savePointText;
                            TextView textView6 = (TextView) ViewBindings.findChildViewById(view, R.id.savePointText);
                            if (textView6 != null) {
                                i = R.id.saveSvLocationText;
                                TextView textView7 = (TextView) ViewBindings.findChildViewById(view, R.id.saveSvLocationText);
                                if (textView7 != null) {
                                    i = R.id.sendHaasLocationText;
                                    TextView textView8 = (TextView) ViewBindings.findChildViewById(view, R.id.sendHaasLocationText);
                                    if (textView8 != null) {
                                        i = R.id.sendLastLocationText;
                                        TextView textView9 = (TextView) ViewBindings.findChildViewById(view, R.id.sendLastLocationText);
                                        if (textView9 != null) {
                                            i = R.id.sendPointText;
                                            TextView textView10 = (TextView) ViewBindings.findChildViewById(view, R.id.sendPointText);
                                            if (textView10 != null) {
                                                i = R.id.sensorEventText;
                                                TextView textView11 = (TextView) ViewBindings.findChildViewById(view, R.id.sensorEventText);
                                                if (textView11 != null) {
                                                    i = R.id.setScheduleText;
                                                    TextView textView12 = (TextView) ViewBindings.findChildViewById(view, R.id.setScheduleText);
                                                    if (textView12 != null) {
                                                        i = R.id.userBasicInfoText;
                                                        // userBasicInfoText is the last check; adding a view
                                                        // to the layout means adding a lookup here, a
                                                        // constructor parameter and a field, all in matching
                                                        // order.
                                                        TextView textView13 = (TextView) ViewBindings.findChildViewById(view, R.id.userBasicInfoText);
                                                        if (textView13 != null) {
                                                            // Reached only when every lookup succeeded; the root
                                                            // cast throws ClassCastException if the layout root
                                                            // is not a LinearLayout.
                                                            return new FragmentConfirmWorkBinding((LinearLayout) view, textView, textView2, textView3, textView4, textView5, textView6, textView7, textView8, textView9, textView10, textView11, textView12, textView13);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The message is built from the resource name of i, so it names the missing child rather
        // than a raw integer id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
