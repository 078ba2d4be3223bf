/*
 * Holds a read-only list of top links.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public class TopLink1stList implements Serializable {

    private static final long serialVersionUID = 747866548555374983L;

    private final List<TopLink> mTopLinkList;

    public TopLink1stList(@NonNull List<TopLink> topLinkList) {
        // Wraps the caller's list without copying it, so changes the caller makes to that list
        // still show through; only writes made through this object are blocked.
        mTopLinkList = Collections.unmodifiableList(topLinkList);
    }

    @NonNull
    public List<TopLink> getTopLinkList() {
        // Wraps the already unmodifiable list again, so the result is read-only either way.
        return Collections.unmodifiableList(mTopLinkList);
    }

    public boolean isEmpty() {
        return mTopLinkList.isEmpty();
    }
}
