// Stand-in for the ad SDK's old info icon (not rebuilt): shows the icon image and reports a tap with the
// ad's recommend URLs (none here) to its listener.
package jp.co.weltalin.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Collections;
import java.util.List;

public class IIconView extends ImageView {

    public interface IIconClickListener {
        void onClick(List<String> recommendUrls);
    }

    public IIconView(Context context, Bitmap image, String url, IIconClickListener listener) {
        super(context);
        setImageBitmap(image);
        setContentDescription(url);
        setOnClickListener(v -> listener.onClick(Collections.emptyList()));
    }
}
