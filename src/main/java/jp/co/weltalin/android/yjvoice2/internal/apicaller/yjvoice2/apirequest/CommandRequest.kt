/*
 * Serialises a Command as {"command": value}; e.g. Terminate gives {"command":"terminate"}.
 */
package jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2.apirequest

import jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2.command.Command
import org.json.JSONObject

class CommandRequest(private val command: Command) {
    fun toJson(): String = JSONObject().put("command", command.value).toString()
}
