/*
 * Parses a nested ResultSet and Result reply into three layers of public final fields, ending in
 * two optional strings, LocationJis and Kisekae. The outer two constructors reject a null child,
 * so after a successful parse a caller can read resultSetJson.resultJson without null checks,
 * though either string may still be null.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LifetoolUserInfoResultJson {

    public final ResultSetJson resultSetJson;

    @JsonCreator
    public LifetoolUserInfoResultJson(
            @JsonProperty(value = "ResultSet", required = true) ResultSetJson resultSetJson) {
        // The required flag catches a missing key, but an explicit "ResultSet": null still arrives
        // here as null, and this check makes parsing fail instead.
        if (resultSetJson == null) throw new IllegalArgumentException("resultSetJson must not be null");
        this.resultSetJson = resultSetJson;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultSetJson {

        public final ResultJson resultJson;

        @JsonCreator
        public ResultSetJson(
                @JsonProperty(value = "Result", required = true) ResultJson resultJson) {
            // Same rule one level down: "Result": null is rejected here rather than stored.
            if (resultJson == null) throw new IllegalArgumentException("resultJson must not be null");
            this.resultJson = resultJson;
        }

    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultJson {

        public final String locationJis;
        public final String kisekae;

        @JsonCreator
        public ResultJson(@JsonProperty("LocationJis") String locationJis,
                @JsonProperty("Kisekae") String kisekae) {
            this.locationJis = locationJis;
            this.kisekae = kisekae;
        }

    }
}
