package jp.co.weltalin.shared.network.di

import org.koin.core.qualifier.named

/** The client without app headers (no-login APIs). */
val KTOR_CLIENT_DEFAULT_QUALIFIER = named("ktorClientDefault")

/** The client with the login cookie and the authenticator (login APIs). */
val KTOR_CLIENT_CONFIGURED_QUALIFIER = named("ktorClientConfigured")
