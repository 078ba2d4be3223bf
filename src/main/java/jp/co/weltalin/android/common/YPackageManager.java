package jp.co.weltalin.android.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Package checks of the running app.
 */
public final class YPackageManager {

    /** Subject of the certificate the Android build tools sign debug builds with. */
    private static final String DEBUG_SUBJECT = "CN=Android Debug";

    private YPackageManager() {
    }

    /**
     * @return true when any signing certificate of this app is the SDK's debug certificate
     */
    public static boolean isDebugSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return false;
            }
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (Signature signature : info.signatures) {
                X509Certificate cert = (X509Certificate) factory.generateCertificate(
                        new ByteArrayInputStream(signature.toByteArray()));
                if (cert.getSubjectX500Principal().getName("RFC1779").contains(DEBUG_SUBJECT)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException | CertificateException | RuntimeException e) {
            return false;
        }
        return false;
    }
}
