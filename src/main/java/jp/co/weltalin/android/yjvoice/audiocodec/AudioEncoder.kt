/*
 * Wraps a native audio encoder behind a handle: the constructor validates codec, sample rate and
 * channel count, then creates the native encoder with 16-bit samples. encode passes both buffers'
 * position and limit to native code and trims the destination to the bytes written. release, also
 * called from finalize, destroys the handle. The native library loads when the companion object
 * initialises, before any external call.
 */
package jp.co.weltalin.android.yjvoice.audiocodec

import java.nio.ByteBuffer

class AudioEncoder(codecName: String = "speex", sampleRate: Int = 16000, channels: Int = 1) {

	private var handle: Long = 0
	init {
		// flac takes 8000 or 16000 Hz with 1 to 8 channels, and speex takes the same rates but
		// only mono, so speex at 16000 Hz with 2 channels throws on channels.
		when (codecName) {
			"flac" -> {
				if (sampleRate != 8000 && sampleRate != 16000) {
					throw IllegalArgumentException("sampleRate: $sampleRate")
				} else if (channels < 1 || 8 < channels) {
					throw IllegalArgumentException("channels: $channels")
				}
			}
			"speex" -> {
				if (sampleRate == 8000 || sampleRate == 16000) {
					if (channels != 1) {
						throw IllegalArgumentException("channels: $channels")
					}
				} else {
					throw IllegalArgumentException("sampleRate: $sampleRate")
				}
			}
			else -> throw IllegalArgumentException("codecName: $codecName")
		}
		handle = AudioEncoder_create(codecName, sampleRate, channels, 16, -1, -1)
		// A zero handle means native creation failed.
		if (handle == 0L) {
			throw RuntimeException("AudioEncoder_create()")
		}
	}

	@Synchronized
	fun encode(dstData: ByteBuffer, srcData: ByteBuffer) {
		val ret = AudioEncoder_encode(handle, dstData, dstData.position(),
									  dstData.limit(), srcData, srcData.position(), srcData.limit())
		if (ret <= 0) {
			throw RuntimeException("AudioEncoder_encode(): return: $ret")
		}
		// Position stays put, so position..limit now spans exactly the encoded bytes: position 0
		// and ret 40 gives limit 40.
		dstData.limit(dstData.position() + ret)
	}

	protected fun finalize() {
		release()
	}

	@Synchronized
	fun release() {
		AudioEncoder_destroy(handle)
		handle = 0
	}

	private external fun AudioEncoder_create(_codecName: String?, _sampleRate: Int, _channels: Int,
											 _sampleBit: Int, _param1: Int, _param2: Int): Long
	private external fun AudioEncoder_destroy(_handle: Long): Int
	private external fun AudioEncoder_encode(_handle: Long, _dstData: ByteBuffer?,
											 _dstPosition: Int, _dstLimit: Int, _srcData: ByteBuffer?,
											 _srcPosition: Int, _srcLimit: Int): Int
	
	companion object {
		const val SDK_VERSION = "1.1.0"
		init {
			System.loadLibrary("yjvoice-audiocodec-$SDK_VERSION")
		}
	}
}
