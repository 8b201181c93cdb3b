/*
 * A radio app's single screen, built entirely in code. It shows station branding, a play/stop
 * button that drives a separate playback service, a DJ card, a song-request form, a weekly
 * schedule, a contact button and a footer. The DJ card has two feeds. One is a direct HTTP GET on
 * a worker thread. The other is a one-time JavaScript fetch from a hidden WebView. Both end in
 * verwerkDJStatus on the UI thread, which also shows or hides the request form. The schedule is
 * scraped from a web page into programmaLijst and drawn one day at a time by toonDag, with
 * dagKeuze deciding which day survives a reload. maakScherm must run before any loader, because
 * the loaders write into lateinit views. A main-thread Handler reruns both loaders 30 seconds
 * after start and then every 15 seconds until onDestroy cancels it.
 */
package com.lorriza.app

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.app.Activity
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Calendar
import java.util.Locale
import org.json.JSONObject

class MainActivity : Activity() {

    /**
     * Stream address handed to RadioService as an extra in startRadio; the activity does not open
     * it itself.
     */
    private val streamUrl = "https://hq2.stationhq.io:7065/stream"
    /**
     * Status endpoint used by both the direct GET and the WebView fetch; verwerkDJStatus reads the
     * keys isDJLive, title, show, photo and verzoekjesToestaan from its JSON reply.
     */
    private val djStatusUrl =
        "https://dj-studio.example/live-dj-retro-met-json-website-dj.php?status=1"
    /**
     * Same script without the status query; the request form is POSTed here as form-encoded
     * fields.
     */
    private val verzoekUrl =
        "https://dj-studio.example/live-dj-retro-met-json-website-dj.php"
    /**
     * HTML page whose inline script holds the programmaData array that parseProgrammaData scrapes.
     */
    private val programmaUrl =
        "https://dj-studio.example/programmaoverzicht.php"

    /**
     * Default photo, loaded once while the screen is built and again on every status reply that
     * says no DJ is live.
     */
    private val pedroFotoUrl =
        "https://images.example/dj-foto.png"

    /**
     * Reflects only the last command this activity sent to the service; it starts false for each
     * new activity instance and is not read back from the service.
     */
    private var isPlaying = false
    /**
     * Bound to the main looper, so vernieuwRunnable runs on the UI thread; it only starts worker
     * threads, so a slow network does not block it.
     */
    private val vernieuwHandler = Handler(Looper.getMainLooper())

    /**
     * Created by maakStatusWebView and released in onDestroy; it is the only object that runs the
     * JavaScript status fetch.
     */
    private lateinit var statusWebView: WebView
    /**
     * Kept so zorgDatVeldZichtbaar can scroll the whole page when a form field gains focus.
     */
    private lateinit var hoofdScrollView: ScrollView

    /**
     * These lateinit views are assigned in maakScherm; touching them before it runs throws
     * UninitializedPropertyAccessException, which is why onCreate builds the screen before
     * starting any load.
     */
    private lateinit var djPhoto: ImageView
    private lateinit var djNameText: TextView
    private lateinit var showText: TextView
    private lateinit var nuLiveText: TextView
    /**
     * Starts GONE; only verwerkDJStatus makes it visible, and only when a DJ is live and requests
     * are allowed.
     */
    private lateinit var verzoekContainer: LinearLayout
    /**
     * Holds three horizontal rows of day buttons, so selecteerDagKnop has to walk two levels of
     * children to reach each button.
     */
    private lateinit var dagTabsContainer: LinearLayout
    /**
     * Emptied and refilled on every toonDag call and on a failed schedule load.
     */
    private lateinit var programmaContainer: LinearLayout

    /**
     * Written and read only inside runOnUiThread blocks and click handlers, so the list is touched
     * from the UI thread alone.
     */
    private var programmaLijst = mutableListOf<Programma>()

    // The day the user picked; until then each load shows today
    private var dagKeuze: String? = null

    /**
     * Lowercase day names, Monday first. These exact strings serve as button labels after
     * capitalisation and as the keys compared with Programma.dag and huidigeDag, so all three must
     * use the same spelling.
     */
    private val dagen = listOf(
        "maandag",
        "dinsdag",
        "woensdag",
        "donderdag",
        "vrijdag",
        "zaterdag",
        "zondag"
    )

    /**
     * One schedule entry as scraped from the page; dag is stored lowercased, and start and einde
     * stay as text such as "09:30", converted by tijdAlsMinuten only for sorting.
     */
    data class Programma(
        val dag: String,
        val start: String,
        val einde: String,
        val naam: String,
        val presentator: String,
        val omschrijving: String
    )

