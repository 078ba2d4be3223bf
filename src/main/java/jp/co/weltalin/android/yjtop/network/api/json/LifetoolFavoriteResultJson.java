/*
 * Jackson maps a favorites response onto this model: a status, a message and the id list under
 * "Favorite". Of the three getters, only the list getter guards against null and shares no
 * internal state.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LifetoolFavoriteResultJson {

    private final String mMessage;
    private final List<String> mIdList;
    private final String mStatus;

    @JsonCreator
    public LifetoolFavoriteResultJson(@JsonProperty("Status") String status, @JsonProperty("Message") String message, @JsonProperty("Favorite") List<String> idList) {
        mStatus = status;
        mMessage = message;
        mIdList = idList;
    }

    /**
     * Builds a new list on every call. A missing "Favorite" key gives an empty list instead of
     * null, and changing the returned list never touches the stored one.
     */
    public List<String> getIdList() {
        return mIdList == null ? new ArrayList<>() : new ArrayList<>(mIdList);
    }

    public String getMessage() {
        return mMessage;
    }

    public String getStatus() {
        return mStatus;
    }
}
