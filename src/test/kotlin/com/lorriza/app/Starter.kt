/*
 * Native graphics at xxhdpi draw three pixels per dp, so the 360 dp width gives a bitmap 1080
 * pixels wide. The bitmap's height is whatever the scroll content measures.
 */
package com.lorriza.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.ScrollView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start, with Robolectric as Android's host: it does the host's part and no more. It sends the
 * app's https requests to the studio named by -Dstudio=host:port, starts MainActivity as the
 * launcher does, runs the main looper until the first loads have answered or failed, prints the
 * screen's texts top to bottom and writes the whole screen content to target/scherm.png.
 * Not a test: run it as the README says.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
class Starter {

    @Test
    fun start() {
        omleiden()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val scherm = activity.window.decorView

        // The schedule answers last: it shows cards or a message once its load is done.
        wachtTot {
            val teksten = zichtbareTeksten(scherm)
            // Something must lie between the last day button and CONTACT. With Zondag at 20 and
            // CONTACT at 21 the wait goes on; a card at 21 pushes CONTACT to 22 and ends it.
            teksten.indexOf("Zondag") < teksten.indexOf("CONTACT") - 1
        }
        val einde = System.currentTimeMillis() + 1000
        wachtTot { System.currentTimeMillis() > einde }

        zichtbareTeksten(scherm).forEach { println(it) }

        val scrollView = alleViews(scherm).filterIsInstance<ScrollView>().first()
        // The scroll view's only child holds the full content, so the image also covers what is
        // scrolled out of view.
        val inhoud = scrollView.getChildAt(0)
        val beeld = Bitmap.createBitmap(
            inhoud.width,
            inhoud.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(beeld)
        canvas.drawColor(Color.BLACK)
        inhoud.draw(canvas)
        // The target folder must already exist under the working directory; the output stream does
        // not create it.
        File("target/scherm.png").outputStream().use {
            beeld.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("Screen written to target/scherm.png (${inhoud.width} x ${inhoud.height})")
    }
}
