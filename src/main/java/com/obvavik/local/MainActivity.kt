/*
 * Runs the native library from a single screen. On creation it asks for audio, SMS and location
 * permissions, initialises the library, and wires three buttons to recording, SOS and quick-call
 * tests. It then polls the native status twice a second. Each action stores its outcome in
 * lastResult, and updateStatus shows that text together with the current status code. onDestroy
 * removes the poll.
 */
package com.obvavik.local

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class MainActivity : AppCompatActivity() {

    private lateinit var tvStatus: TextView
    private lateinit var tvTranscription: TextView
    private lateinit var btnRecord: Button
    private lateinit var btnSos: Button
    private lateinit var btnTestFast: Button

    /**
     * Set true only after startRecording returns 0, so a failed start leaves the button label
     * unchanged.
     */
    private var isRecording = false
    /**
     * Outcome text of the most recent action, shown above the status code on every refresh.
     */
    private var lastResult = ""
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        tvStatus = findViewById(R.id.tvStatus)
        tvTranscription = findViewById(R.id.tvTranscription)
        btnRecord = findViewById(R.id.btnRecord)
        btnSos = findViewById(R.id.btnSos)
        btnTestFast = findViewById(R.id.btnTestFast)

        requestPermissions()

        try {
            // Any non-zero return is shown as an error code, for example 3 gives "Init: Error 3".
            val result = BenettoNative.init("/sdcard/models")
            lastResult = "Init: ${if (result == 0) "OK" else "Error $result"}"
        } catch (e: Exception) {
            lastResult = "Init failed: ${e.message}"
        }
        updateStatus()

        btnRecord.setOnClickListener { toggleRecording() }
        btnSos.setOnClickListener { testSos() }
        btnTestFast.setOnClickListener { testFastFunctions() }

        // Poll native status every 500 ms
        handler.postDelayed(object : Runnable {
            override fun run() {
                updateStatus()
                // The runnable re-posts itself each time it runs, so the first post keeps a 500 ms
                // loop going until onDestroy clears the handler.
                handler.postDelayed(this, 500)
            }
        }, 500)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun toggleRecording() {
        if (isRecording) {
            val text = BenettoNative.stopRecording()
            // An empty native result is shown as "(empty)", so the view never goes blank after a
            // stop.
            tvTranscription.text = text.ifEmpty { "(empty)" }
            isRecording = false
            btnRecord.text = "▶ Start Recording"
        } else if (BenettoNative.startRecording() == 0) {
            isRecording = true
            btnRecord.text = "⏹ Stop Recording"
        }
    }

    private fun testSos() {
        val phones = arrayOf("+15550100000")
        // The return value is read as an SOS state, for example 2 displays "SOS: Active".
        val result = BenettoNative.activateSos(phones, "TestUser", 0)
        lastResult = "SOS: ${sosState(result)}"
        updateStatus()
    }

    private fun testFastFunctions() {
        val sb = StringBuilder("Fast tests:\n")

        BenettoNative.setThermalStatus(0)
        sb.append("setThermal(0) OK\n")

        BenettoNative.setAudioFocus(true)
        sb.append("setFocus(true) OK\n")

        BenettoNative.trimMemory(1)
        sb.append("trimMem(1) OK\n")

        val sum = BenettoNative.summarize("Hello world test")
        sb.append("summarize: $sum\n")

        // Called after the other calls, so they reach the library before release.
        BenettoNative.release()
        sb.append("release() OK\n")

        lastResult = sb.toString()
        updateStatus()
    }

    private fun updateStatus() {
        // Exceptions from the native query are swallowed, which leaves the previous status text in
        // place.
        try {
            val status = BenettoNative.getStatus()
            tvStatus.text = "$lastResult\nStatus: $status"
        } catch (e: Exception) { }
    }

    /**
     * Codes outside 0..5 show the raw value, for example 9 gives "Unknown(9)".
     */
    private fun sosState(code: Int): String = when (code) {
        0 -> "Idle"
        1 -> "Sending"
        2 -> "Active"
        3 -> "PartialSent"
        4 -> "AllSent"
        5 -> "AllFailed"
        else -> "Unknown($code)"
    }

    private fun requestPermissions() {
        val perms = arrayOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.SEND_SMS,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        // Only permissions not yet granted are requested, and no request is made when all are
        // already held.
        val needed = perms.filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }
        if (needed.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, needed.toTypedArray(), 1)
        }
    }
}
