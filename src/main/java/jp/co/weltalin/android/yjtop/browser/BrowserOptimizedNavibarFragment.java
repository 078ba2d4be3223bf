/*
 * Shows a simplified browser toolbar whose title, logo, right icons, action button and back
 * navigation are configured from the fragment's arguments. Builder puts the page type, title
 * resource and button text and icon into a Bundle. It hands click listeners to the new fragment
 * through the package static helpers, which set its private fields. Views are found in
 * onCreateView and filled from the arguments in onActivityCreated, and dispatchClick forwards each
 * tap to the matching listener. The back icon calls a parent fragment that implements
 * NavigationCallback, and the fragment can also show a Play Services error dialog or a generic
 * error dialog tagged "tag_error", which onPause dismisses.
 */
package jp.co.weltalin.android.yjtop.browser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GoogleApiAvailability;
import com.squareup.picasso.Picasso;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.browser.page.PageType;
import jp.co.weltalin.android.yjtop.common.dialog.AlertDialogBuilder;
import jp.co.weltalin.android.yjtop.common.dialog.NoCallbackAlertDialogFragment;
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings;

public class BrowserOptimizedNavibarFragment extends Fragment implements BrowserNavibar {
    private Toolbar toolbar;
    private ImageView rightIcon1View;
    private ImageView rightIcon2View;
    private TextView titleView;
    private ImageView logoView;
    private Button actionButton;

    /**
     * Filled by Builder.build through the static apply helpers. When no listener was given it
     * stays null, and dispatchClick then ignores the tap.
     */
    private View.OnClickListener rightIcon1Listener;
    private View.OnClickListener rightIcon2Listener;
    private View.OnClickListener buttonListener;

    public interface NavigationCallback {
        void onNavigationClicked();
    }

    /**
     * Set only when the parent fragment implements NavigationCallback; otherwise navigation taps
     * do nothing.
     */
    NavigationCallback callback;

    public static class Builder {

        /**
         * Keys written here are read back by the apply*Args methods. A key left unset reads as 0
         * or an empty string, and its view keeps its inflated state.
         */
        private final Bundle args = new Bundle();
        private View.OnClickListener rightIcon1Listener;
        private View.OnClickListener rightIcon2Listener;
        private View.OnClickListener buttonListener;

        public Builder(PageType overview_) {
            args.putSerializable("page_type", overview_);
        }

        public Builder setTitleText(int titleText_) {
            args.putInt("title_text", titleText_);
            return this;
        }

        /**
         * A null listener leaves any earlier one in place instead of clearing it. The icon is
         * applied only when buttonText_ is non-zero.
         */
        public Builder setButton(int buttonText_, int drawableRes_, View.OnClickListener listener_) {
            args.putInt("button_text", buttonText_);
            args.putInt("button_icon", drawableRes_);
            if (listener_ != null) {
                buttonListener = listener_;
            }

            return this;
        }

        /**
         * Listeners are copied onto the fragment only when non-null, so unset ones stay null
         * there.
         */
        public BrowserOptimizedNavibarFragment build() {
            BrowserOptimizedNavibarFragment fragment = new BrowserOptimizedNavibarFragment();
            fragment.setArguments(args);
            if (rightIcon1Listener != null) {
                applyRightIcon1Listener(fragment, rightIcon1Listener);
            }
            if (rightIcon2Listener != null) {
                applyRightIcon2Listener(fragment, rightIcon2Listener);
            }
            if (buttonListener != null) {
                applyButtonListener(fragment, buttonListener);
            }
            return fragment;
        }
    }

    /**
     * Package-level entry points that assign the listener fields through the private setters.
     */
    static void applyButtonListener(BrowserOptimizedNavibarFragment fragment_, View.OnClickListener listener_) {
        fragment_.setButtonListener(listener_);
    }

    static void applyRightIcon1Listener(BrowserOptimizedNavibarFragment fragment_, View.OnClickListener listener_) {
        fragment_.setRightIcon1Listener(listener_);
    }

