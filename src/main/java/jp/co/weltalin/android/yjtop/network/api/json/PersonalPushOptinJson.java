/*
 * Parses a ResultSet → Result envelope whose payload is an optional "IgnoredServices" list of
 * strings. The two outer constructors reject a missing level, so resultSet.result is never null
 * once the object is built.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PersonalPushOptinJson {

    public final ResultSetJson resultSet;

    @JsonCreator
    public PersonalPushOptinJson(@JsonProperty(required = true, value = "ResultSet") ResultSetJson resultSet) {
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
        public final List<String> ignoredServices;

        @JsonCreator
        public ResultJson(@JsonProperty(value = "IgnoredServices") List<String> ignoredServices) {
            // The list is copied, so later changes to the list Jackson built don't reach this
            // field. Null stays null, which lets callers tell an absent key from an empty array.
            if (ignoredServices != null) {
                this.ignoredServices = new ArrayList<>(ignoredServices);
            } else {
                this.ignoredServices = null;
            }
        }
    }
}
