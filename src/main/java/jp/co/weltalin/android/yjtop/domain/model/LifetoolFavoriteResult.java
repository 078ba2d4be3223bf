/*
 * Serializable status, message and id list from a favorite update. The id list is copied in the
 * constructor and again in getIdList, so the held list is never handed out.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LifetoolFavoriteResult implements Serializable {

    private static final long serialVersionUID = -1174937430999737835L;
    @NonNull
    private final String mStatus;
    @NonNull
    private final String mMessage;
    @NonNull
    private final List<String> mIdList;

    public LifetoolFavoriteResult(@NonNull String status, @NonNull String message, @NonNull List<String> idList) {

        this.mStatus = status;
        this.mMessage = message;
        this.mIdList = new ArrayList<>(idList);
    }

    @NonNull
    public List<String> getIdList() {
        return new ArrayList<>(mIdList);
    }

    @NonNull
    public String getMessage() {
        return mMessage;
    }

    @NonNull
    public String getStatus() {
        return mStatus;
    }

    /**
     * Case-sensitive match against exactly "success"; any other status, including "", counts as
     * failure.
     */
    public boolean isSuccess() {
        return "success".equals(getStatus());
    }
}
