/*
 * Test helpers shared by every test class. testStudio starts an in-process HTTP server and points
 * the https redirect at its port. wachtTot alternates idling the main looper with short sleeps so
 * that answers from other threads can land. alleViews, zichtbareTeksten and vind walk the view
 * tree in layout order to read and find what the screen shows.
 */
package com.lorriza.app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import org.robolectric.Shadows.shadowOf

/**
 * The host's part of the network: the app's https addresses go to the studio named by the
 * system property "studio" (host:port) on this machine, over plain http.
 */
fun omleiden() {
    try {
        URL.setURLStreamHandlerFactory { protocol ->
            if (protocol != "https") {
                null
            } else {
                object : URLStreamHandler() {
                    /**
                     * Only the file part, the path plus any query, is kept, so the original host
                     * and port are dropped.
                     */
                    override fun openConnection(u: URL): URLConnection =
                        URL("http://" + System.getProperty("studio") + u.file).openConnection()
                }
            }
        }
    } catch (_: Error) {
        // Already set in this JVM; it reads the property at each connection.
    }
}

/** A studio server inside the test: each path answers through its own handler. */
fun testStudio(
    routes: Map<String, (HttpExchange) -> Unit>
): HttpServer {
    // Port 0 lets the system pick a free port, which is read back below for the property.
    val server = HttpServer.create(
        InetSocketAddress("127.0.0.1", 0),
        0
    )
    routes.forEach { (pad, handler) ->
        server.createContext(pad) {
            handler(it)
            // The route closes each exchange here, so handlers only write their answer.
            it.close()
        }
    }
    server.start()
    System.setProperty(
        "studio",
        "127.0.0.1:" + server.address.port
    )
    omleiden()
    return server
}

fun HttpExchange.antwoord(
    code: Int,
    tekst: String
) {
    val bytes = tekst.toByteArray()
    // The length is counted in bytes, not characters: the one-character byte order mark counts 3.
    // An empty text gives 0, which this server treats as a chunked body that ends when the route
    // closes the exchange.
    sendResponseHeaders(code, bytes.size.toLong())
    responseBody.write(bytes)
}

/** Runs the main looper until the app's threads have answered, or 10 s have passed. */
fun wachtTot(
    klaar: () -> Boolean
) {
    val einde = System.currentTimeMillis() + 10000
    while (System.currentTimeMillis() < einde) {
        shadowOf(Looper.getMainLooper()).idle()
        // On timeout the loop simply returns and leaves the caller's assertion to fail.
        if (klaar()) return
        Thread.sleep(20)
    }
}

/** All views under this one, in screen order. */
fun alleViews(
    view: View
): List<View> =
    listOf(view) +
            if (view is ViewGroup) {
                (0 until view.childCount).flatMap { alleViews(view.getChildAt(it)) }
            } else {
                emptyList()
            }

/** The visible texts, top to bottom. */
fun zichtbareTeksten(
    view: View
): List<String> =
    alleViews(view)
        .filterIsInstance<TextView>()
        .filter { it.isShown && it.text.isNotEmpty() }
        .map { it.text.toString() }

fun <T : View> vind(
    view: View,
    soort: Class<T>,
    tekst: String
): T =
    alleViews(view)
        .filterIsInstance(soort)
        .first { it is TextView && it.text.toString() == tekst }
