/*
 * Follows one play and stop cycle. The activity's button only sends intents, which Robolectric
 * records instead of starting the service. The test therefore builds RadioService itself and
 * delivers each recorded intent by hand. It checks the button labels, that a repeated PLAY keeps
 * the player, that the prepared player plays the stream, and that STOP releases everything.
 */
package com.lorriza.app

import android.app.Service
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

// Job 2: play and stop the radio through MainActivity's button and RadioService.
@RunWith(RobolectricTestRunner::class)
class RadioTest {

    private val stream = "https://hq2.stationhq.io:7065/stream"

    @Test
    fun playStartsTheStreamInTheForegroundAndStopReleasesIt() {
        // The host's audio device: Robolectric's player knows the stream.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource(stream),
            ShadowMediaPlayer.MediaInfo(3600000, 0)
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val app = shadowOf(activity.application)
        val knop = vind(activity.window.decorView, Button::class.java, "▶  PLAY RADIO")

        knop.performClick()
        val play = app.nextStartedService
        assertEquals("com.lorriza.app.PLAY", play.action)
        assertEquals("■  STOP RADIO", knop.text.toString())

        val service = Robolectric.buildService(RadioService::class.java, play).create().startCommand(0, 1).get()
        // A second PLAY keeps the same player.
        val speler = service.speler!!
        service.onStartCommand(play, 0, 2)
        // Preparation is asynchronous; idling the looper runs the prepared listener that starts
        // playback.
        wachtTot { speler.isPlaying }
        assertTrue(speler === service.speler)
        assertTrue(speler.isPlaying)
        assertEquals(DataSource.toDataSource(stream), shadowOf(speler).dataSource)
        assertNotNull(shadowOf(service).lastForegroundNotification)

        knop.performClick()
        val stop = app.nextStartedService
        assertEquals("com.lorriza.app.STOP", stop.action)
        assertEquals("▶  PLAY RADIO", knop.text.toString())

        service.onStartCommand(stop, 0, 3)
        // END is the shadow player's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(speler).state)
        assertNull(service.speler)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(shadowOf(service).isForegroundStopped)
    }
}
