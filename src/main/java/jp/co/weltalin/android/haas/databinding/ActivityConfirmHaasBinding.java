/*
 * Wraps the activity_confirm_haas layout: inflate builds the view tree and hands it to bind, which
 * looks up the one required child, fragmentContainer, and stores it with the root so callers reach
 * both through fields instead of findViewById.
 */
package jp.co.weltalin.android.haas.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentContainerView;

import jp.co.weltalin.android.haas.R;

public final class ActivityConfirmHaasBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final FragmentContainerView fragmentContainer;

    public static ActivityConfirmHaasBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static ActivityConfirmHaasBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // The inflater always gets attachToRoot false; attaching happens below only when z is
        // true, and z true needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.activity_confirm_haas, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override // viewbinding.ViewBinding
    public FrameLayout getRoot() {
        return this.rootView;
    }

    private ActivityConfirmHaasBinding(FrameLayout frameLayout, FragmentContainerView fragmentContainerView) {
        this.rootView = frameLayout;
        this.fragmentContainer = fragmentContainerView;
    }

    public static ActivityConfirmHaasBinding bind(View view) {
        FragmentContainerView fragmentContainerView = (FragmentContainerView) ViewBindings.findChildViewById(view, R.id.fragmentContainer);
        if (fragmentContainerView != null) {
            // The root is cast to FrameLayout only after the child is found, so a root of another
            // type fails here with ClassCastException.
            return new ActivityConfirmHaasBinding((FrameLayout) view, fragmentContainerView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.fragmentContainer)));
    }
}
