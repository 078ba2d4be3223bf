/*
 * Classifies typed search text as a bare domain, a full web URL, or plain words.
 */
package jp.co.weltalin.android.yjtop.domain.model;

import androidx.core.util.PatternsCompat;

public enum SearchQueryType {

    URL,
    DOMAIN,
    WORD;

    public static SearchQueryType getType(String text) {

        // The domain check runs first, so a bare host name is never reported as URL.
        if(PatternsCompat.DOMAIN_NAME.matcher(text).matches()) {
            return DOMAIN;
        }

        return (PatternsCompat.WEB_URL.matcher(text).matches() && (text.startsWith("http://") || text.startsWith("https://"))) ?  URL : WORD;
    }
}
