package jp.co.weltalin.android.stream.common.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the stream library's service list (the maker's separate library, not in the tree and
 * not served): the served services (JSON {@code services}: {@code title}, {@code url}, {@code login}
 * for a service only for logged-in users, {@code ymobile} for one only for Y!mobile users) and the
 * pickups (JSON {@code pickups}: {@code title}, {@code url}).
 */
public class ServiceListModel {

    public static class Service {
        public final String title;
        public final String url;
        public final boolean login;
        public final boolean ymobile;

        Service(JSONObject json) {
            title = json.optString("title");
            url = json.optString("url");
            login = json.optBoolean("login");
            ymobile = json.optBoolean("ymobile");
        }
    }

    public final List<Service> services = new ArrayList<>();
    public final List<PickupItem> pickups = new ArrayList<>();

    public static ServiceListModel parse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        ServiceListModel model = new ServiceListModel();
        JSONArray services = json.optJSONArray("services");
        for (int i = 0; services != null && i < services.length(); i++) {
            model.services.add(new Service(services.getJSONObject(i)));
        }
        JSONArray pickups = json.optJSONArray("pickups");
        for (int i = 0; pickups != null && i < pickups.length(); i++) {
            model.pickups.add(PickupItem.parse(pickups.getJSONObject(i)));
        }
        return model;
    }
}
