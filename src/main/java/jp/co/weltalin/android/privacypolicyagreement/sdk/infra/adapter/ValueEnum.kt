package jp.co.weltalin.android.privacypolicyagreement.sdk.infra.adapter

/**
 * An enum carried in JSON as a string value.
 */
interface ValueEnum {
    fun toValue(): String
}

/**
 * An enum carried in JSON as an int value.
 */
interface IntValueEnum {
    fun toValue(): Int
}
