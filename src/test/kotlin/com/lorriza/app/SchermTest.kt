/*
 * Checks the home screen's fixed content, the CONTACT mail intent, and that destroying the
 * activity leaves nothing on the main looper. Each test runs against a local server with no
 * routes, which answers every request with 404. The DJ card therefore keeps its off-air defaults
 * and the schedule load fails.
 */
package com.lorriza.app

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.ImageView
import com.sun.net.httpserver.HttpServer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Jobs 1, 6 and 7: the home screen, CONTACT and leaving the screen.
@RunWith(RobolectricTestRunner::class)
class SchermTest {

    private lateinit var studio: HttpServer

    @Before
    fun start() {
        studio = testStudio(emptyMap())
    }

    @After
    fun stop() {
        studio.stop(0)
    }

    @Test
    fun homeScreenShowsItsPartsAndBothLogos() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val scherm = activity.window.decorView

        val teksten = zichtbareTeksten(scherm)
        listOf(
            "RETRO VIBES RADIO",
            "● LIVE",
            "Your music, your memories",
            "▶  PLAY RADIO",
            "DJ: Marco",
            "24/7 muziek",
            "PROGRAMMAOVERZICHT",
            "CONTACT",
            "© Retro Vibes Radio 2026"
        ).forEach { assertTrue(it, it in teksten) }

        val logos = alleViews(scherm)
            .filterIsInstance<ImageView>()
            .filter { it.drawable != null && shadowOf(it.drawable).createdFromResId == R.drawable.retro_vibes_logo }
        // Exactly two ImageViews must show the logo resource; views with a null drawable are
        // skipped before the shadow is asked.
        assertEquals(2, logos.size)

        // Every day label ends in "dag", so this picks out the seven day buttons and checks their
        // order.
        val dagKnoppen = alleViews(scherm)
            .filterIsInstance<Button>()
            .map { it.text.toString() }
            .filter { it.endsWith("dag") }
        assertEquals(
            listOf("Maandag", "Dinsdag", "Woensdag", "Donderdag", "Vrijdag", "Zaterdag", "Zondag"),
            dagKnoppen
        )
    }

    @Test
    fun contactOpensMailWithSubject() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        vind(activity.window.decorView, Button::class.java, "CONTACT").performClick()

        // Robolectric records the started activity instead of opening a mail app.
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:contact@radiostation.example", mail.dataString)
        assertEquals("Contact via Retro Vibes Radio", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun destroyLeavesNoRefreshPending() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The schedule's load is the one that posts back when it fails; let it answer first.
        wachtTot { "Programmaoverzicht tijdelijk niet beschikbaar." in zichtbareTeksten(controller.get().window.decorView) }
        // A non-zero time means a task, such as the refresh, is already waiting on the main
        // looper.
        assertNotEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)

        controller.pause().stop().destroy()
        // A refresh still pending would run here and post itself again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))

        // Duration.ZERO means the queue is empty, so this passes only if destroy removed the
        // refresh instead of letting it post itself again.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }
}