    /**
     * Reposts itself at the end of each run, forming a chain that only removeCallbacks in
     * onDestroy breaks; both loads start their own threads, so the next post is not delayed by the
     * network.
     */
    private val vernieuwRunnable = object : Runnable {
        override fun run() {
            laadDJGegevens()
            // A successful schedule load keeps the day the user picked.
            laadProgramma()
            // Example: the first run at 30 s reposts for 45 s, then 60 s, and so on, one cycle
            // every 15 s.
            vernieuwHandler.postDelayed(this, 15000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the visible frame that
        // zorgDatVeldZichtbaar measures excludes the keyboard.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )

        window.navigationBarColor = Color.BLACK
        window.statusBarColor = Color.rgb(30, 40, 55)

        // maakScherm ends with setContentView, and maakStatusWebView then uses addContentView,
        // which needs existing content; swapping these calls would break that order.
        maakScherm()
        maakStatusWebView()

        // Immediate first loads; without them the card and schedule would show only defaults until
        // the first refresh at 30 s.
        laadDJGegevens()
        laadProgramma()

        // The first periodic refresh comes 30 s after start; vernieuwRunnable then takes over with
        // its own 15 s repost.
        vernieuwHandler.postDelayed(vernieuwRunnable, 30000)
    }

    private fun maakScherm() {

        // Builds the whole view tree top to bottom; the order of addView calls on hoofdLayout is
        // the on-screen order.
        val scrollView = ScrollView(this)
        hoofdScrollView = scrollView
        scrollView.setBackgroundColor(Color.BLACK)

        val hoofdLayout = LinearLayout(this)
        hoofdLayout.orientation = LinearLayout.VERTICAL
        hoofdLayout.gravity = Gravity.CENTER_HORIZONTAL
        // A bottom padding of 80 is only the starting value; the insets listener below replaces it
        // with the navigation bar height plus 80.
        hoofdLayout.setPadding(0, 60, 0, 80)

        scrollView.addView(hoofdLayout)

        // Keep the content clear of the navigation bar
        scrollView.setOnApplyWindowInsetsListener { _, insets ->
            val navBarHoogte = insets.getInsets(
                WindowInsets.Type.navigationBars()
            ).bottom

            // Example: a navigation bar 126 px tall gives a bottom padding of 206 px, while the
            // top stays at the 60 px set earlier.
            hoofdLayout.setPadding(
                0,
                60,
                0,
                navBarHoogte + 80
            )

            // Returning the insets unchanged leaves them available to any other listener.
            insets
        }

        // Posting defers the request until the ScrollView is attached, so the listener runs at
        // least once with real insets.
        scrollView.post {
            scrollView.requestApplyInsets()
        }

        val titel = TextView(this)
        titel.text = "RETRO VIBES RADIO"
        titel.setTextColor(Color.WHITE)
        titel.textSize = 28f
        titel.setTypeface(null, Typeface.BOLD)
        titel.gravity = Gravity.CENTER
        hoofdLayout.addView(
            titel,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        val logo = ImageView(this)
        logo.setImageResource(R.drawable.retro_vibes_logo)
        logo.adjustViewBounds = true
        logo.scaleType = ImageView.ScaleType.FIT_CENTER

        // Sizes are raw pixels, not dp; adjustViewBounds with FIT_CENTER keeps the logo's aspect
        // ratio inside this 1200×600 box.
        val logoParams = LinearLayout.LayoutParams(
            1200,
            600
        )
        logoParams.gravity = Gravity.CENTER
        logoParams.topMargin = 5
        logoParams.bottomMargin = 5

        hoofdLayout.addView(logo, logoParams)

        // Static label that stays visible at all times, unlike nuLiveText in the DJ card, which
        // follows the status.
        val liveText = TextView(this)
        liveText.text = "● LIVE"
        liveText.setTextColor(Color.RED)
        liveText.textSize = 21f
        liveText.setTypeface(null, Typeface.BOLD)
        liveText.gravity = Gravity.CENTER
        hoofdLayout.addView(
            liveText,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        val slogan = TextView(this)
        slogan.text = "Your music, your memories"
        slogan.setTextColor(Color.WHITE)
        slogan.textSize = 18f
        slogan.gravity = Gravity.CENTER

        val sloganParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        sloganParams.bottomMargin = 20

        hoofdLayout.addView(slogan, sloganParams)

        val playButton = Button(this)
        playButton.text = "▶  PLAY RADIO"
        playButton.textSize = 23f
        playButton.setTextColor(Color.BLACK)
        playButton.setTypeface(null, Typeface.BOLD)
        playButton.isAllCaps = false

        val playBg = GradientDrawable()
        playBg.setColor(Color.rgb(220, 178, 40))
        playBg.cornerRadius = 100f
        playButton.background = playBg

        val playParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            160
        )
        playParams.leftMargin = 15
        playParams.rightMargin = 15
        playParams.bottomMargin = 25

        hoofdLayout.addView(playButton, playParams)

        // isPlaying is read before startRadio or stopRadio flips it, so the label shows the action
        // the next tap will perform.
        playButton.setOnClickListener {
            if (!isPlaying) {
                startRadio()
                playButton.text = "■  STOP RADIO"
            } else {
                stopRadio()
                playButton.text = "▶  PLAY RADIO"
            }
        }

        // Rounded card holding, in order, nuLiveText, djPhoto, djNameText and showText, all
        // updated by verwerkDJStatus.
        val djCard = LinearLayout(this)
        djCard.orientation = LinearLayout.VERTICAL
        djCard.gravity = Gravity.CENTER_HORIZONTAL
        djCard.setPadding(20, 15, 20, 20)

        val djCardBg = GradientDrawable()
        djCardBg.setColor(Color.rgb(250, 194, 35))
        djCardBg.cornerRadius = 35f
        djCard.background = djCardBg

        val djCardParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        djCardParams.leftMargin = 15
        djCardParams.rightMargin = 15
        djCardParams.bottomMargin = 30

        // Hidden at the end of maakScherm and shown only while the status says a DJ is live.
        nuLiveText = TextView(this)
        nuLiveText.text = "● NU LIVE"
        nuLiveText.setTextColor(Color.RED)
        nuLiveText.textSize = 24f
        nuLiveText.setTypeface(null, Typeface.BOLD)
        nuLiveText.gravity = Gravity.CENTER

        djCard.addView(
            nuLiveText,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        djPhoto = ImageView(this)
        djPhoto.scaleType = ImageView.ScaleType.FIT_CENTER
        djPhoto.adjustViewBounds = true

        // Fixed 560×400 pixel box; remote photos of any size are fitted inside it by FIT_CENTER.
        val djPhotoParams = LinearLayout.LayoutParams(
            560,
            400
        )
        djPhotoParams.gravity = Gravity.CENTER
        djPhotoParams.topMargin = 25
        djPhotoParams.bottomMargin = 15

        val photoBg = GradientDrawable()
        photoBg.cornerRadius = 25f
        photoBg.setColor(Color.BLACK)

        djPhoto.background = photoBg
        // clipToOutline takes effect only with the outline provider set next; its 25f radius
        // matches photoBg, so image and background share the same corners.
        djPhoto.clipToOutline = true
        // Clip the photo to rounded corners
        djPhoto.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Built from the view's current size at each outline request, so the rounding
                // follows layout changes.
                outline.setRoundRect(0, 0, view.width, view.height, 25f)
            }
        }

        djCard.addView(djPhoto, djPhotoParams)

        djNameText = TextView(this)
        // Placeholder text; it is set to the same default again a few steps below, together with
        // the other not-live values.
        djNameText.text = "DJ: Marco"
        djNameText.setTextColor(Color.BLACK)
        djNameText.textSize = 26f
        djNameText.setTypeface(null, Typeface.BOLD)
        djNameText.gravity = Gravity.CENTER

        djCard.addView(
            djNameText,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        showText = TextView(this)
        showText.text = "24/7 muziek"
        showText.setTextColor(Color.BLACK)
        showText.textSize = 22f
        showText.gravity = Gravity.CENTER

        djCard.addView(
            showText,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        hoofdLayout.addView(djCard, djCardParams)

        // Empty shell for the request form; maakVerzoekKaart fills it and verwerkDJStatus toggles
        // its visibility.
        verzoekContainer = LinearLayout(this)
        verzoekContainer.orientation = LinearLayout.VERTICAL
        verzoekContainer.setPadding(25, 25, 25, 25)
        verzoekContainer.visibility = View.GONE

        val formBg = GradientDrawable()
        formBg.setColor(Color.rgb(229, 173, 55))
        formBg.cornerRadius = 30f
        verzoekContainer.background = formBg

        val formParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        formParams.leftMargin = 15
        formParams.rightMargin = 15
        formParams.bottomMargin = 20

        hoofdLayout.addView(verzoekContainer, formParams)

        // Must come after verzoekContainer is assigned, because maakVerzoekKaart clears and fills
        // that container.
        maakVerzoekKaart()

        // These are the same values the not-live branch of verwerkDJStatus sets, so the card looks
        // the same before the first status reply as when no DJ is on air.
        nuLiveText.visibility = View.GONE
        djNameText.text = "DJ: Marco"
        showText.text = "24/7 muziek"
        // Starts a background download; djPhoto is already assigned, so the later UI-thread update
        // has a target.
        laadFoto(pedroFotoUrl)

        val infoLayout = LinearLayout(this)
        infoLayout.orientation = LinearLayout.VERTICAL
        infoLayout.setPadding(30, 25, 30, 25)

        val infoBg = GradientDrawable()
        infoBg.setColor(Color.rgb(35, 24, 20))
        infoBg.cornerRadius = 25f
        infoLayout.background = infoBg

        val infoParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        infoParams.leftMargin = 25
        infoParams.rightMargin = 25
        infoParams.bottomMargin = 30

        val infoTitel = TextView(this)
        infoTitel.text = "Retro Vibes Radio"
        infoTitel.setTextColor(Color.RED)
        infoTitel.textSize = 28f
        infoTitel.setTypeface(null, Typeface.BOLD)
        infoLayout.addView(infoTitel)

        val infoSubtitel = TextView(this)
        infoSubtitel.text = "Hier is waar de muziek het verhaal vertelt"
        infoSubtitel.setTextColor(Color.WHITE)
        infoSubtitel.textSize = 25f
        infoSubtitel.setTypeface(null, Typeface.BOLD)

        val subtitelParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        subtitelParams.topMargin = 15
        subtitelParams.bottomMargin = 25

        infoLayout.addView(infoSubtitel, subtitelParams)

        val infoTekst1 = TextView(this)
        infoTekst1.text = "Retro Vibes Radio – de lekkerste muzikale reis door de tijd!"
        infoTekst1.setTextColor(Color.WHITE)
        infoTekst1.textSize = 16f
        infoLayout.addView(infoTekst1)

        val infoTekst2 = TextView(this)
        infoTekst2.text =
            "Wij draaien voornamelijk de mooiste en bekendste hits uit de jaren 60, 70 en 80, maar ook de beste hits van vandaag komen voorbij. Van tijdloze klassiekers tot moderne toppers: bij Retro Vibes Radio hoor je muziek voor jong en oud."
        infoTekst2.setTextColor(Color.WHITE)
        infoTekst2.textSize = 16f

        val tekst2Params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        tekst2Params.topMargin = 20

        infoLayout.addView(infoTekst2, tekst2Params)

        val infoTekst3 = TextView(this)
        infoTekst3.text =
            "In onze studio, ver weg van kille algoritmes, draait alles om de kraakverse sound. Hier selecteren we met zorg de muziekschatten die de gouden decennia van muziek tot leven brengen."
        infoTekst3.setTextColor(Color.WHITE)
        infoTekst3.textSize = 16f

        val tekst3Params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        tekst3Params.topMargin = 20

        infoLayout.addView(infoTekst3, tekst3Params)

        hoofdLayout.addView(infoLayout, infoParams)

        val programmaTitel = TextView(this)
        programmaTitel.text = "PROGRAMMAOVERZICHT"
        programmaTitel.setTextColor(Color.rgb(220, 178, 40))
        programmaTitel.textSize = 27f
        programmaTitel.setTypeface(null, Typeface.BOLD)
        programmaTitel.gravity = Gravity.CENTER

        val programmaTitelParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        programmaTitelParams.bottomMargin = 15

        hoofdLayout.addView(programmaTitel, programmaTitelParams)

        // Vertical holder for three horizontal rows of day buttons, filled by the loop below.
        dagTabsContainer = LinearLayout(this)
        dagTabsContainer.orientation = LinearLayout.VERTICAL
        dagTabsContainer.gravity = Gravity.CENTER_HORIZONTAL

        val dagContainerParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dagContainerParams.leftMargin = 8
        dagContainerParams.rightMargin = 8
        dagContainerParams.bottomMargin = 15

        hoofdLayout.addView(dagTabsContainer, dagContainerParams)

        val rijBovenste = LinearLayout(this)
        rijBovenste.orientation = LinearLayout.HORIZONTAL
        rijBovenste.gravity = Gravity.CENTER

        val rijMiddelste = LinearLayout(this)
        rijMiddelste.orientation = LinearLayout.HORIZONTAL
        rijMiddelste.gravity = Gravity.CENTER

        val rijOnderste = LinearLayout(this)
        rijOnderste.orientation = LinearLayout.HORIZONTAL
        rijOnderste.gravity = Gravity.CENTER

        dagen.forEachIndexed { index, dag ->
            val knop = Button(this)

            // Example: "maandag" becomes "Maandag"; selecteerDagKnop lowercases the label again,
            // so the label still matches the day key.
            val leesbareDagNaam = if (dag.isNotEmpty()) {
                dag[0].uppercase() + dag.substring(1)
            } else {
                dag
            }

            knop.text = leesbareDagNaam
            knop.textSize = 15f
            knop.setTextColor(Color.BLACK)
            knop.setTypeface(null, Typeface.BOLD)
            knop.isAllCaps = false
            knop.includeFontPadding = true
            // Both the TextView and the View minimum height are cleared, so the fixed 105 px
            // height from knopParams applies without a platform minimum raising it.
            knop.minHeight = 0
            knop.minimumHeight = 0
            knop.setPadding(3, 0, 3, 0)

            // Every button starts in the unselected look; laadProgramma highlights one once the
            // schedule arrives.
            zetDagKnopNormaal(knop)

            // Width 0 with weight 1 splits each row evenly: a third of the width per button in the
            // top row, half in the other two.
            val knopParams = LinearLayout.LayoutParams(
                0,
                105,
                1f
            )
            knopParams.setMargins(5, 5, 5, 5)

            // Stores the choice first, so later reloads keep this day; toonDag then redraws from
            // the cached programmaLijst without any network call.
            knop.setOnClickListener {
                dagKeuze = dag
                toonDag(dag)
                selecteerDagKnop(dag)
            }

            // Three days in the first row, two in the second, the rest in the third
            when {
                // Index 0–2 is maandag to woensdag, 3–4 is donderdag and vrijdag, and 5–6 is
                // zaterdag and zondag.
                index < 3 -> rijBovenste.addView(knop, knopParams)
                index < 5 -> rijMiddelste.addView(knop, knopParams)
                else -> rijOnderste.addView(knop, knopParams)
            }
        }

        dagTabsContainer.addView(
            rijBovenste,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        dagTabsContainer.addView(
            rijMiddelste,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        dagTabsContainer.addView(
            rijOnderste,
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        // Target of toonDag and of the error text in laadProgramma; both clear it before adding
        // views.
        programmaContainer = LinearLayout(this)
        programmaContainer.orientation = LinearLayout.VERTICAL
        programmaContainer.setPadding(15, 5, 15, 10)

        val programmaParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        programmaParams.leftMargin = 10
        programmaParams.rightMargin = 10

        hoofdLayout.addView(programmaContainer, programmaParams)

        val contactButton = Button(this)
        contactButton.text = "CONTACT"
        contactButton.textSize = 21f
        contactButton.setTextColor(Color.BLACK)
        contactButton.setTypeface(null, Typeface.BOLD)
        contactButton.isAllCaps = false

        val contactBg = GradientDrawable()
        contactBg.setColor(Color.rgb(220, 178, 40))
        contactBg.cornerRadius = 80f
        contactButton.background = contactBg

        val contactParams = LinearLayout.LayoutParams(
            500,
            150
        )
        contactParams.gravity = Gravity.CENTER
        contactParams.topMargin = 20
        contactParams.bottomMargin = 10

        hoofdLayout.addView(contactButton, contactParams)

        contactButton.setOnClickListener {
            // startActivity throws ActivityNotFoundException when no app handles the intent; the
            // empty catch turns that into a tap that does nothing.
            try {
                // ACTION_SENDTO with a mailto: URI limits the choice to email apps and fills in
                // the recipient and subject.
                val emailIntent = Intent(Intent.ACTION_SENDTO)
                emailIntent.data = Uri.parse("mailto:contact@radiostation.example")
                emailIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "Contact via Retro Vibes Radio"
                )
                startActivity(emailIntent)
            } catch (_: Exception) {
            }
        }

        val footer = LinearLayout(this)
        footer.orientation = LinearLayout.VERTICAL
        footer.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        footer.setPadding(20, 20, 20, 50)

        // Fixed height of 1000 px regardless of how much its children need.
        val footerParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            1000
        )

        val footerLogo = ImageView(this)
        footerLogo.setImageResource(R.drawable.retro_vibes_logo)
        footerLogo.adjustViewBounds = true
        footerLogo.scaleType = ImageView.ScaleType.FIT_CENTER

        val footerLogoParams = LinearLayout.LayoutParams(
            400,
            220
        )
        footerLogoParams.gravity = Gravity.CENTER

        footer.addView(footerLogo, footerLogoParams)

        val footerTitel = TextView(this)
        footerTitel.text = "RETRO VIBES RADIO"
        footerTitel.setTextColor(Color.WHITE)
        footerTitel.textSize = 26f
        footerTitel.setTypeface(null, Typeface.BOLD)
        footerTitel.gravity = Gravity.CENTER
        footer.addView(footerTitel)

        val footerSlogan = TextView(this)
        footerSlogan.text = "Your music, your memories"
        footerSlogan.setTextColor(Color.rgb(220, 178, 40))
        footerSlogan.textSize = 20f
        footerSlogan.gravity = Gravity.CENTER
        footer.addView(footerSlogan)

        val footerBedankt = TextView(this)
        footerBedankt.text = "❤️ Bedankt voor het luisteren!"
        footerBedankt.setTextColor(Color.WHITE)
        footerBedankt.textSize = 19f
        footerBedankt.gravity = Gravity.CENTER

        val bedanktParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        bedanktParams.topMargin = 35

        footer.addView(footerBedankt, bedanktParams)

        val footerCopyright = TextView(this)
        footerCopyright.text = "© Retro Vibes Radio 2026"
        footerCopyright.setTextColor(Color.WHITE)
        footerCopyright.textSize = 17f
        footerCopyright.gravity = Gravity.CENTER

        val copyrightParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        copyrightParams.topMargin = 15

        footer.addView(footerCopyright, copyrightParams)

        val footerWebsite = TextView(this)
        footerWebsite.text = "www.radiostation.example"
        footerWebsite.setTextColor(Color.LTGRAY)
        footerWebsite.textSize = 17f
        footerWebsite.gravity = Gravity.CENTER

        val websiteParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        websiteParams.topMargin = 15

        footer.addView(footerWebsite, websiteParams)

        hoofdLayout.addView(footer, footerParams)

        // Installs the tree as the content view; maakStatusWebView, called next, adds its WebView
        // on top with addContentView.
        setContentView(scrollView)
    }

    // Invisible 1x1 WebView used to fetch the DJ status through JavaScript
    private fun maakStatusWebView() {
        // The WebView loads an empty page. Its finish event starts haalDJStatusViaFetch, and the
        // result returns through the "Android" bridge. That happens once per page load, because
        // the refresh runnable uses only laadDJGegevens.
        statusWebView = WebView(this)

        // JavaScript is needed both for evaluateJavascript and for calls into the bridge; images
        // are off because the page shows nothing.
        statusWebView.settings.javaScriptEnabled = true
        statusWebView.settings.domStorageEnabled = true
        statusWebView.settings.loadsImagesAutomatically = false

        // The name "Android" must match the object the injected script calls, Android.status.
        statusWebView.addJavascriptInterface(
            StatusInterface(),
            "Android"
        )

        // onPageFinished for the blank page is the only trigger of the JavaScript fetch.
        statusWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(
                view: WebView?,
                url: String?
            ) {
                super.onPageFinished(view, url)
                haalDJStatusViaFetch()
            }
        }

        // A 1×1 pixel view added over the content, so the WebView sits in the window without
        // taking visible space.
        val webParams = FrameLayout.LayoutParams(1, 1)
        addContentView(statusWebView, webParams)

        // The empty document exists only to give the script a page to run in.
        val html = "<html><body></body></html>"

        statusWebView.loadDataWithBaseURL(
            null,
            html,
            "text/html",
            "UTF-8",
            null
        )
    }

    /**
     * Injects a fetch with cache "no-store" so each call reaches the server; success passes the
     * body text to Android.status, and failure passes an empty string, which status discards.
     */
    private fun haalDJStatusViaFetch() {
        try {
            val js = """
                fetch('$djStatusUrl', {
                    cache: 'no-store'
                })
                .then(response => response.text())
                .then(tekst => Android.status(tekst))
                .catch(error => Android.status(''))
                """.trimIndent()

            // Called from onPageFinished, which runs on the UI thread where evaluateJavascript
            // must be called; no result callback is needed because the answer arrives later
            // through the bridge.
            statusWebView.evaluateJavascript(js, null)
        } catch (_: Exception) {
        }
    }

    /**
     * An inner class, so it can call runOnUiThread and verwerkDJStatus on the activity.
     */
    inner class StatusInterface {

        @JavascriptInterface
        fun status(resultaat: String) {
            // Drops the empty string sent by the script's catch branch, and any blank body, so a
            // failed fetch leaves the card unchanged.
            if (resultaat.isBlank()) {
                return
            }

            runOnUiThread {
                verwerkDJStatus(resultaat)
            }
        }
    }

    private fun laadDJGegevens() {
        // Plain worker thread per call; every refresh starts a new one, and each runs to
        // completion independently.
        Thread {
            // Failures of any kind, including HTTP error statuses that make inputStream throw, are
            // swallowed, so the card keeps whatever it showed last.
            try {
                val url = URL(djStatusUrl)
                val verbinding =
                    url.openConnection() as HttpURLConnection

                verbinding.requestMethod = "GET"
                verbinding.connectTimeout = 10000
                verbinding.readTimeout = 10000
                // Disables the connection cache so each 15-second refresh asks the server again.
                verbinding.useCaches = false

                val resultaat = verbinding.inputStream
                    .bufferedReader()
                    .use { it.readText() }

                verbinding.disconnect()

                // View changes must happen on the UI thread; a blank body is ignored rather than
                // resetting the card to defaults.
                runOnUiThread {
                    if (resultaat.isNotBlank()) {
                        verwerkDJStatus(resultaat)
                    }
                }
            } catch (_: Exception) {
            }
        }.start()
    }

    /**
     * Decides between the live and default card from the status JSON. Any parse error leaves every
     * view as it was.
     */
    private fun verwerkDJStatus(resultaat: String) {
        try {
            // Trims whitespace, then removes a leading U+FEFF byte order mark, which JSONObject
            // would otherwise reject as not starting with '{'.
            val schoonResultaat = resultaat
                .trim()
                .removePrefix("\uFEFF")

            // Throws JSONException for text that is not a JSON object; the catch below then skips
            // all updates.
            val json = JSONObject(schoonResultaat)

            // The opt getters fall back to the given defaults, so a missing or non-boolean
            // isDJLive counts as not live.
            val isLive = json.optBoolean(
                "isDJLive",
                false
            )

            val djNaam = json.optString(
                "title",
                ""
            )

            val showNaam = json.optString(
                "show",
                ""
            )

            val fotoUrl = json.optString(
                "photo",
                ""
            )

            val verzoekjesOpen = json.optBoolean(
                "verzoekjesToestaan",
                false
            )

            // Both conditions are needed. Example: {"isDJLive":true,"title":""} still takes the
            // default branch, while {"isDJLive":true,"title":"Sam"} shows the live card.
            if (
                isLive &&
                djNaam.isNotEmpty()
            ) {
                nuLiveText.visibility =
                    View.VISIBLE

                // Avoids a double prefix. Example: "dj: Sam" is kept as it is, while "Sam" becomes
                // "DJ: Sam".
                djNameText.text = if (
                    djNaam.startsWith(
                        "DJ:",
                        ignoreCase = true
                    )
                ) {
                    djNaam
                } else {
                    "DJ: $djNaam"
                }

                // Set even when empty, so a missing "show" key leaves a blank line under the name.
                showText.text =
                    showNaam

                // An empty photo address keeps the previous image instead of clearing it.
                if (fotoUrl.isNotEmpty()) {
                    laadFoto(fotoUrl)
                }
            } else {
                // The not-live branch restores every default and hides the form, then returns, so
                // verzoekjesToestaan is ignored while nobody is live.
                nuLiveText.visibility =
                    View.GONE

                djNameText.text =
                    "DJ: Marco"

                showText.text =
                    "24/7 muziek"

                // Downloads the default photo again on each not-live reply, that is on every
                // refresh while nobody is on air.
                laadFoto(pedroFotoUrl)

                verzoekContainer.visibility =
                    View.GONE

                return
            }

            // Reached only in the live branch, so the form is visible only when a DJ is live and
            // the server allows requests.
            verzoekContainer.visibility =
                if (verzoekjesOpen) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        } catch (_: Exception) {
        }
    }

    private fun laadFoto(fotoUrl: String) {
        // Downloads on a worker thread; when downloads overlap, whichever finishes last sets the
        // image.
        Thread {
            try {
                val url = URL(fotoUrl)

                val verbinding =
                    url.openConnection() as HttpURLConnection

                verbinding.connectTimeout = 10000
                verbinding.readTimeout = 10000
                verbinding.doInput = true
                verbinding.connect()

                // decodeStream returns null for data it cannot decode; the null check then leaves
                // the current image in place.
                val bitmap = BitmapFactory.decodeStream(
                    verbinding.inputStream
                )

                verbinding.disconnect()

                if (bitmap != null) {
                    runOnUiThread {
                        djPhoto.setImageBitmap(bitmap)
                    }
                }
            } catch (_: Exception) {
            }
        }.start()
    }

    private fun maakVerzoekKaart() {

        // Clearing first means calling this again rebuilds the form instead of stacking a second
        // copy.
        verzoekContainer.removeAllViews()

        val verzoekTitel = TextView(this)
        verzoekTitel.text = "📻 DOE EEN VERZOEKJE"
        verzoekTitel.setTextColor(Color.BLACK)
        verzoekTitel.textSize = 25f
        verzoekTitel.setTypeface(null, Typeface.BOLD)
        verzoekTitel.gravity = Gravity.CENTER
        verzoekContainer.addView(verzoekTitel)

        val verzoekTekst = TextView(this)
        verzoekTekst.text =
            "De studio staat open! Laat je favoriete nummer horen."
        verzoekTekst.setTextColor(Color.BLACK)
        verzoekTekst.textSize = 17f
        verzoekTekst.gravity = Gravity.CENTER

        val tekstParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        tekstParams.topMargin = 10
        tekstParams.bottomMargin = 20

        verzoekContainer.addView(verzoekTekst, tekstParams)

        // maakVeld returns each field with its layout parameters already attached, so the plain
        // addView calls below keep the sizes and margins.
        val naamVeld = maakVeld(
            "Je naam *",
            "Vul je naam in",
            false
        )

        val emailVeld = maakVeld(
            "E-mailadres",
            "Je e-mailadres",
            false
        )
        // Overrides the input type after maakVeld, which sets one only for multi-line fields; this
        // brings up an email-style keyboard.
        emailVeld.inputType =
            InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

        val verzoekVeld = maakVeld(
            "Welk nummer wil je horen? *",
            "Artiest - titel",
            false
        )

        val voorWieVeld = maakVeld(
            "Voor wie?",
            "Voor wie is dit verzoek?",
            false
        )

        val berichtVeld = maakVeld(
            "Berichtje",
            "Eventueel een berichtje",
            true
        )

        // Fields appear in this order, between the intro text and the send button.
        verzoekContainer.addView(naamVeld)
        verzoekContainer.addView(emailVeld)
        verzoekContainer.addView(verzoekVeld)
        verzoekContainer.addView(voorWieVeld)
        verzoekContainer.addView(berichtVeld)

        val versturenButton = Button(this)
        versturenButton.text =
            "Stuur verzoek naar de studio"
        versturenButton.textSize = 18f
        versturenButton.setTextColor(Color.WHITE)
        versturenButton.setTypeface(null, Typeface.BOLD)
        versturenButton.isAllCaps = false

        val versturenBg = GradientDrawable()
        versturenBg.setColor(Color.BLACK)
        versturenBg.cornerRadius = 60f
        versturenButton.background = versturenBg

        val versturenParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            160
        )
        versturenParams.topMargin = 20

        verzoekContainer.addView(
            versturenButton,
            versturenParams
        )

        // The field views are captured by this closure, so their current text is read at tap time.
        versturenButton.setOnClickListener {
            val naam =
                naamVeld.text.toString().trim()

            val email =
                emailVeld.text.toString().trim()

            val verzoek =
                verzoekVeld.text.toString().trim()

            val voorWie =
                voorWieVeld.text.toString().trim()

            val bericht =
                berichtVeld.text.toString().trim()

            // Only the first missing required field gets an error and focus; e-mail, voor wie and
            // bericht may be empty.
            if (naam.isEmpty()) {
                naamVeld.error =
                    "Vul je naam in"
                // Taking focus also triggers the field's focus listener, which scrolls the field
                // into view after the keyboard delay.
                naamVeld.requestFocus()
                return@setOnClickListener
            }

            if (verzoek.isEmpty()) {
                verzoekVeld.error =
                    "Vul je verzoek in"
                verzoekVeld.requestFocus()
                return@setOnClickListener
            }

            // Sends on a worker thread; the outcome appears as a message appended to this same
            // form by toonMelding.
            stuurVerzoek(
                naam,
                email,
                verzoek,
                voorWie,
                bericht
            )
        }
    }

    private fun maakVeld(
        label: String,
        hint: String,
        meerdereRegels: Boolean
    ): EditText {

        val veld = EditText(this)
        veld.hint = hint
        veld.setTextColor(Color.BLACK)
        veld.setHintTextColor(Color.DKGRAY)
        veld.textSize = 18f
        veld.isSingleLine =
            !meerdereRegels

        if (meerdereRegels) {
            veld.minLines = 4
            veld.gravity =
                Gravity.TOP
            // TYPE_TEXT_FLAG_MULTI_LINE lets Enter insert a newline instead of ending input.
            veld.inputType =
                InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE
        }

        val veldBg = GradientDrawable()
        veldBg.setColor(Color.WHITE)
        veldBg.cornerRadius = 20f
        veld.background = veldBg

        veld.setPadding(
            25,
            20,
            25,
            20
        )

        val veldParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            if (meerdereRegels) 220 else 130
        )
        veldParams.topMargin = 8
        veldParams.bottomMargin = 8

        // Stored on the view, so a caller using addView(view) without parameters keeps these
        // sizes.
        veld.layoutParams = veldParams

        // Wait for the keyboard to open before scrolling the field into view
        veld.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                view.postDelayed({
                    // veld and the listener's view are the same object; the 250 ms delay gives the
                    // resized window time to settle before measuring.
                    zorgDatVeldZichtbaar(veld)
                }, 250)
            }
        }

        return veld
    }

