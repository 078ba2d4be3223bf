// Stand-in for the old ad SDK's banner response (the SDK is not rebuilt): the answer code and the
// banner's layout.
package jp.co.weltalin.android.ads;

import android.widget.RelativeLayout;

public class AdResponse {
    private final String code;
    private final RelativeLayout adlayout;

    public AdResponse(String code, RelativeLayout adlayout) {
        this.code = code;
        this.adlayout = adlayout;
    }

    public String getCode() {
        return code;
    }

    public RelativeLayout getAdlayout() {
        return adlayout;
    }
}
