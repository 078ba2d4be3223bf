/*
 * Base type whose subclasses each decide from a Flag whether their promotion is shown.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

abstract class Promotion {

    /**
     * 表示する場合は true
     */
    abstract fun isShowable(flag: Flag): Boolean

}
