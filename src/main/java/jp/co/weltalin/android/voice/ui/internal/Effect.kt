/*
 * Plays short feedback sounds and vibrations for four event types. Setting resource ids records
 * raw sounds, which load into a SoundPool on the first read of lazySoundPool. Each load gets a
 * SoundStateFuture keyed by the sample id, and the pool's load-complete listener completes it.
 * playSoundOfType plays at once when loading has finished; otherwise a single-thread executor
 * waits up to 1000 ms and then plays under lock. release shuts down the executor and, under the
 * same lock, drops the pool and both maps.
 */
package jp.co.weltalin.android.voice.ui.internal

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.SparseArray
import android.util.SparseIntArray
import androidx.annotation.RawRes
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/**
 * Plays feedback sounds and vibrations for START, CANCEL, FAILURE and SUCCESS. Sounds load lazily,
 * on the first use of lazySoundPool.
 */
open class Effect(context: Context, soundStateMap: SparseArray<SoundStateFuture>) {
  /**
   * Uses the application context and starts with an empty map of load states.
   */
  constructor(context: Context) : this(context.applicationContext, SparseArray())

  /**
   * A one-element pattern is a one-shot duration in ms. Longer arrays are waveform timings that
   * start with an off period, so FAILURE waits 0, buzzes 30, pauses 60 and buzzes 30.
   */
  enum class Type(val vibratePattern: LongArray) {
    START(longArrayOf(30)),
    CANCEL(longArrayOf(30)),
    FAILURE(longArrayOf(0, 30, 60, 30)),
    SUCCESS(longArrayOf(30)),
  }
  /**
   * A one-time latch that reports whether a sample loaded; get blocks until setResult runs, and
   * cancelling always fails.
   */
  class SoundStateFuture : Future<Boolean> {
    private var result = false
    private var done = false
    override fun cancel(mayInterruptIfRunning: Boolean): Boolean = false

    override fun isCancelled(): Boolean = false

    @Synchronized
    override fun isDone(): Boolean = done

    @Synchronized
    override fun get(): Boolean {
      // Loops so that a spurious wakeup cannot return before setResult.
      while (!done) {
        (this as Object).wait()
      }
      return result
    }

    @Synchronized
    override fun get(timeout: Long, unit: TimeUnit): Boolean {
      // Waits once: if the timeout elapses first, it returns the default false. A timeout that
      // converts to 0 ms makes wait(0) block until notified.
      if (!done) {
        (this as Object).wait(unit.toMillis(timeout))
      }
      return result
    }

    /**
     * Stores the outcome and wakes every thread blocked in get.
     */
    @Synchronized
    fun setResult(result: Boolean) {
      this.result = result
      done = true
      (this as Object).notifyAll()
    }
  }
  private val context: Context = context
  private var vibrator: Vibrator? = null
  private var soundPool: SoundPool? = null
  private var executorService: ExecutorService? = null
  private var pendingFuture: Future<*>? = null

  /**
   * Maps a Type ordinal to its SoundPool sample id; a missing entry reads as 0.
   */
  @JvmField
  internal val loadedSoundIds: SparseIntArray = SparseIntArray(Type.values().size)

  /**
   * Maps a Type ordinal to a raw resource id; 0 means no sound for that type.
   */
  private val soundResIds: SparseIntArray = SparseIntArray(Type.values().size)
  /**
   * Guards soundPool, soundStates and loadedSoundIds between release and background playback.
   */
  private val lock = Object()
  /**
   * Keyed by sample id, not by Type ordinal.
   */
  private val soundStates: SparseArray<SoundStateFuture> = soundStateMap
  /**
   * Created on demand, so a new executor replaces one that release has set to null.
   */
  private fun ensureExecutorService(): ExecutorService =
    executorService ?: Executors.newSingleThreadExecutor().also { executorService = it }

