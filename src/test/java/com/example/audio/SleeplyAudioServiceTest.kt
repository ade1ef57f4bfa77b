/*
 * Checks the playback service through the app's own play button. The first press sends a start
 * intent to SleeplyAudioService, and the service, run on that intent, shows an ongoing
 * notification. A second press ends the foreground state and stops the service. A second test
 * checks that launching the activity asks for the notification permission.
 */
package com.example.audio

import android.Manifest
import android.app.Notification
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import com.example.FreshApp
import com.example.MainActivity
import com.example.pastSplash
import com.example.playable
import com.example.viewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SleeplyAudioServiceTest {
    @get:Rule(order = 0)
    val fresh = FreshApp()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val rain = CustomAudioSource("a", "Soft Rain", "https://sounds.test/a.mp3", "url", "🌧")

    @Test
    fun playStartsTheServiceWhichShowsANotificationUntilPause() {
        rule.pastSplash()
        playable(rain.path)
        rule.runOnIdle { rule.viewModel.loadCustomSoundIntoSlot(1, rain) }
        rule.onNodeWithTag("play_pause_button").performClick()

        // Robolectric records a started service instead of running it, so the intent is read back
        // here and the service is built from it by hand below.
        val started = shadowOf(rule.activity.application).nextStartedService
        assertEquals(SleeplyAudioService::class.java.name, started.component?.className)
        assertEquals("com.example.audio.ACTION_START", started.action)

        // startCommand(0, 1) delivers the captured intent with start id 1, after which the
        // service's last foreground notification can be read.
        val controller = Robolectric.buildService(SleeplyAudioService::class.java, started).create().startCommand(0, 1)
        val service = shadowOf(controller.get())
        val notification = service.lastForegroundNotification
        assertEquals("Sleeply", notification.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertFalse(service.isStoppedBySelf)

        rule.onNodeWithTag("play_pause_button").performClick()
        // Pending main-looper work runs before the foreground and self-stop flags are read.
        ShadowLooper.idleMainLooper()
        assertTrue(service.isForegroundStopped)
        assertTrue(service.isStoppedBySelf)
    }

    @Test
    fun startAsksForTheNotificationPermission() {
        // There is no pastSplash here, so the request is expected while the splash is still
        // showing.
        val request = shadowOf(rule.activity).lastRequestedPermission
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in request.requestedPermissions)
    }
}