    private fun zorgDatVeldZichtbaar(
        veld: EditText
    ) {
        // Compares the field's position on screen with the window's visible frame and scrolls the
        // page just enough to keep an 80 px gap from either edge.
        val zichtbaarGebied = Rect()

        // Under ADJUST_RESIZE this frame stops above the keyboard, so its bottom is the lowest
        // visible pixel.
        hoofdScrollView.getWindowVisibleDisplayFrame(
            zichtbaarGebied
        )

        val veldLocatie = IntArray(2)
        veld.getLocationOnScreen(
            veldLocatie
        )

        val veldTop = veldLocatie[1]
        val veldBottom =
            veldLocatie[1] + veld.height

        val marge = 80

        // The bottom edge is checked first, so a field taller than the visible area is scrolled to
        // show its bottom.
        if (
            veldBottom >
            zichtbaarGebied.bottom - marge
        ) {
            // Example: visible bottom 1500 and field bottom 1600 give a limit of 1420, so the page
            // scrolls down by 180 px.
            val teVerschuiven =
                veldBottom -
                        (zichtbaarGebied.bottom - marge)

            hoofdScrollView.smoothScrollBy(
                0,
                teVerschuiven
            )
        } else if (
            veldTop <
            zichtbaarGebied.top + marge
        ) {
            // Example: visible top 100 and field top 150 give a limit of 180, so the value is -30
            // and the page scrolls up by 30 px.
            val teVerschuiven =
                veldTop -
                        (zichtbaarGebied.top + marge)

            hoofdScrollView.smoothScrollBy(
                0,
                teVerschuiven
            )
        }
    }

