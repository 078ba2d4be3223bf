package jp.co.weltalin.android.yjtop.yconnect;

import android.content.Context;

import jp.co.weltalin.android.stream.common.request.ApiRequestBuilder;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

/**
 * The login's authorization header for the stream library's API requests, from the app's login
 * service.
 */
public class YConnectAuthHeader implements ApiRequestBuilder.AuthHeader {

    public YConnectAuthHeader(Context context) {
    }

    @Override
    public String getAuthorization() {
        return DomainRegistry.getInstance().getLoginService().getAuthorizationHeader();
    }
}
