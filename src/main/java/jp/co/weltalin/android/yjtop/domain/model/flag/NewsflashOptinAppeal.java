/*
 * Decides whether the newsflash opt-in appeal may be shown. After setShown has been called, the
 * instance never shows it again. Otherwise it shows only when the user has not opted in, the
 * appeal is enabled and the given flag asks for it.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import common.PromotionStateHolder;

public class NewsflashOptinAppeal extends Promotion {

    private final PromotionStateHolder mPromotionStateHolder;

    /**
     * Held only in memory per instance, so a new instance starts as not shown.
     */
    private boolean mIsShown;

    public NewsflashOptinAppeal() {
        this(DomainRegistry.getInstance().getPromotionStateHolder());
    }

    NewsflashOptinAppeal(PromotionStateHolder promotionStateHolder) {
        mPromotionStateHolder = promotionStateHolder;
    }

    public void setShown() {
        mIsShown = true;
    }

    @Override
    public boolean isShowable(Flag flag) {
        if (mIsShown) {
            return false;
        }

        if (mPromotionStateHolder.isNewsflashOptedIn()) {
            return false;
        }
        if (!mPromotionStateHolder.isNewsflashOptinAppealEnabled()) {
            return false;
        }
        if (!flag.isNewsflashOptinAppealNeeded()) {
            return false;
        }

        return true;
    }
}
