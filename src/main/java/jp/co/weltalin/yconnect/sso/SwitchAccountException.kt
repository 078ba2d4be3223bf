/*
 * Wraps a SwitchAccountError and takes its msg as the exception message.
 */
package jp.co.weltalin.yconnect.sso

class SwitchAccountException(val error: SwitchAccountError) : Exception(error.msg)