    private fun stuurVerzoek(
        naam: String,
        email: String,
        verzoek: String,
        voorWie: String,
        bericht: String
    ) {
        // Runs the POST on a worker thread, since network access on the UI thread is not allowed.
        Thread {
            try {
                // Each value is URL-encoded so &, = and spaces cannot break the form body.
                // Example: "Abba - SOS" becomes "Abba+-+SOS".
                val postData =
                    "naam=" +
                            URLEncoder.encode(
                                naam,
                                "UTF-8"
                            ) +
                            "&email=" +
                            URLEncoder.encode(
                                email,
                                "UTF-8"
                            ) +
                            "&verzoek=" +
                            URLEncoder.encode(
                                verzoek,
                                "UTF-8"
                            ) +
                            "&voor_wie=" +
                            URLEncoder.encode(
                                voorWie,
                                "UTF-8"
                            ) +
                            "&bericht=" +
                            URLEncoder.encode(
                                bericht,
                                "UTF-8"
                            )

                val url =
                    URL(verzoekUrl)

                val verbinding =
                    url.openConnection() as HttpURLConnection

                verbinding.requestMethod = "POST"
                verbinding.connectTimeout = 15000
                verbinding.readTimeout = 15000
                // doOutput must be true before outputStream can be used to write a request body.
                verbinding.doOutput = true
                verbinding.setRequestProperty(
                    "Content-Type",
                    "application/x-www-form-urlencoded"
                )

                // Kotlin's toByteArray defaults to UTF-8; the encoded text is plain ASCII anyway.
                verbinding.outputStream.use {
                    it.write(
                        postData.toByteArray()
                    )
                }

                // Reading the response completes the exchange; an HTTP error status makes
                // inputStream throw, which leads to the failure message.
                val antwoord = verbinding.inputStream
                    .bufferedReader()
                    .use { it.readText() }

                verbinding.disconnect()

                runOnUiThread {
                    // Success is judged by the word "Bedankt" anywhere in the reply, in any case;
                    // any other reply still gets the neutral "processed" message.
                    if (
                        antwoord.contains(
                            "Bedankt",
                            ignoreCase = true
                        )
                    ) {
                        toonMelding(
                            "Bedankt! Je verzoek is naar de studio gestuurd. 📻"
                        )
                    } else {
                        toonMelding(
                            "Het verzoek is verwerkt."
                        )
                    }
                }
            } catch (_: Exception) {
                // Network and encoding failures end up here on the worker thread, so the message
                // is posted to the UI thread.
                runOnUiThread {
                    toonMelding(
                        "Het verzoek kon helaas niet worden verstuurd. Probeer het later opnieuw."
                    )
                }
            }
        }.start()
    }

