/*
 * Defines an empty Koin module, so it registers no bindings.
 */
package jp.co.weltalin.shared.libraries.di

import org.koin.core.module.Module
import org.koin.dsl.module

fun librariesModule(): Module = module {
}
