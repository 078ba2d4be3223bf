package jp.co.weltalin.android.yjtop.toolaction.launch

import android.net.Uri
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.domain.model.tool.BasicTool

/** The tools the app opens itself, by their link: the radar link (`yjand://zoomradar?layer=…`) opens the radar. */
class ToolLaunchers {

    interface Launcher {
        fun launch(fragment: Fragment, tool: BasicTool)
    }

    fun find(tool: BasicTool): Launcher? {
        val uri = Uri.parse(tool.unionScheme)
        return if (uri.scheme == "yjand" && uri.host == "zoomradar") CurrentLocationWeatherRadarLauncher() else null
    }
}
