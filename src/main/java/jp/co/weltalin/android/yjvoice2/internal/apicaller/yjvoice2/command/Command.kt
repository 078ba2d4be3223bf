package jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2.command

/** Commands that end a recognition session: the value is sent as the request's command. */
enum class Command(val value: String) {
    Terminate("terminate"),
    Close("close"),
}
