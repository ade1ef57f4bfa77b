/*
 * A started, unbound service: on each ACTION_START intent it posts a low-importance ongoing
 * notification and enters the foreground. It then launches a coroutine that waits for the audio
 * engine's isPlaying flow to report false, removes the notification and stops the service. Only
 * one such watcher runs at a time. Destroying the service cancels its scope and any pending
 * watcher with it.
 */
package com.example.audio

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Keeps playback in the foreground. SleeplyAudioEngine.play() starts it with ACTION_START; it
 * shows an ongoing notification and stops itself once the engine stops playing.
 */
class SleeplyAudioService : Service() {
    companion object {
        const val ACTION_START = "com.example.audio.ACTION_START"
        const val CHANNEL_ID = "sleeply_playback"
        const val NOTIFICATION_ID = 1
    }

    /**
     * The Main dispatcher makes stopForeground and stopSelf run on the main thread. SupervisorJob
     * keeps one failed child from cancelling the whole scope.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var watchJob: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or any other action does nothing here.
        if (intent?.action == ACTION_START) {
            NotificationManagerCompat.from(this).createNotificationChannel(
                NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                    .setName("Playback")
                    .build()
            )
            val notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Sleeply")
                .setContentText("Sleep sounds are playing")
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setOngoing(true)
                .build()
            startForeground(NOTIFICATION_ID, notification)

            // One watcher at a time: it ends the service when playback turns off.
            watchJob?.cancel()
            watchJob = serviceScope.launch {
                // Suspends until the flow yields false; if it already holds false when collected,
                // the service stops at once.
                SleeplyAudioEngine.getInstance().isPlaying.first { !it }
                ServiceCompat.stopForeground(this@SleeplyAudioService, ServiceCompat.STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        // If the system kills the process, the service is not restarted with a null intent.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        serviceScope.cancel()
        super.onDestroy()
    }
}