    private fun toonMelding(
        tekst: String
    ) {
        // Each call appends a new message at the bottom of the request form; earlier messages stay
        // until maakVerzoekKaart rebuilds the form.
        val melding = TextView(this)
        melding.text = tekst
        melding.setTextColor(Color.BLACK)
        melding.textSize = 17f
        melding.setTypeface(
            null,
            Typeface.BOLD
        )
        melding.gravity =
            Gravity.CENTER
        melding.setPadding(
            20,
            20,
            20,
            20
        )

        val meldingBg =
            GradientDrawable()

        meldingBg.setColor(
            Color.WHITE
        )

        meldingBg.cornerRadius =
            20f

        melding.background =
            meldingBg

        val meldingParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

        meldingParams.topMargin =
            15

        verzoekContainer.addView(
            melding,
            meldingParams
        )
    }

    private fun zetDagKnopNormaal(
        knop: Button
    ) {
        // Creates a new drawable on each call, so no two buttons share one drawable object.
        val bg =
            GradientDrawable()

        bg.setColor(
            Color.rgb(225, 180, 40)
        )

        bg.cornerRadius =
            50f

        knop.background =
            bg

        knop.setTextColor(
            Color.BLACK
        )
    }

    private fun zetDagKnopActief(
        knop: Button
    ) {
        // The selected look, red with white text; zetDagKnopNormaal restores gold with black.
        val bg =
            GradientDrawable()

        bg.setColor(
            Color.RED
        )

        bg.cornerRadius =
            50f

        knop.background =
            bg

        knop.setTextColor(
            Color.WHITE
        )
    }

