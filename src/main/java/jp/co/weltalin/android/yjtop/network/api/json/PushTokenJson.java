/*
 * Extracts a token from a ResultSet → Result envelope. Each level's constructor rejects a null
 * child, and the innermost rejects a null or empty token, so a built PushTokenJson yields a
 * non-empty resultSet.result.token.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PushTokenJson {

    public final ResultSetJson resultSet;

    @JsonCreator
    public PushTokenJson(@JsonProperty(required = true, value = "ResultSet") ResultSetJson resultSet) {
        if (resultSet == null) throw new IllegalArgumentException("missing ResultSet");
        this.resultSet = resultSet;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultSetJson {
        public final ResultJson result;

        @JsonCreator
        public ResultSetJson(@JsonProperty(required = true, value = "Result") ResultJson result) {
            if (result == null) throw new IllegalArgumentException("missing Result");
            this.result = result;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultJson {
        public final String token;

        @JsonCreator
        public ResultJson(@JsonProperty(required = true, value = "Token") String token) {
            // A whitespace-only token passes, since TextUtils.isEmpty checks only for null and
            // length zero.
            if (TextUtils.isEmpty(token)) throw new IllegalArgumentException("missing Token");
            this.token = token;
        }
    }

}
