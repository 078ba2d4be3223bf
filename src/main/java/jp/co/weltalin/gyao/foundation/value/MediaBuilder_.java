/*
 * Fills MediaBuilder's context, connectivity and playback base URL from an Android Context.
 * getInstance_ creates a new builder on every call, and init_ fills those fields.
 */
package jp.co.weltalin.gyao.foundation.value;

import android.content.Context;
import android.content.res.Resources;

import jp.co.weltalin.gyao.foundation.R;
import jp.co.weltalin.gyao.foundation.util.Connectivity_;

public final class MediaBuilder_ extends MediaBuilder {
    private Context context_;

    private MediaBuilder_(Context context) {
        context_ = context;
        init_();
    }

    public static MediaBuilder_ getInstance_(Context context) {
        return new MediaBuilder_(context);
    }

    private void init_() {
        Resources resources_ = context_.getResources();
        playbackGyaoBaseUrl = resources_.getString(R.string.playback_gyao_base_url);
        connectivity = Connectivity_.getInstance_(context_);
        context = context_;
    }

    /**
     * Re-runs init_ so all three inherited fields follow the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
