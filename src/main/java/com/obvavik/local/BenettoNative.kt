/*
 * Declares Kotlin entry points into the benetto_native library. Calls cover lifecycle, recording,
 * SOS, system signals and queries, and each returns a native status code, a string or nothing.
 */
package com.obvavik.local

/**
 * JNI bridge to Benetto native C library.
 */
object BenettoNative {

    init {
        // The library loads once, when the object is first accessed, before any external call can
        // run.
        System.loadLibrary("benetto_native")
    }

    // Lifecycle
    external fun init(modelsDir: String): Int
    external fun release(): Int

    // Recording
    external fun startRecording(): Int
    external fun stopRecording(): String

    // SOS
    external fun activateSos(phoneNumbers: Array<String>, userName: String, voiceMode: Int): Int

    // System callbacks
    external fun setThermalStatus(level: Int)
    external fun setAudioFocus(hasFocus: Boolean)
    external fun trimMemory(level: Int)

    // State queries
    external fun getStatus(): Int
    external fun getTranscription(): String
    external fun summarize(transcript: String): String
}
