package jp.co.weltalin.android.common.browser;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A web address split into its parts: scheme, user info, host, port and path (with query and
 * fragment). A missing scheme is http, a missing path "/".
 */
public class YCBWebAddress {

    private static final Pattern ADDRESS = Pattern.compile(
            "^(?:([a-zA-Z][a-zA-Z0-9+.-]*)://)?(?:([^/?#@]*)@)?([^/?#:]*)(?::(\\d*))?(.*)$");

    public String mScheme;
    public String mHost;
    public int mPort;
    public String mPath;
    public String mAuthInfo;

    /**
     * @throws IllegalArgumentException for an address with no host or a bad port
     */
    public YCBWebAddress(String address) {
        if (address == null) {
            throw new IllegalArgumentException("null address");
        }
        Matcher m = ADDRESS.matcher(address.trim());
        if (!m.matches() || m.group(3).isEmpty()) {
            throw new IllegalArgumentException("bad address: " + address);
        }
        mScheme = m.group(1) == null ? "http" : m.group(1).toLowerCase(Locale.ROOT);
        mAuthInfo = m.group(2) == null ? "" : m.group(2);
        mHost = m.group(3).toLowerCase(Locale.ROOT);
        String port = m.group(4);
        if (port != null && !port.isEmpty()) {
            try {
                mPort = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("bad port: " + address);
            }
        } else {
            mPort = "https".equals(mScheme) ? 443 : 80;
        }
        mPath = m.group(5).isEmpty() ? "/" : m.group(5);
        if (mPath.charAt(0) != '/') {
            mPath = "/" + mPath;
        }
    }

    @Override
    public String toString() {
        boolean defaultPort = ("https".equals(mScheme) && mPort == 443) || ("http".equals(mScheme) && mPort == 80);
        return mScheme + "://" + (mAuthInfo.isEmpty() ? "" : mAuthInfo + "@") + mHost
                + (defaultPort ? "" : ":" + mPort) + mPath;
    }
}
