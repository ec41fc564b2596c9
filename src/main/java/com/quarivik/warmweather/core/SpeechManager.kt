/*
 * Holds one shared text-to-speech engine, a media player and weakly held listeners. speak stores
 * the end callback, stops any speech in progress, flushes the engine queue with the new text and
 * tells listeners it started. stop halts both the engine and the player and tells listeners it
 * stopped.
 */
package com.quarivik.warmweather.core

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import java.lang.ref.WeakReference

object SpeechManager {
    interface SpeechListener {
        fun onStart()

        fun onStop()
    }

    lateinit var mediaPlayer: MediaPlayer
    var tts: TextToSpeech? = null
    var mainHandler = Handler(Looper.getMainLooper())
    val isSpeaking: Boolean
        get() = tts?.isSpeaking ?: false
    var isEnabled = true
    var onEndCallback: (() -> Unit)? = null
    /**
     * Held weakly; collected listeners are skipped until removeListener drops them.
     */
    val listeners = mutableSetOf<WeakReference<SpeechListener>>()

    fun addListener(listener: WeakReference<SpeechListener>) {
        listeners.add(listener)
    }

    fun removeListener(listener: SpeechListener) {
        // Also drops entries whose referent was collected; the match is by identity, not equals.
        listeners.removeAll { it.get() == null || it.get() === listener }
    }

    fun speak(
        text: String,
        onEnd: () -> Unit
    ) {
        // Stored before stop runs, and stop does not clear it.
        onEndCallback = onEnd
        if (isSpeaking) {
            stop()
        }
        // QUEUE_FLUSH discards pending utterances, and the text is also used as the utterance ID.
        // Listeners get onStart even when tts is null.
        tts?.speak(
            text,
            TextToSpeech.QUEUE_FLUSH,
            null,
            text
        )

        listeners.forEach {
            it.get()?.onStart()
        }
    }

    fun stop() {
        try {
            // If mediaPlayer is uninitialized or already released, this throws; the empty catch
            // swallows it and listeners still get onStop.
            tts?.stop()
            mediaPlayer.stop()
            mediaPlayer.release()
        } catch (e: Exception) {
        }

        listeners.forEach {
            it.get()?.onStop()
        }
    }
}
