package jp.co.weltalin.android.appnativeemg.model

/**
 * One emergency notice: its text, the page it links to and its id.
 */
data class Emg(
    val id: String,
    val text: String,
    val url: String?,
)

/**
 * The three levels of emergency notices (1 is the most urgent); a level with nothing to show is null.
 */
class EmgsData(
    private val emg1: Emg?,
    private val emg2: Emg?,
    private val emg3: Emg?,
) {
    fun emg1(): Emg? = emg1
    fun emg2(): Emg? = emg2
    fun emg3(): Emg? = emg3
}

/**
 * The close button of a notice was pressed.
 */
data class EmgCloseEvent(
    val level: Int,
    val emg: Emg,
)
