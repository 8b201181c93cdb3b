/*
 * Drives MainActivity's DJ card and song-request form against a local HTTP server that is started
 * before each test and stopped after it. The one handler on "/" answers every path, because server
 * contexts match by prefix. POSTs are recorded in `verzoeken` and thanked, and every other request
 * gets the live status JSON. `gevraagd` collects every requested URI, so the tests can see the
 * photo fetch. The first test also pushes statuses through the WebView's "Android" JavaScript
 * interface, without the server.
 */
package com.lorriza.app

import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import com.sun.net.httpserver.HttpServer
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Jobs 3 and 4: the DJ card from the studio's status, and a song request.
@RunWith(RobolectricTestRunner::class)
class DJTest {

    private lateinit var studio: HttpServer
    /**
     * Both lists are written on the server's handler thread and read on the test thread, hence
     * copy-on-write lists.
     */
    private val gevraagd = CopyOnWriteArrayList<String>()
    private val verzoeken = CopyOnWriteArrayList<String>()

    private val live =
        """{"isDJLive": true, "title": "Sam", "show": "Avondshow", "photo": "https://images.example/dj-sam.png", "verzoekjesToestaan": true}"""

    @Before
    fun start() {
        studio = testStudio(
            mapOf(
                "/" to { it ->
                    gevraagd.add(it.requestURI.toString())
                    if (it.requestMethod == "POST") {
                        verzoeken.add(it.requestBody.readBytes().decodeToString())
                        it.antwoord(200, "Bedankt voor je verzoek")
                    } else {
                        // The leading byte order mark makes the test require status parsing that
                        // tolerates it.
                        it.antwoord(200, "\uFEFF" + live)
                    }
                }
            )
        )
    }

    @After
    fun stop() {
        studio.stop(0)
    }

    @Test
    fun statusFillsTheCardFromBothRoutes() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val scherm = activity.window.decorView

        wachtTot { "DJ: Sam" in zichtbareTeksten(scherm) }
        val teksten = zichtbareTeksten(scherm)
        assertTrue("● NU LIVE" in teksten)
        assertTrue("Avondshow" in teksten)
        assertTrue("📻 DOE EEN VERZOEKJE" in teksten)
        // The redirect keeps only the URL's file part, so the photo named in the status arrives
        // here as just its path.
        wachtTot { "/dj-sam.png" in gevraagd }
        assertTrue("/dj-sam.png" in gevraagd)

        // The WebView's "Android" interface: live needs a title, so this is off air.
        val webView = alleViews(scherm).filterIsInstance<WebView>().single()
        val android = shadowOf(webView).getJavascriptInterface("Android") as MainActivity.StatusInterface
        android.status("""{"isDJLive": true, "title": ""}""")
        // The fallback name comes from the app, since this JSON names no DJ.
        wachtTot { "DJ: Marco" in zichtbareTeksten(scherm) }
        val uit = zichtbareTeksten(scherm)
        assertTrue("24/7 muziek" in uit)
        assertFalse("● NU LIVE" in uit)
        assertFalse("📻 DOE EEN VERZOEKJE" in uit)

        // "DJ:" already in the title is not doubled; requests not allowed hide the form.
        android.status("""{"isDJLive": true, "title": "dj: Kim", "verzoekjesToestaan": false}""")
        assertTrue("dj: Kim" in zichtbareTeksten(scherm))
        assertFalse("📻 DOE EEN VERZOEKJE" in zichtbareTeksten(scherm))
    }

    /** Starts the app and waits for the request form of the live status: the screen and its fields. */
    private fun openFormulier(): Pair<View, List<EditText>> {
        val scherm = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView
        // The form only shows for a live status that allows requests, so this waits for the
        // server's first answer.
        wachtTot { "📻 DOE EEN VERZOEKJE" in zichtbareTeksten(scherm) }
        return Pair(scherm, alleViews(scherm).filterIsInstance<EditText>())
    }

    @Test
    fun requestNeedsNameAndSongThenReachesTheStudio() {
        val (scherm, velden) = openFormulier()
        val versturen = vind(scherm, Button::class.java, "Stuur verzoek naar de studio")

        // Validation runs in order: an empty name is reported first and nothing is sent.
        versturen.performClick()
        assertEquals("Vul je naam in", velden[0].error.toString())

        velden[0].setText("Anna")
        versturen.performClick()
        // The field at index 1 is still empty here, so only name and request are required.
        assertEquals("Vul je verzoek in", velden[2].error.toString())
        assertTrue(verzoeken.isEmpty())

        velden[1].setText("anna@example.org")
        velden[2].setText("Abba - Waterloo")
        velden[3].setText("Oma & opa")
        velden[4].setText("Groetjes")
        versturen.performClick()

        val bedankt = "Bedankt! Je verzoek is naar de studio gestuurd. 📻"
        wachtTot { bedankt in zichtbareTeksten(scherm) }
        assertTrue(bedankt in zichtbareTeksten(scherm))
        // Traced form encoding: the at sign becomes %40, spaces become +, and the ampersand in the
        // fourth field becomes %26 so that it cannot split the pair.
        assertEquals(
            listOf("naam=Anna&email=anna%40example.org&verzoek=Abba+-+Waterloo&voor_wie=Oma+%26+opa&bericht=Groetjes"),
            verzoeken
        )
    }

    @Test
    fun failedRequestShowsTheFailureText() {
        val (scherm, velden) = openFormulier()
        velden[0].setText("Anna")
        velden[2].setText("Abba - Waterloo")
        // The status was already fetched by openFormulier, so stopping the server now makes only
        // the POST fail.
        studio.stop(0)

        vind(scherm, Button::class.java, "Stuur verzoek naar de studio").performClick()

        val fout = "Het verzoek kon helaas niet worden verstuurd. Probeer het later opnieuw."
        wachtTot { fout in zichtbareTeksten(scherm) }
        assertTrue(fout in zichtbareTeksten(scherm))
    }
}
