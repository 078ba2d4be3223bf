/*
 * Builds a checked, serializable model whose view type decides which payload must be present: a
 * list of steps or a message. The constructor turns the raw view-type string into a ViewType, then
 * requires steps for STEPS and message for MESSAGE, throwing IllegalArgumentException when the
 * matching one is null. Each nested enum maps a string to a constant by a linear scan over its
 * values and falls back to a default for unmatched input, so an unknown string never throws. The
 * private companion helpers carry out every argument check.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

class Stepper(title: String, subTitle: String?, viewType: String, steps: List<Step>?, message: Message?) : Serializable {

    @JvmField val title: String
    @JvmField val subTitle: String?
    @JvmField val viewType: ViewType
    @JvmField val steps: List<Stepper.Step>?
    @JvmField val message: Message?

    init {
        // An empty title throws IllegalArgumentException with the message "title must not be null
        // or empty".
        checkStringArgument(title, "title")
        this.title = title
        this.subTitle = subTitle
        this.viewType = ViewType.create(viewType)
        // Only the payload that matches the view type is required, so the other may be null; NONE,
        // which covers any unrecognized string, needs neither.
        when (this.viewType) {
            ViewType.STEPS -> checkArgument(steps != null, "stepper_steps")
            ViewType.MESSAGE -> checkArgument(message != null, "stepper_message")
            else -> {
            }
        }
        this.steps = steps
        this.message = message
    }

    enum class ViewType(val value: String) {
        STEPS("steps"),
        MESSAGE("message"),
        NONE("none");

        companion object {

            /**
             * The match is exact and case-sensitive: "Steps" or "" yields NONE rather than
             * throwing.
             */
            fun create(value: String): ViewType {
                for (type in values()) {
                    if (type.value == value) {
                        return type
                    }
                }
                return NONE
            }
        }
    }

    class Message(text: String, subText: String?) : Serializable {

        @JvmField val text: String
        @JvmField val subText: String?

        init {
            checkStringArgument(text, "message_text")
            this.text = text
            this.subText = subText
        }

        companion object {
            internal const val serialVersionUID: Long = -21
        }
    }

    class Step(type: String, status: String?, progress: Int, text: String, textType: String) : Serializable {

        @JvmField val type: Type
        @JvmField val status: Status
        @JvmField val progress: Int
        @JvmField val text: String
        @JvmField val textType: TextType

        init {
            // Accepts 0 through 100 inclusive, so -1 or 101 throws; text is not checked for
            // emptiness, unlike Message.text.
            checkArgument(progress >= 0 && progress < 101, "progress is must be 0..100")
            this.type = Type.create(type)
            this.status = Status.create(status)
            this.progress = progress
            this.text = text
            this.textType = TextType.create(textType)
        }

        enum class Type(val value: String) {
            STEP("step"),
            PROGRESS("progress");

            companion object {

                /**
                 * Unmatched strings default to STEP.
                 */
                fun create(value: String): Type {
                    for (type in values()) {
                        if (type.value == value) {
                            return type
                        }
                    }
                    return STEP
                }
            }
        }

        enum class Status(val value: String) {
            FAILURE("failed"),
            SUCCESS("success"),
            UNHIGHLIGHT("unhighlight");

            companion object {

                /**
                 * A null status matches no constant and so becomes UNHIGHLIGHT.
                 */
                fun create(value: String?): Status {
                    for (status in values()) {
                        if (status.value == value) {
                            return status
                        }
                    }
                    return UNHIGHLIGHT
                }
            }
        }

        /**
         * Shares the string "unhighlight" with Status, but the two enums are separate types.
         */
        enum class TextType(val value: String) {
            NORMAL("normal"),
            UNHIGHLIGHT("unhighlight");

            companion object {

                /**
                 * Unmatched strings default to NORMAL.
                 */
                fun create(value: String): TextType {
                    for (type in values()) {
                        if (type.value == value) {
                            return type
                        }
                    }
                    return NORMAL
                }
            }
        }

        companion object {
            internal const val serialVersionUID: Long = -1338436781
        }
    }

    companion object {
        internal const val serialVersionUID: Long = -80

        private fun checkArgument(condition: Boolean, message: String) {
            if (!condition) {
                throw IllegalArgumentException(message)
            }
        }

        private fun checkStringArgument(argument: String?, name: String) {
            // The message is built from the name, so a check on "message_text" reports
            // "message_text must not be null or empty".
            checkArgument(argument != null && argument.isNotEmpty(), "$name must not be null or empty")
        }
    }
}
