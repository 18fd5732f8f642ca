/*
 * Robolectric tests drive MainActivity through its buttons and read back the status text, button
 * labels, transcription and requested permissions. Each test starts from its own set-up activity,
 * and poll lets posted main-looper work run before the status is checked.
 */
package com.obvavik.local

import android.Manifest.permission.*
import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit makes a new test instance per test, so each test gets an activity already taken
     * through create, start and resume.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun click(id: Int) = activity.findViewById<TextView>(id).performClick()
    /**
     * Advances the main looper clock by 500 ms so tasks posted within that window run.
     */
    private fun poll() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    @Test
    fun launch() {
        assertEquals("Init: OK\nStatus: 1", text(R.id.tvStatus))
        assertEquals("▶ Start Recording", text(R.id.btnRecord))
        assertArrayEquals(arrayOf(RECORD_AUDIO, SEND_SMS, ACCESS_FINE_LOCATION),
            shadowOf(activity).lastRequestedPermission.requestedPermissions)
        poll()
        assertEquals("Init: OK\nStatus: 1", text(R.id.tvStatus))
        controller.destroy()
        // Clearing the status after destroy and then polling shows that nothing rewrites it once
        // the activity is gone.
        activity.findViewById<TextView>(R.id.tvStatus).text = ""
        poll()
        assertEquals("", text(R.id.tvStatus))
    }

    @Test
    fun record() {
        // The path comes from an environment variable, and the text written there is what the
        // transcription must echo.
        val mic = File(System.getenv("BENETTO_MIC"))
        mic.writeText("call for help now")
        click(R.id.btnRecord)
        assertEquals("⏹ Stop Recording", text(R.id.btnRecord))
        poll()
        assertEquals("Init: OK\nStatus: 2", text(R.id.tvStatus))
        click(R.id.btnRecord)
        assertEquals("call for help now", text(R.id.tvTranscription))
        assertEquals("▶ Start Recording", text(R.id.btnRecord))

        // An empty input file should show "(empty)", not a blank transcription.
        mic.writeText("")
        click(R.id.btnRecord)
        click(R.id.btnRecord)
        assertEquals("(empty)", text(R.id.tvTranscription))
    }

    @Test
    fun sos() {
        click(R.id.btnSos)
        poll()
        assertEquals("SOS: AllSent\nStatus: 1", text(R.id.tvStatus))
    }

    @Test
    fun fastFunctions() {
        click(R.id.btnTestFast)
        poll()
        // The status reads 0 once release() ends the fast sequence.
        assertEquals("Fast tests:\nsetThermal(0) OK\nsetFocus(true) OK\ntrimMem(1) OK\n" +
            "summarize: Hello world test\nrelease() OK\n\nStatus: 0", text(R.id.tvStatus))
    }
}
