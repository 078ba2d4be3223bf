/*
 * Decides whether the location promotion may be shown. The user must be logged in, the promotion
 * must be enabled and the user must be a target. It then shows only when location permission is
 * missing or the location service is off. The state holder comes from the domain registry unless
 * one is passed in.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import common.PromotionStateHolder;

public class LocationPromotion extends Promotion {

    private final PromotionStateHolder mPromotionStateHolder;

    public LocationPromotion() {
        mPromotionStateHolder = DomainRegistry.getInstance().getPromotionStateHolder();
    }

    LocationPromotion(PromotionStateHolder promotionStateHolder) {
        mPromotionStateHolder = promotionStateHolder;
    }

    @Override
    public boolean isShowable(Flag flag) {
        if (!isLogin()) {
            return false;
        }
        if (!mPromotionStateHolder.isLocationPromotionEnabled()) {
            return false;
        }
        if (!mPromotionStateHolder.isLocationPromotionTarget()) {
            return false;
        }

        // Either condition alone is enough: for example, permission granted but service off still
        // returns true.
        return (!mPromotionStateHolder.isLocationPermissionGranted() || !mPromotionStateHolder.isLocationServiceEnabled());
    }

    boolean isLogin() {
        return DomainRegistry.getInstance().getLoginService().isLoggedIn();
    }
}