  /**
   * Looked up once and cached; on API 31 and above it comes from VibratorManager.
   */
  private val lazyVibrator: Vibrator
    get() = vibrator ?: run {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }.also {
            vibrator = it
        }
    }
  private fun playSoundById(soundId: Int) {
    // Volume is read again on each play, so changes to the music stream apply at once.
    val volumeRatio = volumeRatio
    lazySoundPool.play(soundId, volumeRatio, volumeRatio, 0, 0, 1f)
  }

  /**
   * Called only after isDone is true, so get returns without blocking.
   */
  private fun playIfReady(soundStateFuture: SoundStateFuture, soundId: Int) {
    try {
      if (soundStateFuture.get()) {
        playSoundById(soundId)
      }
    } catch (e: InterruptedException) {
    }
  }

  @SuppressLint("MissingPermission")
  private fun vibrateOneShot(milliseconds: Long) {
    if (milliseconds == 0L) {
      return
    }
    val vibrator = lazyVibrator
    // Cancelling first lets the new effect replace any vibration still running.
    vibrator.cancel()
    vibrator.vibrate(
      VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE)
    )
  }

  @SuppressLint("MissingPermission")
  private fun vibrateByType(type: Type) {
    val pattern = type.vibratePattern
    if (pattern.isEmpty()) {
      return
    }
    if (pattern.size == 1) {
      vibrateOneShot(pattern[0])
      return
    }
    val vibrator = lazyVibrator
    vibrator.cancel()
    // A repeat index of -1 plays the waveform once.
    vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1))
  }

  fun vibrateStart() {
    vibrateByType(Type.START)
  }

  fun vibrateSuccess() {
    vibrateByType(Type.SUCCESS)
  }

  /**
   * Open so that a subclass can supply the pool; with one stream, a new sound takes the place of
   * one still playing.
   */
  open fun createSoundPool(): SoundPool {
    val attributes = AudioAttributes.Builder()
      .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
      .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build()
    return SoundPool.Builder()
      .setAudioAttributes(attributes)
      .setMaxStreams(1).build()
  }

  val lazySoundPool: SoundPool
    get() = soundPool ?: createSoundPool().also {
        // The listener is set before any load call so that no completion is missed.
        it.setOnLoadCompleteListener { soundPool: SoundPool, sampleId: Int, status: Int ->
            onLoadComplete(
                this,
                soundPool,
                sampleId,
                status
            )
        }
        for (type in Type.values()) {
            val soundId = soundResIds[type.ordinal]
            // Types with no resource id set are skipped and never get a load state.
            if (soundId != 0) {
                val id = it.load(this.context, soundId, 1)
                loadedSoundIds.put(type.ordinal, id)
                soundStates.put(id, SoundStateFuture())
            }
        }
        soundPool = it
    }

  val volumeRatio: Float
    get() {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // Scales by the music stream level, so volume 7 of max 15 gives about 0.47.
        return volume / maxVolume.toFloat()
    }

  fun playSoundOfType(type: Type) {
    // Reading lazySoundPool creates the pool and starts loading on the first call.
    lazySoundPool
    val future = pendingFuture
    // Cancels an earlier wait so that a stale sound cannot play after this one.
    if (future != null && !future.isDone) {
      future.cancel(true)
    }
    val soundId = loadedSoundIds[type.ordinal]
    // A type that was never loaded reads sample id 0 and finds no state, so nothing plays.
    val soundStateFuture = soundStates[soundId] ?: return
    if (soundStateFuture.isDone) {
      playIfReady(soundStateFuture, soundId)
    } else {
      // SoundPool は load から再生できるまで時間がかかるため、最大 1000ms 待つ
      pendingFuture = scheduleWaitAndPlay(soundId, soundStateFuture, 1000)
    }
  }

  fun scheduleWaitAndPlay(
    soundId: Int,
    soundStateFuture: SoundStateFuture,
    timeoutMillis: Long
  ): Future<*> {
    // The executor has a single thread, so waiting tasks run one after another.
    return ensureExecutorService().submit { playWhenReady(soundStateFuture, timeoutMillis, this, soundId) }
  }

  fun release() {
    // Interrupts a waiting task, and playWhenReady returns on the interrupt. A later play call
    // rebuilds the pool from the kept resource ids.
    executorService?.shutdownNow()
    executorService = null
    synchronized(lock) {
      soundPool?.release()
      soundPool = null
      soundStates.clear()
      loadedSoundIds.clear()
    }
  }

  fun setCancelResId(@RawRes resId: Int) {
    soundResIds.put(Type.CANCEL.ordinal, resId)
  }

  fun setFailureResId(@RawRes resId: Int) {
    soundResIds.put(Type.FAILURE.ordinal, resId)
  }

  fun setStartResId(@RawRes resId: Int) {
    soundResIds.put(Type.START.ordinal, resId)
  }

  fun setSuccessResId(@RawRes resId: Int) {
    soundResIds.put(Type.SUCCESS.ordinal, resId)
  }

  fun playCancelSound() {
    playSoundOfType(Type.CANCEL)
  }

  fun playFailureSound() {
    playSoundOfType(Type.FAILURE)
  }

  fun playStartSound() {
    playSoundOfType(Type.START)
  }

  fun playSuccessSound() {
    playSoundOfType(Type.SUCCESS)
  }

  fun vibrateCancel() {
    vibrateByType(Type.CANCEL)
  }

  fun vibrateFailure() {
    vibrateByType(Type.FAILURE)
  }

  companion object {
    private fun onLoadComplete(effect: Effect, soundPool: SoundPool, soundId: Int, status: Int) {
      // Status 0 means the sample loaded; any other status marks it as not playable.
      effect.soundStates[soundId]?.setResult(status == 0)
    }

    private fun playWhenReady(
      soundStateFuture: SoundStateFuture,
      timeoutMillis: Long,
      effect: Effect,
      soundId: Int
    ) {
      val ready: Boolean = try {
        soundStateFuture.get(timeoutMillis, TimeUnit.MILLISECONDS)
      } catch (e: InterruptedException) {
        return
      }
      // A timeout or a failed load skips playback without retrying.
      if (!ready) {
        return
      }
      synchronized(effect.lock) {
        val volumeRatio = effect.volumeRatio
        // Reads the field rather than lazySoundPool, so a released pool is not recreated here.
        effect.soundPool?.play(soundId, volumeRatio, volumeRatio, 0, 0, 1f)
      }
    }
  }
}
