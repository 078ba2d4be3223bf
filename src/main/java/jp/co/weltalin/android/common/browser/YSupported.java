package jp.co.weltalin.android.common.browser;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the members of the common browser library that applications may use.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface YSupported {
}
