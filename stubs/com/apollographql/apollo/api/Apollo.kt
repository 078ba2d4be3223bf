// Stand-in for Apollo Android 2's runtime API (com.apollographql.apollo:apollo-api 2.x; the code's generated
// GraphQL types need only these shapes): enum and custom scalar types, an operation, its response and errors.
package com.apollographql.apollo.api

interface EnumValue {
    val rawValue: String
}

interface ScalarType {
    fun typeName(): String

    fun className(): String
}

interface Operation

class Error(val message: String, val customAttributes: Map<String, Any?> = emptyMap())

class Response<T>(val operation: Operation, val data: T? = null, val errors: List<Error>? = null)
