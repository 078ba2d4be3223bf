package jp.co.weltalin.android.yjtop.lifetool

import jp.co.weltalin.android.yjtop.domain.model.ToolBalloonInfo
import jp.co.weltalin.android.yjtop.domain.model.tool.Lifetool
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog

/**
 * The log link of a tool of the strip: section `lifetool`, the tool's slk at its 1-based position, with its badge,
 * the mail count and, while the tool shows a balloon, the balloon's offer.
 */
class LinkTagCreator {

    fun create(tool: Lifetool, position: Int, registeredCount: Int, balloonInfo: ToolBalloonInfo?): LinkLog {
        val params = mutableMapOf("badge" to if (tool.badgeType == Lifetool.BadgeType.NONE) "0" else "1")
        if (tool.id == MAIL_TOOL_ID) params["cnt"] = registeredCount.toString()
        tool.xUseLogParams?.let { params += mapOf("sid" to it.sid, "oid" to it.oid, "agid" to it.agid) }
        balloonInfo?.takeIf { info -> info.infoList.any { it.id == tool.id } }?.let {
            params += mapOf("blnid" to it.positionId, "scnid" to it.scenarioId.toString(), "ofrid" to it.offerId.toString())
        }
        return LinkLog.create("lifetool", tool.slk, (position + 1).toString(), params)
    }

    private companion object {
        const val MAIL_TOOL_ID = "45"
    }
}
