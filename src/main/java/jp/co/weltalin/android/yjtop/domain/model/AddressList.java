/*
 * Serializable holder that exposes a list of Address values through a public read-only field.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class AddressList implements Serializable {

    private static final long serialVersionUID = 52242485607978404L;

    public final List<Address> addresses;

    public AddressList(List<Address> addresses) {
        // The wrapper is a view, not a copy: later changes to the caller's list show through, and
        // writes through this field throw UnsupportedOperationException.
        this.addresses = Collections.unmodifiableList(addresses);
    }

}
