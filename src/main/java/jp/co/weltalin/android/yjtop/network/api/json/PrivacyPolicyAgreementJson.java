/*
 * Binds the privacy policy agreement response, whose only field is the integer status, declared
 * required, read from the "status" key.
 */
package jp.co.weltalin.android.yjtop.network.api.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PrivacyPolicyAgreementJson {

    public final int status;

    @JsonCreator
    public PrivacyPolicyAgreementJson(@JsonProperty(required = true, value = "status")
                               int status) {
        this.status = status;
    }
}
