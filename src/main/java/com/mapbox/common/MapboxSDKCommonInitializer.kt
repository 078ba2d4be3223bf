package com.mapbox.common

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import androidx.startup.Initializer

/**
 * [androidx.startup.Initializer] for [MapboxSDKCommon].
 *
 * **NOTE:** [CoreInitializer][com.mapbox.common.CoreInitializer] initializer is the
 * Mapbox Common SDK Initializer.
 */
class MapboxSDKCommonInitializer : Initializer<MapboxSDKCommon> {

  /**
   * Deprecated entry point; it keeps older callers compiling by forwarding to CoreInitializer.
   */
  @Deprecated("Use CoreInitializer instead")
  companion object {
    /**
     * Fetches an instance of [SystemInformation]
     * for your applications context.
     */
    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun createSystemInformation(): SystemInformation {
      return CoreInitializer.createSystemInformation()
    }
  }

  /**
   * This is a private property to hold the SystemInfoService connection.
   */
  private var systemInfoService: SystemInfoService? = null

  /**
   * This is a Service Connection to get the SystemInfoService instance
   */
  private val systemInfoServiceConnection = object: ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
      // Only a SystemInfoService.Binder is accepted; any other binder leaves the field unchanged.
      if (service is SystemInfoService.Binder) {
        systemInfoService = service.service
      }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
      // Cleared so no reference to a disconnected service is kept; it stays null until the system
      // reconnects.
      systemInfoService = null
    }
  }

  /**
   * Here we identify if there are other modules that need to be initializing before
   * we can initialize this one.
   */
  override fun dependencies(): MutableList<Class<out Initializer<*>>> {
    // CoreInitializer is always listed, so it runs before this initializer.
    return mutableListOf<Class<out Initializer<*>>>(CoreInitializer::class.java).apply {
      // Class.forName throws when the tile store module is absent; the exception is swallowed and
      // startup continues without it.
      try {
        // Optional module, only present when it is on the classpath
        add(Class.forName("com.mapbox.common.tilestore.TileStoreServiceInitializer")
          as Class<out Initializer<*>>)
      } catch (e: Exception) {
        // Expected exception
      }
    }
  }

  /**
   * Initialize the component and anything that it depends on.
   *
   * @param context
   * @return a const. used to identify this component.
   */
  override fun create(context: Context): MapboxSDKCommon {
    // BIND_AUTO_CREATE starts the service if needed, but the connection arrives later, so
    // systemInfoService is still null when this returns.
    context.bindService(
      Intent(context, SystemInfoService::class.java),
      systemInfoServiceConnection,
      Context.BIND_AUTO_CREATE)
    return MapboxSDKCommon
  }
}
