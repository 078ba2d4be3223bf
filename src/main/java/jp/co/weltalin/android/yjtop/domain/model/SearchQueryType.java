package jp.co.weltalin.android.yjtop.domain.model;

import androidx.core.h.e_2;

public enum SearchQueryType {

    URL,
    DOMAIN,
    WORD;

    public static SearchQueryType getType(String text) {

        // Checked first, so this wins over URL.
        if(e_2.b.matcher(text).matches()) {
            return DOMAIN;
        }

        return (e_2.c.matcher(text).matches() && (text.startsWith("http://") || text.startsWith("https://"))) ?  URL : WORD;
    }
}
