/*
 * Turns each assist-tab value from the repository into an AssistTabState, one state per upstream
 * emission, so collectors get the trouble information and the schedule together.
 */
package jp.co.weltalin.android.yjtop.assist.usecase

import jp.co.weltalin.shared.data.assisttab.AssistTabRepository
import jp.co.weltalin.shared.data.assisttab.model.AssistTab
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * アシストタブの状態をリアクティブに通知するユースケースです。
 *
 * @param assistTabRepository アシストタブの情報を取得するレポジトリ
 */
class ObserveAssistTabUseCase(private val assistTabRepository: AssistTabRepository) {

    /**
     * アシストタブの状態を反映したFlowを返します。
     * [AssistTabRepository.assistTabFlow] の値を [AssistTabState] へ変換します。
     */
    operator fun invoke(): Flow<AssistTabState> {
        // Text falls back to an empty string when troubleInfo or its text is null, so consumers
        // never null-check it.
        return assistTabRepository.assistTabFlow
            .map { AssistTabState(it.troubleInfo?.text.orEmpty(), it.troubleInfo, it.mySchedule) }
    }

    /**
     * アシストタブの状態を表すデータクラスです。
     * @param text 障害情報のテキスト（障害情報がない場合は空文字）
     * @param troubleInfo 障害情報
     * @param mySchedule マイスケジュール
     */
    data class AssistTabState(
        val text: String,
        val troubleInfo: AssistTab.TroubleInfo?,
        val mySchedule: AssistTab.MySchedule?
    ) {
        /**
         * Prints the same three fields under the AssistTab label.
         */
        override fun toString(): String =
            "AssistTab(text=$text, troubleInfo=$troubleInfo, mySchedule=$mySchedule)"
    }
}
