package jp.co.weltalin.gyao.foundation.network.playback.gyao.type

import com.apollographql.apollo.api.ScalarType

/**
 * All three constants give "kotlin.String" from className(). Only STREAMLOG's typeName() text ("StreamLog")
 * differs from its constant name.
 */
enum class CustomType : ScalarType {
    ID {
        override fun typeName() = "ID"

        override fun className() = "kotlin.String"
    },
    STREAMLOG {
        override fun typeName() = "StreamLog"

        override fun className() = "kotlin.String"
    },
    URL {
        override fun typeName() = "URL"

        override fun className() = "kotlin.String"
    };
}
