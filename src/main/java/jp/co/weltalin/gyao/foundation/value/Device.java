/*
 * Maps device JSON into immutable Device values, one per array element and in array order, parsing
 * both dates with a single DateMapper.
 */
package jp.co.weltalin.gyao.foundation.value;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.gyao.foundation.JsonUtil;

import lombok.Value;

import org.json.JSONArray;
import org.json.JSONObject;
import org.threeten.bp.LocalDateTime;

@Value
public class Device {
    String name;
    String id;
    LocalDateTime registrationDate;
    LocalDateTime deletableDate;

    public static Device from(JSONObject jsonObject) {
        String name = jsonObject.optString("name");
        String id = jsonObject.optString("id");
        // One mapper serves both date fields. optString hands it an empty string, not null, when a
        // date key is missing.
        DateMapper mapper = new DateMapper();
        LocalDateTime registrationDate = mapper.fromJson(jsonObject.optString("registrationDate"));
        LocalDateTime deletableDate = mapper.fromJson(jsonObject.optString("deletableDate"));
        return new Device(name, id, registrationDate, deletableDate);
    }

    public static List<Device> from(JSONArray jsonArray) {
        List<Device> devices = new ArrayList<>();
        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            devices.add(from(JsonUtil.getJSONObject(jsonArray, i)));
        }
        return devices;
    }
}
