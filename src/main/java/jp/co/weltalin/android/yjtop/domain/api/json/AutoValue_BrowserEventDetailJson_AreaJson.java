/*
 * Immutable value holding an area's id, name and address, with each accessor marked as the Jackson
 * property of the same name. The constructor rejects null for all three fields, so equals and
 * hashCode call methods on them without null checks.
 */
package jp.co.weltalin.android.yjtop.domain.api.json;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_BrowserEventDetailJson_AreaJson extends BrowserEventDetailJson.AreaJson {

    private final String areaId;
    private final String name;
    private final String address;

    AutoValue_BrowserEventDetailJson_AreaJson(
            String areaId,
            String name,
            String address) {
        // The checks run in parameter order, so with both areaId and name null the message is
        // "Null areaId".
        if (areaId == null) {
            throw new NullPointerException("Null areaId");
        }
        this.areaId = areaId;
        if (name == null) {
            throw new NullPointerException("Null name");
        }
        this.name = name;
        if (address == null) {
            throw new NullPointerException("Null address");
        }
        this.address = address;
    }

    @JsonProperty(value = "areaId")
    @Override
    public String areaId() {
        return areaId;
    }

    @JsonProperty(value = "name")
    @Override
    public String name() {
        return name;
    }

    @JsonProperty(value = "address")
    @Override
    public String address() {
        return address;
    }

    @Override
    public String toString() {
        return "AreaJson{"
                + "areaId=" + areaId + ", "
                + "name=" + name + ", "
                + "address=" + address
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any AreaJson implementation can compare equal, because the other side is read through
        // its accessors; all three strings must match exactly.
        if (o instanceof BrowserEventDetailJson.AreaJson) {
            BrowserEventDetailJson.AreaJson that = (BrowserEventDetailJson.AreaJson) o;
            return (this.areaId.equals(that.areaId()))
                    && (this.name.equals(that.name()))
                    && (this.address.equals(that.address()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as h = (h * 1000003) ^ fieldHash in the same order equals checks
        // them, with int overflow allowed; reordering these steps changes every hash value.
        int h = 1;
        h *= 1000003;
        h ^= this.areaId.hashCode();
        h *= 1000003;
        h ^= this.name.hashCode();
        h *= 1000003;
        h ^= this.address.hashCode();
        return h;
    }

}