    private fun selecteerDagKnop(
        geselecteerdeDag: String
    ) {
        // Walks the rows and then each row's buttons, lowercasing each label and comparing it with
        // the day. Example: "Vrijdag" matches "vrijdag" and turns red. A day not in dagen leaves
        // every button normal.
        for (i in 0 until dagTabsContainer.childCount) {
            val rij =
                dagTabsContainer.getChildAt(i)

            if (rij is LinearLayout) {
                for (j in 0 until rij.childCount) {
                    val view =
                        rij.getChildAt(j)

                    if (view is Button) {
                        val knopTekst =
                            view.text.toString().lowercase(Locale.getDefault())

                        if (
                            knopTekst ==
                            geselecteerdeDag
                        ) {
                            zetDagKnopActief(
                                view
                            )
                        } else {
                            zetDagKnopNormaal(
                                view
                            )
                        }
                    }
                }
            }
        }
    }

    private fun laadProgramma() {
        // Fetch, parse and render pipeline: the page is downloaded and parsed on a worker thread,
        // and the list swap and drawing happen on the UI thread.
        Thread {
            try {
                val url =
                    URL(programmaUrl)

                val verbinding =
                    url.openConnection() as HttpURLConnection

                verbinding.requestMethod =
                    "GET"
                verbinding.connectTimeout =
                    15000
                verbinding.readTimeout =
                    15000
                // Sends an explicit User-Agent header with the request.
                verbinding.setRequestProperty(
                    "User-Agent",
                    "LorriZaApp"
                )

                val html = verbinding.inputStream
                    .bufferedReader()
                    .use { it.readText() }

                verbinding.disconnect()

                // Parsing runs on the worker thread, before the switch to the UI thread; a page
                // without the array gives an empty list.
                val programma =
                    parseProgrammaData(html)

                runOnUiThread {
                    // The cached list is replaced only after a successful download, so an empty
                    // parse also clears the schedule.
                    programmaLijst.clear()
                    programmaLijst.addAll(
                        programma
                    )

                    // Example: after a tap on "vrijdag" each reload keeps vrijdag; before any tap
                    // the device's current weekday is shown.
                    val dag =
                        dagKeuze ?: huidigeDag()

                    toonDag(
                        dag
                    )

                    selecteerDagKnop(
                        dag
                    )
                }
            } catch (_: Exception) {
                // On failure the list keeps its previous contents, so a later tap on a day button
                // redraws the older data.
                runOnUiThread {
                    programmaContainer.removeAllViews()

                    val fout =
                        TextView(this)

                    fout.text =
                        "Programmaoverzicht tijdelijk niet beschikbaar."

                    fout.setTextColor(
                        Color.WHITE
                    )
                    fout.textSize =
                        18f
                    fout.gravity =
                        Gravity.CENTER
                    fout.setPadding(
                        20,
                        40,
                        20,
                        40
                    )

                    programmaContainer.addView(
                        fout
                    )
                }
            }
        }.start()
    }

