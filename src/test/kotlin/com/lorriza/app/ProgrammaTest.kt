/*
 * Checks the schedule section. Each test serves its own page from a local server, with the
 * programme in a JavaScript array. MainActivity must parse it, list the chosen day's entries by
 * start time, mark that day's button and reload on its timer. Today and the next two days come
 * from the device calendar, so the fixtures always fall on the day shown first.
 */
package com.lorriza.app

import android.graphics.Color
import android.os.Looper
import android.widget.Button
import com.sun.net.httpserver.HttpServer
import java.time.Duration
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Job 5: the programme schedule.
@RunWith(RobolectricTestRunner::class)
class ProgrammaTest {

    /**
     * Nullable because each test creates its own server; stop skips it when none was started.
     */
    private var studio: HttpServer? = null

    private val dagen = listOf("maandag", "dinsdag", "woensdag", "donderdag", "vrijdag", "zaterdag", "zondag")
    /**
     * Calendar numbers Sunday 1 and Monday 2, so (value + 5) % 7 maps Monday to index 0 and Sunday
     * to 6, matching the list's order.
     */
    private val vandaag = dagen[(Calendar.getInstance()[Calendar.DAY_OF_WEEK] + 5) % 7]
    private val morgen = dagen[(dagen.indexOf(vandaag) + 1) % 7]
    private val overmorgen = dagen[(dagen.indexOf(vandaag) + 2) % 7]

    @After
    fun stop() {
        studio?.stop(0)
    }

    @Test
    fun todayIsShownSortedAndADayCanBePicked() {
        // The uppercase day in the first entry checks that day matching ignores case. Listing the
        // 08:00 show after the 20:00 one checks the sort.
        val pagina = """
            <script>
            const programmaData = [
              {dag: "${vandaag.uppercase()}", start: "20:00", einde: "22:00", naam: "Avondshow", presentator: "Presentator: Sam", omschrijving: "Hits"},
              {dag: "$vandaag", start: "08:00", einde: "10:00", naam: "Ochtendshow", presentator: "", omschrijving: ""},
              {dag: "$vandaag", start: "12:00", einde: "13:00", naam: ""},
              {dag: "$morgen", start: "09:00", einde: "11:00", naam: "Koffieuur", presentator: "", omschrijving: ""}
            ];
            </script>
        """
        // Later loads, from the refresh, bring a changed programme
        var laden = 0
        // The counter lets the first load serve the page as is and every later load rename the
        // next day's show, so a reload is visible.
        studio = testStudio(mapOf("/programmaoverzicht.php" to { it ->
            laden++
            it.antwoord(200, if (laden == 1) pagina else pagina.replace("Koffieuur", "Middaguur"))
        }))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val scherm = activity.window.decorView
        fun knop(dag: String) = vind(scherm, Button::class.java, dag.replaceFirstChar { it.uppercase() })

        wachtTot { "Avondshow" in zichtbareTeksten(scherm) }
        val teksten = zichtbareTeksten(scherm)
        assertTrue(teksten.indexOf("Ochtendshow") < teksten.indexOf("Avondshow"))
        assertTrue("08:00 - 10:00" in teksten)
        assertTrue("Met presentator: Sam" in teksten)
        assertTrue("Koffieuur" !in teksten)
        // The picked day's button text is white and the other buttons' text is black.
        assertEquals(Color.WHITE, knop(vandaag).currentTextColor)
        assertEquals(Color.BLACK, knop(morgen).currentTextColor)

        knop(morgen).performClick()
        assertTrue("Koffieuur" in zichtbareTeksten(scherm))
        assertTrue("Avondshow" !in zichtbareTeksten(scherm))
        assertEquals(Color.WHITE, knop(morgen).currentTextColor)
        assertEquals(Color.BLACK, knop(vandaag).currentTextColor)

        // The refresh reloads the schedule and keeps the picked day
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        // The reload's answer comes from the server, so it is still waited for after the clock has
        // been advanced 30 s.
        wachtTot { "Middaguur" in zichtbareTeksten(scherm) }
        assertTrue("Middaguur" in zichtbareTeksten(scherm))
        assertEquals(Color.WHITE, knop(morgen).currentTextColor)

        knop(overmorgen).performClick()
        // A day without entries shows the empty-day text instead of cards.
        assertTrue("Voor deze dag is geen programma beschikbaar." in zichtbareTeksten(scherm))
    }

    @Test
    fun failedLoadShowsItsMessage() {
        // A 500 with an empty body must show the unavailable text.
        studio = testStudio(mapOf("/programmaoverzicht.php" to { it -> it.antwoord(500, "") }))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val melding = "Programmaoverzicht tijdelijk niet beschikbaar."
        wachtTot { melding in zichtbareTeksten(activity.window.decorView) }
        assertTrue(melding in zichtbareTeksten(activity.window.decorView))
    }
}
