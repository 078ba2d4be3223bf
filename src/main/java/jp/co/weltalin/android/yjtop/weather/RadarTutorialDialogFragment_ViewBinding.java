/*
 * Connects the radar tutorial fragment's view fields and button clicks to the given view
 * hierarchy. It uses ButterKnife's Utils, which throws when a required id is missing or has the
 * wrong type. Four buttons get debounced listeners that call fragment methods. Those four views
 * are kept in fields so unbind can detach the listeners later. unbind clears the fragment's fields
 * and listeners, and it works only once.
 */
package jp.co.weltalin.android.yjtop.weather;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class RadarTutorialDialogFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind. It doubles as the guard that rejects a second
     * unbind.
     */
    private RadarTutorialDialogFragment target;

    /**
     * Kept only so unbind can remove the click listener. The fragment's own button field is
     * cleared separately.
     */
    private View guidePositiveView;
    private View guideNextView;
    private View appealPositiveView;
    private View appealNegativeView;

    public RadarTutorialDialogFragment_ViewBinding(final RadarTutorialDialogFragment target, View source) {
        this.target = target;

        // Fails with an exception naming this description string if the id is absent or not a
        // ViewGroup.
        target.mViewGuide = Utils.findRequiredViewAsType(source, R.id.view_guide, "field 'mViewGuide'", ViewGroup.class);
        target.mViewAppeal = Utils.findRequiredViewAsType(source, R.id.view_appeal, "field 'mViewAppeal'", ViewGroup.class);
        View view;
        // One lookup feeds both the TextView field and the click listener. castView checks the
        // TextView type after the plain lookup.
        view = Utils.findRequiredView(source, R.id.button_guide_positive, "field 'mButtonGuidePositive' and method 'onClickGuidePositive'");
        target.mButtonGuidePositive = Utils.castView(view, R.id.button_guide_positive, "field 'mButtonGuidePositive'", TextView.class);
        guidePositiveView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap calls the handler
        // only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickGuidePositive();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_guide_next, "field 'mButtonGuideNext' and method 'onClickGuideNext'");
        target.mButtonGuideNext = Utils.castView(view, R.id.button_guide_next, "field 'mButtonGuideNext'", TextView.class);
        guideNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickGuideNext();
            }
        });
        // The animation view and the two appeal images are fields only, with no click handling.
        target.mAnimationView = Utils.findRequiredViewAsType(source, R.id.animation_view, "field 'mAnimationView'", ImageView.class);
        target.mAppealImageForGuest = Utils.findRequiredViewAsType(source, R.id.image_for_guest, "field 'mAppealImageForGuest'", ImageView.class);
        target.mAppealImageForLogin = Utils.findRequiredViewAsType(source, R.id.image_for_login, "field 'mAppealImageForLogin'", ImageView.class);
        // The appeal buttons have no fragment field. The stored view exists only for unbinding.
        view = Utils.findRequiredView(source, R.id.button_appeal_positive, "method 'onClickAppealPositive'");
        appealPositiveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickAppealPositive();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_appeal_negative, "method 'onClickAppealNegative'");
        appealNegativeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClickAppealNegative();
            }
        });
    }

    @Override
    public void unbind() {
        // A local copy is needed because the field is nulled before the fragment's fields are
        // cleared.
        RadarTutorialDialogFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling the field first makes any later unbind call hit the guard above.
        this.target = null;

        target.mViewGuide = null;
        target.mViewAppeal = null;
        target.mButtonGuidePositive = null;
        target.mButtonGuideNext = null;
        target.mAnimationView = null;
        target.mAppealImageForGuest = null;
        target.mAppealImageForLogin = null;

        // Each anonymous listener captures the fragment. Removing the listeners stops the views
        // from keeping the fragment reachable.
        guidePositiveView.setOnClickListener(null);
        guidePositiveView = null;
        guideNextView.setOnClickListener(null);
        guideNextView = null;
        appealPositiveView.setOnClickListener(null);
        appealPositiveView = null;
        appealNegativeView.setOnClickListener(null);
        appealNegativeView = null;
    }
}
