/*
 * Runs radio playback as a started, never bound, foreground service driven by intent actions. PLAY
 * posts the notification, moves the service to the foreground and, on the first PLAY only, creates
 * a MediaPlayer that prepares the stream without blocking and starts itself once prepared. STOP
 * and onDestroy both go through stopStream, which releases and clears `speler`. The single player
 * therefore belongs to the service from the first PLAY until one of those two paths.
 */
package com.lorriza.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.IBinder

/**
 * Plays the station's stream in the foreground. PLAY carries the stream address from MainActivity,
 * STOP releases the player and ends the service.
 */
class RadioService : Service() {

    /**
     * Internal rather than private so tests in the same module can read it. It is non-null from
     * the first PLAY until STOP or destruction, including while the player is still preparing.
     */
    internal var speler: MediaPlayer? = null

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        // A null intent or an unknown action matches no branch and only returns.
        when (intent?.action) {
            "com.lorriza.app.PLAY" -> startStream(
                intent.getStringExtra("streamUrl") ?: ""
            )
            "com.lorriza.app.STOP" -> {
                stopStream()
                stopForeground(
                    STOP_FOREGROUND_REMOVE
                )
                stopSelf()
            }
        }

        return START_NOT_STICKY
    }

    private fun startStream(
        streamUrl: String
    ) {
        // startForegroundService needs startForeground soon after, also on a second PLAY.
        val kanaal = NotificationChannel(
            "radio",
            "Radio",
            NotificationManager.IMPORTANCE_LOW
        )
        getSystemService(
            NotificationManager::class.java
        )?.createNotificationChannel(
            kanaal
        )

        val melding = Notification.Builder(
            this,
            "radio"
        )
            .setSmallIcon(R.drawable.retro_vibes_logo)
            .setContentTitle("Retro Vibes Radio")
            .setContentText("Live")
            .build()

        startForeground(
            1,
            melding,
            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
        )

        // A second PLAY keeps the player that is already running.
        if (speler != null) {
            return
        }

        val nieuweSpeler = MediaPlayer()
        nieuweSpeler.setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build()
        )
        nieuweSpeler.setDataSource(streamUrl)
        // prepareAsync below returns at once, so playback starts only when this listener runs
        // after preparation; `speler` is set before that moment.
        nieuweSpeler.setOnPreparedListener {
            it.start()
        }
        nieuweSpeler.prepareAsync()

        speler = nieuweSpeler
    }

    private fun stopStream() {
        speler?.release()
        speler = null
    }

    override fun onDestroy() {
        // After a STOP this second call finds `speler` null and does nothing.
        stopStream()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
