/*
 * Marks fields that name preference keys to back up; runtime retention lets reflection find it.
 */
package jp.co.weltalin.android.toptab.autobackup;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AutoBackup {
}
