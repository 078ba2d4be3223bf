/*
 * Dialog showing one served interstitial, which is passed in as a Serializable argument. The view
 * gets the title, the category and this listener at once, and the image loads later through
 * RecommendAdPresenter.image(). The view calls back onClose or onBackgroundClick. The second opens
 * the ad's URL through the host activity when that is a SmartToolHost, and both dismiss.
 */
package jp.co.weltalin.android.yjtop.smarttool;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import io.reactivex.functions.Consumer;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.model.InterstitialAd;
import jp.co.weltalin.android.yjtop.smarttool.ad.InterstitialDialogListener;
import jp.co.weltalin.android.yjtop.smarttool.ad.InterstitialDialogView;

/** The served interstitial (its title, category and image): a tap on it opens its page; that tap and its close button close it. */
public class RecommendAdDialogFragment extends DialogFragment implements InterstitialDialogListener {

    public static RecommendAdDialogFragment newInstance(InterstitialAd ad) {
        RecommendAdDialogFragment fragment = new RecommendAdDialogFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so the ad survives when the fragment is created again.
        args.putSerializable("ad", ad);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        InterstitialAd ad = (InterstitialAd) requireArguments().getSerializable("ad");
        final InterstitialDialogView view = (InterstitialDialogView) inflater.inflate(R.layout.dialog_smart_tool_interstitial, container, false);
        // The category fills the message line.
        view.setTitle(ad.getTitle()).setMessage(ad.getCategory()).setListener(this);
        RecommendAdPresenter.image(ad.getImage()).subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap image) {
                // Runs on the main thread, as image() observes there.
                view.setImage(image);
            }
        }, new Consumer<Throwable>() {
            // A failed image leaves the view without one, and the dialog stays open.
            @Override
            public void accept(Throwable e) {
            }
        });
        return view;
    }

    @Override
    public void onClose() {
        dismiss();
    }

    @Override
    public void onBackgroundClick() {
        // Reads the ad again from the arguments; a host that is not a SmartToolHost opens nothing,
        // but the dialog still closes.
        if (getActivity() instanceof SmartToolHost) {
            ((SmartToolHost) getActivity()).openUrl(((InterstitialAd) requireArguments().getSerializable("ad")).getUrl());
        }
        dismiss();
    }
}
