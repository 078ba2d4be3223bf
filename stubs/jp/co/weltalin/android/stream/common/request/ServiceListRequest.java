package jp.co.weltalin.android.stream.common.request;

import jp.co.weltalin.android.stream.common.model.ServiceListModel;
import jp.co.weltalin.android.stream.common.volley.Request;

/**
 * Stand-in for the stream library's service list request (the maker's separate library, not in the
 * tree and not served): {@code v1/serviceList} under the stream API server (setting
 * {@code stream.apiUrl}; unset, the request fails).
 */
public class ServiceListRequest extends Request<ServiceListModel> {

    public ServiceListRequest() {
        super(System.getProperty("stream.apiUrl", "") + "v1/serviceList", null, null);
    }

    @Override
    protected ServiceListModel parseResponse(String body) throws Exception {
        return ServiceListModel.parse(body);
    }
}
