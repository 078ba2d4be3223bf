/*
 * Maps a user status response whose keys are namespaced URN strings into three immutable boolean
 * flags, read through isPremium, isYmobile and isSmartLogin; other keys are ignored and the
 * constructor checks nothing.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfoStatusJson {

    private final boolean mPremium;
    private final boolean mYmobile;
    private final boolean mSmartLogin;

    /**
     * Values are bound by the full URN key, not by parameter order, so the key strings must match
     * the response exactly.
     */
    @JsonCreator
    public UserInfoStatusJson(@JsonProperty(value = "urn:yahoo:jp:userinfo:status:premium", required = true) boolean premium,
                              @JsonProperty(value = "urn:yahoo:jp:userinfo:status:ymobile", required = true) boolean ymobile,
                              @JsonProperty(value = "urn:yahoo:jp:userinfo:status:smart_login", required = true) boolean smartLogin) {
        mPremium = premium;
        mYmobile = ymobile;
        mSmartLogin = smartLogin;
    }

    public boolean isPremium() {
        return mPremium;
    }

    public boolean isSmartLogin() {
        return mSmartLogin;
    }

    public boolean isYmobile() {
        return mYmobile;
    }
}
