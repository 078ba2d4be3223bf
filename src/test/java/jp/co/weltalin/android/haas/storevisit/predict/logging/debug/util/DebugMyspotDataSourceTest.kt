/*
 * Checks that disableMyspot survives a fresh load of DebugMyspotDataSource. A child ClassLoader
 * defines its own copy of the class from the class file's bytes, so any static state in the first
 * copy is not shared. The copy is then built and queried through reflection, because its Class
 * object differs from the one the test was compiled against.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.debug.util

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DebugMyspotDataSourceTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun myspotDisabledInOneRunStaysDisabledInTheNext() {
        DebugMyspotDataSource(context).disableMyspot()
        Thread.sleep(5)

        // The next run of the app loads the class afresh.
        val name = DebugMyspotDataSource::class.java.name
        val parent = DebugMyspotDataSource::class.java.classLoader!!
        val nextRun = object : ClassLoader(parent) {
            // Names starting with the class name also match its nested classes, so they are
            // redefined too. findLoadedClass stops a second definition of the same name, which
            // defineClass would reject.
            override fun loadClass(className: String, resolve: Boolean): Class<*> =
                if (!className.startsWith(name)) super.loadClass(className, resolve)
                else findLoadedClass(className) ?: parent.getResourceAsStream(className.replace('.', '/') + ".class")!!
                    .readBytes().let { defineClass(className, it, 0, it.size) }
        }
        val source = nextRun.loadClass(name).getConstructor(Context::class.java).newInstance(context)
        // A cast would fail across the two loaders, so the method is called reflectively.
        assertEquals(true, source.javaClass.getMethod("isMyspotDisabled").invoke(source))
    }
}
