/*
 * Posts requests to one URL through a shared HttpClient2 and parses the responses into recognition
 * or streaming results. recognize disconnects before posting its JSON parameters, and sendAudio
 * posts raw audio bytes. terminate and close post a command and then disconnect whether or not the
 * post succeeded. Each failure passes through toApiException: an HTTP error with a body becomes a
 * Yjvoice2ApiException, one without a body is rethrown unchanged, and any other exception is
 * wrapped in NetworkException.
 */
package jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2

import jp.co.weltalin.android.yjvoice2.internal.httpclient.HttpClient2

import jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2.apierror.ErrorParser

import jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2.apirequest.CommandRequest

import jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2.recognition.RecognizeParams
import jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2.recognition.RecognizeResult
import jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2.recognition.RecognizeResultParser

import jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2.streaming.AudioParams
import jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2.streaming.ResponseParser
import jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2.streaming.TerminateResult

import jp.co.weltalin.android.yjvoice2.internal.apicaller.HttpException
import jp.co.weltalin.android.yjvoice2.internal.apicaller.NetworkException
import jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2.command.Command

/**
 * 音声認識APIとの通信を行うクラス。
 */
class Yjvoice2ApiCaller(private val httpClient: HttpClient2, private val url: String) {

  fun close() {
    try {
      httpClient.postText(ContentType.Json.value, url, CommandRequest(Command.Close).toJson())
    } catch (e: Exception) {
      throw e.toApiException()
    } finally {
      httpClient.disconnect()
    }
  }

  fun recognize(params: RecognizeParams): RecognizeResult {
    // Here the disconnect runs before the post, whereas terminate and close disconnect after
    // theirs.
    httpClient.disconnect()
    try {
      val responseBody = httpClient.postText(ContentType.Json.value, url, params.toJson())

      return RecognizeResultParser.parse(responseBody)
    } catch (e: Exception) {
      throw e.toApiException()
    }
  }

  fun sendAudio(params: AudioParams): TerminateResult {
    // The array is sized to the buffer's limit and filled from index 0 after rewind, so all bytes
    // up to the limit are sent, whatever the position was.
    val byteArray = ByteArray(params.audioBuffer().limit())
    params.audioBuffer().rewind()
    params.audioBuffer().get(byteArray)

    try {
      val responseBody = httpClient.postBytes(ContentType.OctetStream.value, url, byteArray)
      return ResponseParser.parse(responseBody)
    } catch (e: Exception) {
      throw e.toApiException()
    }
  }

  fun terminate(): TerminateResult {
    try {
      val responseBody = httpClient.postText(ContentType.Json.value, url, CommandRequest(Command.Terminate).toJson())
      return ResponseParser.parse(responseBody)
    } catch (e: Exception) {
      throw e.toApiException()
    } finally {
      httpClient.disconnect()
    }
  }

  enum class ContentType(val value: String) {
    Json("application/json"),
    OctetStream("application/octet-stream"),
  }

  /**
   * The result is thrown by each caller, so a thrown Exception is never returned as a normal
   * result.
   */
  private fun Exception.toApiException(): Exception {
    return when (this) {
      is HttpException -> {
        if (this.body != null) {
          // ErrorResponseのparseに成功した場合はYjvoice2ApiExceptionを返す
          Yjvoice2ApiException(ErrorParser.parse(this.body), cause = this)
        } else {
          // bodyが無い場合はHttpExceptionをそのまま返す
          this
        }
      }
      // 想定していなかった例外はNetworkExceptionに変換して投げる
      else -> NetworkException(cause = this)
    }
  }
}
