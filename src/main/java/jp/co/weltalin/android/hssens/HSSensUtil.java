package jp.co.weltalin.android.hssens;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks for the DUID share service.
 */
final class HSSensUtil {

    private HSSensUtil() {
    }

    /**
     * A DUID is usable when it is non-empty and made of letters, digits and hyphens only.
     */
    static boolean isValid(final String duid) {
        return duid != null && duid.matches("[0-9A-Za-z-]+");
    }

    /**
     * Only apps signed with this app's own certificate may read or write the DUID.
     */
    static boolean isTrustedCaller(final Context context, final String callerPackage, final String ownPackage) {
        if (callerPackage == null || ownPackage == null) {
            return false;
        }
        if (callerPackage.equals(ownPackage)) {
            return true;
        }
        return context.getPackageManager().checkSignatures(callerPackage, ownPackage)
                == PackageManager.SIGNATURE_MATCH;
    }
}
