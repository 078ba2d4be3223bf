package jp.co.weltalin.gyao.foundation.network.playback.gyao.type

import com.apollographql.apollo.api.o_2

/**
 * All three constants give "kotlin.String" from e(). Only STREAMLOG's d() text ("StreamLog")
 * differs from its constant name.
 */
enum class CustomType : o_2 {
    ID {
        override fun d() = "ID"

        override fun e() = "kotlin.String"
    },
    STREAMLOG {
        override fun d() = "StreamLog"

        override fun e() = "kotlin.String"
    },
    URL {
        override fun d() = "URL"

        override fun e() = "kotlin.String"
    };
}
