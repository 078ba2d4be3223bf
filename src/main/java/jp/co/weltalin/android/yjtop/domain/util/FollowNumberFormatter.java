/*
 * Formats follower counts using the default locale's number grouping, abbreviating large counts
 * with a unit suffix. getDigit picks a DIGIT by threshold, then format2 applies that DIGIT's
 * integer division and appends its suffix.
 */
package jp.co.weltalin.android.yjtop.domain.util;

import java.text.NumberFormat;

public class FollowNumberFormatter {
    /**
     * Each constant pairs a divisor with the suffix matching it; NONE leaves the count unchanged
     * and adds no suffix.
     */
    public enum DIGIT {
        NONE {
            @Override
            public int cutoff(int count) {
                return count;
            }

            @Override
            public String unit() {
                return "";
            }
        },
        SIX {
            @Override
            public int cutoff(int count) {
                // Integer division truncates, so 123456 gives 12 and 199999 gives 19.
                return count / 10000;
            }

            @Override
            public String unit() {
                return  "万";
            }
        },
        NINE {
            @Override
            public int cutoff(int count) {
                return count / 100000000;
            }

            @Override
            public String unit() {
                return "億";
            }
        };

        public abstract int cutoff(int count);
        public abstract String unit();
    }

    /**
     * 10万以上を万・億単位にまとめる表記ルール
     */
    public static String format2(int count) {
        // Worked examples: 99999 selects NONE and prints the grouped number, 123456 selects SIX
        // and gives 12 plus its suffix, and 250000000 selects NINE and gives 2 plus its suffix.
        DIGIT digit = getDigit(count);
        return NumberFormat.getNumberInstance().format(digit.cutoff(count)) + digit.unit();
    }

    /**
     * The SIX threshold is 100000 while its divisor is 10000, so abbreviated values start at 10.
     * Negative counts fall through to NONE.
     */
    public static DIGIT getDigit(int count) {
        if (count >= 100000000) {
            return DIGIT.NINE;
        }
        if (count >= 100000) {
            return DIGIT.SIX;
        }
        return DIGIT.NONE;
    }
}