    // Extracts the entries of the JavaScript array "programmaData" from the page
    private fun parseProgrammaData(
        html: String
    ): MutableList<Programma> {
        // Parses the schedule array embedded in the page. The slice runs from the marker to the
        // first "];" after it, and each {…} is matched non-greedily, so one entry must not contain
        // a } of its own. Entries lacking a required field are skipped, and any error returns what
        // was collected so far.
        val resultaat =
            mutableListOf<Programma>()

        try {
            val startIndex =
                html.indexOf(
                    "const programmaData = ["
                )

            // Missing marker: returns the empty list, which toonDag shows as no program for the
            // day.
            if (startIndex < 0) {
                return resultaat
            }

            val eindIndex =
                html.indexOf(
                    "];",
                    startIndex
                )

            if (eindIndex < 0) {
                return resultaat
            }

            // Example: for `const programmaData = [{…},{…}];` this keeps only `{…},{…}`.
            val dataTekst =
                html.substring(
                    startIndex +
                            "const programmaData = [".length,
                    eindIndex
                )

            // DOT_MATCHES_ALL lets one object span several lines of the page source.
            val objectRegex =
                Regex(
                    """\{(.*?)\}""",
                    setOf(
                        RegexOption.DOT_MATCHES_ALL
                    )
                )

            for (match in objectRegex.findAll(dataTekst)) {
                val item =
                    match.groupValues[1]

                val dag =
                    haalVeld(
                        item,
                        "dag"
                    )

                val start =
                    haalVeld(
                        item,
                        "start"
                    )

                val einde =
                    haalVeld(
                        item,
                        "einde"
                    )

                val naam =
                    haalVeld(
                        item,
                        "naam"
                    )

                val presentator =
                    haalVeld(
                        item,
                        "presentator"
                    )

                val omschrijving =
                    haalVeld(
                        item,
                        "omschrijving"
                    )

                // dag, start, einde and naam are required; presentator and omschrijving may be
                // empty.
                if (
                    dag.isNotEmpty() &&
                    start.isNotEmpty() &&
                    einde.isNotEmpty() &&
                    naam.isNotEmpty()
                ) {
                    // Removes every "presentator:" in any case. Example: "Presentator: Sam"
                    // becomes "Sam", so the card's "Met presentator:" prefix is not doubled.
                    val schoonPresentator =
                        presentator
                            .replace(
                                "presentator:",
                                "",
                                ignoreCase = true
                            )
                            .trim()

                    resultaat.add(
                        Programma(
                            dag.trim().lowercase(Locale.getDefault()),
                            start.trim(),
                            einde.trim(),
                            naam.trim(),
                            schoonPresentator,
                            omschrijving.trim()
                        )
                    )
                }
            }
        } catch (_: Exception) {
        }

        return resultaat
    }