    static void applyRightIcon2Listener(BrowserOptimizedNavibarFragment fragment_, View.OnClickListener listener_) {
        fragment_.setRightIcon2Listener(listener_);
    }

    @Override
    public void onAttach(Context context_) {
        super.onAttach(context_);

        // Only the parent fragment is checked, not the activity, so a fragment hosted directly by
        // an activity gets no callback.
        if (getParentFragment() instanceof NavigationCallback) {
            callback = (NavigationCallback) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater_, ViewGroup container_, Bundle savedInstanceState_) {
        View view = inflater_.inflate(R.layout.fragment_browser_optimized_navibar, container_, false);

        toolbar = view.findViewById(R.id.toolbar);
        logoView = view.findViewById(R.id.im_logo);
        titleView = view.findViewById(R.id.tv_title);

        rightIcon1View = view.findViewById(R.id.iv_right_icon01);
        // Handlers are wired even when no listener exists, and dispatchClick turns such taps into
        // no-ops.
        rightIcon1View.setOnClickListener(this::onRightIcon1Clicked);

        rightIcon2View = view.findViewById(R.id.iv_right_icon02);
        rightIcon2View.setOnClickListener(this::onRightIcon2Clicked);

        actionButton = view.findViewById(R.id.button);
        actionButton.setOnClickListener(this::onButtonClicked);

        return view;
    }

    /**
     * Called only from applyNavigationArgs, when "show_navigation" is true.
     */
    private void showNavigationIcon() {
        toolbar.setNavigationIcon(R.drawable.ic_navi_back);
        toolbar.setNavigationOnClickListener(this::onNavigationClicked);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState_) {
        super.onActivityCreated(savedInstanceState_);

        // Arguments are applied here, after onCreateView has found every view they write to.
        applyArguments();
    }

    @Override
    public void onResume() {
        super.onResume();

        KisekaeSettings.getInstance().applyTo(titleView).applyTo(toolbar);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismissing the error dialog when pausing keeps it from outliving the visible screen.
        dismissDialog("tag_error");
    }

    @Override
    public void applyDefaultStyle() {
        toolbar.setBackgroundResource(R.drawable.status_bar_color);
        titleView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.navigationbar_color));
    }

    /**
     * This bar ignores runtime titles; only applyTitleArgs sets the text.
     */
    @Override
    public void showTitle(String text_) {

    }

    /**
     * The bar has no loading indicator, so both loading callbacks do nothing.
     */
    @Override
    public void onLoadingFinished() {

    }

    @Override
    public void onLoadingStarted() {

    }

    private void dismissDialog(String tag_) {
        // Looks the fragment up by tag. A missing fragment, or one that is not a DialogFragment,
        // is left alone.
        Fragment df = getFragmentManager().findFragmentByTag(tag_);
        if (df == null) {
            return;
        }

        if (df instanceof DialogFragment) {
            DialogFragment dialogFragment = (DialogFragment) df;
            // dismissAllowingStateLoss avoids the exception a plain dismiss throws once state has
            // been saved, which matters when this runs from onPause.
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    public void showPlayServicesError(int gooleErrorCode) {
        GoogleApiAvailability ga = GoogleApiAvailability.getInstance();
        // The request code is fixed at 0, and the dialog is shown on the host activity.
        ga.showErrorDialogFragment(getActivity(), gooleErrorCode, 0);
    }

    public void showErrorDialog() {
        // Any earlier error dialog is dismissed first, so the new one replaces it under the same
        // "tag_error" tag.
        dismissDialog("tag_error");

        new AlertDialogBuilder(this)
                .title(R.string.common_error_title)
                .message(R.string.common_error_message)
                .positiveButton(R.string.common_error_ok_btn)
                .tag("tag_error")
                .show(NoCallbackAlertDialogFragment.class);
    }

    private void onRightIcon1Clicked(View view_) {
        dispatchClick(view_, rightIcon1Listener);
    }

    private void onRightIcon2Clicked(View view_) {
        dispatchClick(view_, rightIcon2Listener);
    }

    private void onButtonClicked(View view_) {
        dispatchClick(view_, buttonListener);
    }

    private void onNavigationClicked(View view_) {
        if (callback != null) {
            callback.onNavigationClicked();
        }
    }

    private void dispatchClick(View view_, View.OnClickListener listener_) {
        // Taps are dropped while the fragment is detached, before the listener is even checked.
        if (getActivity() == null) {
            return;
        }

        if (listener_ == null) {
            return;
        }

        listener_.onClick(view_);
    }

    private void setButtonListener(View.OnClickListener listener_) {
        this.buttonListener = listener_;
    }

    private void applyButtonArgs(Bundle bundle_) {
        // The icon is read only when button text is present, so an icon without text never shows.
        // The button becomes visible only in that case; e.g. button_text 0 leaves it as inflated.
        int resId = bundle_.getInt("button_text", 0);
        if (resId != 0) {
            actionButton.setText(resId);
            actionButton.setVisibility(View.VISIBLE);

            resId = bundle_.getInt("button_icon", 0);
            if (resId != 0) {
                // The icon goes on the left side at its intrinsic size, and the other three sides
                // are cleared.
                Drawable drawable = androidx.core.content.ContextCompat.getDrawable(getContext(), resId);
                actionButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
    }

    private void setRightIcon1Listener(View.OnClickListener listener_) {
        this.rightIcon1Listener = listener_;
    }

    private void applyRightIcon1Args(Bundle bundle_) {
        int resId = bundle_.getInt("right_icon1", 0);
        if (resId != 0) {
            rightIcon1View.setImageResource(resId);
            rightIcon1View.setVisibility(View.VISIBLE);
        }
    }

    private void setRightIcon2Listener(View.OnClickListener listener_) {
        this.rightIcon2Listener = listener_;
    }

    private void applyRightIcon2Args(Bundle bundle_) {
        int resId = bundle_.getInt("right_icon2", 0);
        if (resId != 0) {
            rightIcon2View.setImageResource(resId);
            rightIcon2View.setVisibility(View.VISIBLE);
        }
    }

    private void applyLogoArgs(Bundle bundle_) {
        // A logo resource takes precedence over "logo_url". The URL is loaded with Picasso only
        // when no resource id is set, and the view stays as inflated when neither is given.
        int resId = bundle_.getInt("logo", 0);
        if (resId != 0) {
            logoView.setImageResource(resId);
            logoView.setVisibility(View.VISIBLE);
            return;
        }

        String url = bundle_.getString("logo_url", "");
        if (!TextUtils.isEmpty(url)) {
            Picasso.get().load(url).into(logoView);
            logoView.setVisibility(View.VISIBLE);
        }
    }

    private void applyTitleArgs(Bundle bundle_) {
        // A title resource id takes precedence; "title_text_string" is used only when the id is 0
        // and the string is non-empty.
        int resId = bundle_.getInt("title_text", 0);
        if (resId != 0) {
            titleView.setText(resId);
            return;
        }

        String title = bundle_.getString("title_text_string", "");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    private void applyArguments() {
        // getArguments is used without a check, so the fragment expects to have been created with
        // arguments, as Builder does.
        Bundle bundle = getArguments();
        applyNavigationArgs(bundle);
        applyTitleArgs(bundle);
        applyLogoArgs(bundle);
        applyRightIcon1Args(bundle);
        applyRightIcon2Args(bundle);
        applyButtonArgs(bundle);
    }

    private void applyNavigationArgs(Bundle bundle_) {
        // Navigation defaults to hidden when the key is absent.
        boolean showNavigation = bundle_.getBoolean("show_navigation", false);
        if (showNavigation) {
            showNavigationIcon();
        }
    }
}
