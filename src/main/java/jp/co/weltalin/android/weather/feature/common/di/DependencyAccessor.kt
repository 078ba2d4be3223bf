package jp.co.weltalin.android.weather.feature.common.di

import android.content.Context
import android.content.ContextWrapper

/**
 * Hands a weather screen the dependencies its host provides: the first of the context (an activity,
 * unwrapped) or the application that implements [type].
 */
object DependencyAccessor {
    fun <T> get(context: Context, type: Class<T>): T {
        var current: Context? = context
        while (current != null) {
            if (type.isInstance(current)) return type.cast(current)!!
            current = (current as? ContextWrapper)?.baseContext
        }
        val application = context.applicationContext
        require(type.isInstance(application)) { "no ${type.simpleName} in $context" }
        return type.cast(application)!!
    }
}