    private fun haalVeld(
        tekst: String,
        naam: String
    ): String {
        // Finds the first `key: "value"` pair with any whitespace around the colon and returns the
        // value; only double-quoted values match. Example: `naam: "Ochtendshow"` gives
        // Ochtendshow, while a single-quoted or unquoted value gives "".
        return try {
            val regex =
                Regex(
                    """$naam\s*:\s*"([^"]*)"""
                )

            val match =
                regex.find(tekst)

            match
                ?.groupValues
                ?.get(1)
                ?: ""
        } catch (_: Exception) {
            ""
        }
    }

    private fun toonDag(
        gekozenDag: String
    ) {
        // Clears the previous day's cards first, so a redraw replaces rather than appends.
        programmaContainer.removeAllViews()

        val programmaVanDag =
            programmaLijst
                .filter {
                    // Exact string comparison, so the day must match the lowercased parser output
                    // exactly.
                    it.dag == gekozenDag
                }
                .sortedBy {
                    // Sorts by clock time rather than text. Example: "09:30" gives 570 and "21:00"
                    // gives 1260; unparsable times give 0 and sort first, and sortedBy keeps equal
                    // times in source order.
                    tijdAlsMinuten(
                        it.start
                    )
                }

        if (
            programmaVanDag.isEmpty()
        ) {
            val geenProgramma =
                TextView(this)

            geenProgramma.text =
                "Voor deze dag is geen programma beschikbaar."

            geenProgramma.setTextColor(
                Color.WHITE
            )
            geenProgramma.textSize =
                18f
            geenProgramma.gravity =
                Gravity.CENTER
            geenProgramma.setPadding(
                20,
                40,
                20,
                40
            )

            programmaContainer.addView(
                geenProgramma
            )

            return
        }

        for (programma in programmaVanDag) {
            maakProgrammaKaart(
                programma
            )
        }
    }

    private fun maakProgrammaKaart(
        programma: Programma
    ) {
        // One card per entry: time range, name, then an optional presenter line and description,
        // added in that order.
        val kaart =
            LinearLayout(this)

        kaart.orientation =
            LinearLayout.VERTICAL

        kaart.setPadding(
            18,
            16,
            18,
            16
        )

        val kaartBg =
            GradientDrawable()

        kaartBg.setColor(
            Color.rgb(31, 41, 55)
        )

        kaartBg.cornerRadius =
            28f

        kaartBg.setStroke(
            4,
            Color.RED
        )

        kaart.background =
            kaartBg

        val kaartParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

        kaartParams.setMargins(
            0,
            6,
            0,
            6
        )

        val tijd =
            TextView(this)

        tijd.text =
            "${programma.start} - ${programma.einde}"

        tijd.setTextColor(
            Color.rgb(255, 138, 0)
        )
        tijd.textSize =
            19f
        tijd.setTypeface(
            null,
            Typeface.BOLD
        )
        tijd.gravity =
            Gravity.CENTER

        kaart.addView(
            tijd
        )

        val naam =
            TextView(this)

        naam.text =
            programma.naam

        naam.setTextColor(
            Color.WHITE
        )
        naam.textSize =
            23f
        naam.setTypeface(
            null,
            Typeface.BOLD
        )
        naam.gravity =
            Gravity.CENTER

        val naamParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

        naamParams.topMargin =
            10

        kaart.addView(
            naam,
            naamParams
        )

        // The presenter line is added only when a name is present, so no "Met presentator:" line
        // appears without one.
        if (
            programma.presentator.isNotEmpty()
        ) {
            val presentator =
                TextView(this)

            presentator.text =
                "Met presentator: ${programma.presentator}"

            presentator.setTextColor(
                Color.rgb(252, 165, 165)
            )
            presentator.textSize =
                18f
            presentator.gravity =
                Gravity.CENTER

            val presentatorParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

            presentatorParams.topMargin =
                6

            kaart.addView(
                presentator,
                presentatorParams
            )
        }

        if (
            programma.omschrijving.isNotEmpty()
        ) {
            val omschrijving =
                TextView(this)

            omschrijving.text =
                programma.omschrijving

            omschrijving.setTextColor(
                Color.LTGRAY
            )
            omschrijving.textSize =
                16f

            val omschrijvingParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

            omschrijvingParams.topMargin =
                10

            kaart.addView(
                omschrijving,
                omschrijvingParams
            )
        }

        programmaContainer.addView(
            kaart,
            kaartParams
        )
    }

    private fun tijdAlsMinuten(
        tijd: String
    ): Int {
        // Minutes since midnight for "H:MM" text. Example: "9:05" gives 545 and "09:30:00" gives
        // 570, because parts after the second are ignored. "9.30" has no colon and gives 0, and
        // non-numeric parts throw and also give 0.
        return try {
            val delen =
                tijd.split(":")

            if (delen.size >= 2) {
                delen[0].toInt() *
                        60 +
                        delen[1].toInt()
            } else {
                0
            }
        } catch (_: Exception) {
            0
        }
    }

    private fun huidigeDag(): String {
        // Uses the device's default time zone, so the highlighted day follows the phone's clock.
        return when (
            Calendar.getInstance()[Calendar.DAY_OF_WEEK]
        ) {
            Calendar.MONDAY -> "maandag"
            Calendar.TUESDAY -> "dinsdag"
            Calendar.WEDNESDAY -> "woensdag"
            Calendar.THURSDAY -> "donderdag"
            Calendar.FRIDAY -> "vrijdag"
            Calendar.SATURDAY -> "zaterdag"
            // Calendar.DAY_OF_WEEK always yields one of the seven constants; the else branch
            // exists because a when used as an Int expression must be exhaustive.
            Calendar.SUNDAY -> "zondag"
            else -> "maandag"
        }
    }

    private fun startRadio() {
        // Targets RadioService with a PLAY action; the service's onStartCommand tells play and
        // stop apart by this action string.
        val intent = Intent(
            this,
            RadioService::class.java
        )

        // Play and stop go to the same service. Play also hands on the stream address.
        intent.action =
            "com.lorriza.app.PLAY"
        intent.putExtra(
            "streamUrl",
            streamUrl
        )

        // startForegroundService obliges the service to call startForeground shortly after
        // starting, or the platform stops it.
        startForegroundService(
            intent
        )

        // Set as soon as the intent is sent, not when audio actually starts.
        isPlaying = true
    }

    private fun stopRadio() {
        val intent = Intent(
            this,
            RadioService::class.java
        )

        intent.action =
            "com.lorriza.app.STOP"

        // A plain startService reaches the running service instance with the STOP action.
        startService(
            intent
        )

        isPlaying = false
    }

    override fun onDestroy() {
        // Breaks the refresh chain so no new loads start after destruction; threads already
        // running still finish.
        vernieuwHandler.removeCallbacks(
            vernieuwRunnable
        )

        try {
            // Releases the hidden WebView; any exception from destroy is ignored so
            // super.onDestroy still runs.
            statusWebView.destroy()
        } catch (_: Exception) {
        }

        super.onDestroy()
    }
}
