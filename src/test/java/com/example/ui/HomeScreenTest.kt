/*
 * Exercises the Home screen through its test tags and the activity's view model. It covers adding
 * files and links to the sound library, searching, previewing and deleting sounds, filling and
 * sizing the mixer slots, playback with its timer, ads, saving a mix and the paywall. Slot numbers
 * given to loadCustomSoundIntoSlot and used in tags such as slot_1 start at 1. The engine's
 * per-slot lists start at 0, so slot 4 is read back at index 3.
 */
package com.example.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.media.MediaPlayer
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.example.FreshApp
import com.example.MainActivity
import com.example.audio.CustomAudioSource
import com.example.pastSplash
import com.example.playable
import com.example.scrollTo
import com.example.viewModel
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule(order = 0)
    val fresh = FreshApp()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * These are getters, not stored values: each read asks ViewModelProvider again and gets the
     * activity's view model and its engine.
     */
    private val vm get() = rule.viewModel
    private val engine get() = vm.audioEngine

    /**
     * Every test begins on the main screen, after the splash time has passed.
     */
    @Before
    fun start() = rule.pastSplash()

    /**
     * Registers the link with the shadow MediaPlayer before adding it, so a test can load it into
     * a slot and play it. The add runs on the UI thread once Compose is idle.
     */
    private fun librarySound(id: String, name: String): CustomAudioSource {
        val sound = CustomAudioSource(id, name, "https://sounds.test/$id.mp3", "url", "🌧")
        playable(sound.path)
        rule.runOnIdle { vm.addCustomSound(sound) }
        return sound
    }

    @Test
    fun importedFileJoinsLibraryAndFirstEmptySlot() {
        // The picked file holds 256 distinct bytes, which must come out unchanged in the imported
        // copy.
        val picked = File(rule.activity.cacheDir, "Night Rain.mp3").apply { writeBytes(ByteArray(256) { it.toByte() }) }
        rule.scrollTo("import_audio_button")
        rule.onNodeWithTag("import_audio_button").performClick()
        val activity = shadowOf(rule.activity)
        val request = activity.nextStartedActivityForResult
        assertEquals("audio/*", request.intent.type)
        // The picker's result is delivered by hand through the shadow activity, as a file URI in
        // the returned intent's data.
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        // The import completes after the result callback, so the test waits up to five seconds for
        // slot 1, engine index 0, to be filled.
        rule.waitUntil(5000) { engine.slotCustomAudios[0].value != null }
        val imported = vm.customSounds.value.single()
        // The display name is the file name without its .mp3 extension.
        assertEquals("Night Rain", imported.displayName)
        assertEquals("file", imported.type)
        // The library entry points at a copy in filesDir/imported_audio, not at the picked file in
        // the cache.
        assertEquals(File(rule.activity.filesDir, "imported_audio"), File(imported.path).parentFile)
        assertArrayEquals(picked.readBytes(), File(imported.path).readBytes())
        assertEquals(imported, engine.slotCustomAudios[0].value)
        // Finding the name inside slot 1's node shows the screen follows the engine's slot state.
        rule.scrollTo("slot_1")
        rule.onNodeWithTag("slot_1").assert(hasAnyDescendant(hasText("Night Rain")))
    }

    @Test
    fun linkIsAddedOnlyWithNameAndLink() {
        rule.scrollTo("add_link_button")
        rule.onNodeWithTag("add_link_button").performClick()
        rule.onNodeWithTag("link_name_input").performTextInput("Ocean")
        // With only a name typed, confirming adds nothing and leaves the dialog open for the link.
        rule.onNodeWithTag("link_confirm_button").performClick()
        assertTrue(vm.customSounds.value.isEmpty())

        rule.onNodeWithTag("link_url_input").performTextInput("https://sounds.test/ocean.mp3")
        rule.onNodeWithTag("link_confirm_button").performClick()
        val added = vm.customSounds.value.single()
        assertEquals(listOf("Ocean", "https://sounds.test/ocean.mp3", "url"), listOf(added.displayName, added.path, added.type))
        // A complete entry closes the dialog, and the scroll below fails unless the new row is in
        // the list.
        rule.onNodeWithTag("link_confirm_button").assertDoesNotExist()
        rule.scrollTo("library_item_${added.id}")
    }

    @Test
    fun searchNarrowsTheLibrary() {
        librarySound("a", "Soft Rain")
        librarySound("b", "Ocean")
        librarySound("c", "Forest RAIN")
        rule.scrollTo("search_input")
        // Matching ignores case: "rain" keeps Soft Rain and Forest RAIN and drops Ocean, while
        // searchInput holds the typed text as is.
        rule.onNodeWithTag("search_input").performTextInput("rain")
        rule.scrollTo("library_item_a")
        rule.scrollTo("library_item_c")
        rule.onNodeWithTag("library_item_b").assertDoesNotExist()
        assertEquals("rain", vm.searchInput.value)
    }

    @Test
    fun previewStartsAndStops() {
        val sound = librarySound("a", "Soft Rain")
        rule.scrollTo("preview_a")
        rule.onNodeWithTag("preview_a").performClick()
        assertEquals(sound.id, vm.previewingSoundId.value)
        rule.onNodeWithContentDescription("Stop Preview").assertExists()
        // A second tap on the same button stops the preview, clears the previewing id and switches
        // the icon's description back.
        rule.onNodeWithTag("preview_a").performClick()
        assertNull(vm.previewingSoundId.value)
        rule.onNodeWithContentDescription("Preview").assertExists()
    }

    @Test
    fun deleteRemovesTheSoundAndItsFile() {
        val file = File(rule.activity.filesDir, "rain.mp3").apply { writeText("x") }
        rule.runOnIdle { vm.addCustomSound(CustomAudioSource("f", "Rain", file.path, "file")) }
        // Loaded into slot 4, which the engine holds at index 3.
        rule.runOnIdle { vm.loadCustomSoundIntoSlot(4, vm.customSounds.value.single()) }
        rule.scrollTo("delete_f")
        // Deleting a sound also empties any slot holding it and removes its file from storage.
        rule.onNodeWithTag("delete_f").performClick()
        assertTrue(vm.customSounds.value.isEmpty())
        assertNull(engine.slotCustomAudios[3].value)
        assertFalse(file.exists())
        rule.onNodeWithTag("library_item_f").assertDoesNotExist()
    }

    @Test
    fun soundLoadsIntoSlotAndIsRemoved() {
        val sound = librarySound("a", "Soft Rain")
        // The tag pairs a slot number with a library sound id, so slot_1_choose_a loads sound a
        // into slot 1.
        rule.onNodeWithTag("slot_1_choose_a").performClick()
        assertEquals(sound, engine.slotCustomAudios[0].value)
        rule.onNodeWithContentDescription("Remove Sound").performClick()
        assertNull(engine.slotCustomAudios[0].value)
        rule.onNodeWithText("Slot 1 · Empty").assertExists()
    }

    @Test
    fun slotsStayBetweenThreeAndTen() {
        // The mixer starts at three slots, the lowest allowed, so removing is disabled from the
        // start.
        rule.onNodeWithTag("remove_slot_button").assertIsNotEnabled()
        // Seven additions reach the cap of ten, where adding is disabled and the header counts ten
        // slots.
        repeat(7) { rule.onNodeWithTag("add_slot_button").performClick() }
        assertEquals(10, vm.activeSlotsCount.value)
        rule.onNodeWithTag("add_slot_button").assertIsNotEnabled()
        rule.onNodeWithText("Mixer · 10 slots").assertExists()
        repeat(7) { rule.onNodeWithTag("remove_slot_button").performClick() }
        assertEquals(3, vm.activeSlotsCount.value)
        rule.onNodeWithTag("remove_slot_button").assertIsNotEnabled()
    }

    @Test
    fun slidersSetTheSlotsEffects() {
        val sound = librarySound("a", "Soft Rain")
        rule.runOnIdle { vm.loadCustomSoundIntoSlot(2, sound) }
        rule.scrollTo("slot_2_volume")
        // SetProgress moves a slider straight to a value. Volume 0.3 shows as 30% and speed 1.5 as
        // 1.50x, both stored at engine index 1 for slot 2.
        rule.onNodeWithTag("slot_2_volume").performSemanticsAction(SemanticsActions.SetProgress) { it(0.3f) }
        rule.scrollTo("slot_2_speed")
        rule.onNodeWithTag("slot_2_speed").performSemanticsAction(SemanticsActions.SetProgress) { it(1.5f) }
        assertEquals(0.3f, engine.slotVolumes[1].value, 0.001f)
        assertEquals(1.5f, engine.slotSpeeds[1].value, 0.001f)
        rule.onNodeWithTag("slot_2").assert(hasAnyDescendant(hasText("30%"))).assert(hasAnyDescendant(hasText("1.50x")))
    }

    @Test
    fun playStartsLoopingPlayersAndTheDefaultTimerThenPauses() {
        val players = mutableListOf<MediaPlayer>()
        // Collects every MediaPlayer the app creates, so their state can be checked after play.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        rule.runOnIdle {
            vm.loadCustomSoundIntoSlot(1, librarySound("a", "Soft Rain"))
            vm.loadCustomSoundIntoSlot(2, librarySound("b", "Ocean"))
        }
        rule.onNodeWithTag("play_pause_button").performClick()
        rule.waitForIdle()
        // Playback starts asynchronously, so the test waits until both slots' players exist and
        // are started.
        rule.waitUntil { players.size == 2 && players.all { shadowOf(it).state == ShadowMediaPlayer.State.STARTED } }
        assertTrue(players.all { it.isLooping })
        // The test sets no volumes, yet slot 1's player is expected at 0.6 and slot 2's at 0.4.
        rule.waitUntil { shadowOf(players[0]).leftVolume == 0.6f && shadowOf(players[1]).leftVolume == 0.4f }
        // Playing with no timer chosen sets a 900-second timer, 15 minutes.
        assertEquals(900, vm.timerTotal.value)
        rule.onNodeWithTag("play_pause_button").assertTextContains("Pause")

        rule.onNodeWithTag("play_pause_button").performClick()
        // The pause is checked right after the click, with no wait: the flag and both players
        // change at once.
        assertFalse(vm.isPlaying.value)
        assertTrue(players.all { shadowOf(it).state == ShadowMediaPlayer.State.PAUSED })
    }

    @Test
    fun aDismissedAdLetsAPlayRequestGoOnAndKeepsAPauseRequest() {
        rule.runOnIdle { vm.loadCustomSoundIntoSlot(1, librarySound("a", "Soft Rain")) }
        // An ad that is shown and closed at once, with the cooldown since the last one over.
        fun adDue() = rule.runOnIdle {
            // Both steps run on the UI thread, and commit writes the cleared preferences before
            // the click that follows.
            rule.activity.getSharedPreferences("sleeply_ads_prefs", 0).edit().clear().commit()
            // The fake ad replaces the activity's private interstitialAd by reflection. Its show
            // calls the dismissal callback at once, so the pressed action carries on with no ad on
            // screen.
            MainActivity::class.java.getDeclaredField("interstitialAd").apply { isAccessible = true }.set(rule.activity, object : InterstitialAd() {
                override var fullScreenContentCallback: FullScreenContentCallback? = null
                override fun show(activity: Activity) = fullScreenContentCallback!!.onAdDismissedFullScreenContent()
            })
        }
        adDue()
        // An ad is made due before each press. The play request still runs after its dismissal,
        // and so does the later pause.
        rule.onNodeWithTag("play_pause_button").performClick()
        assertTrue(vm.isPlaying.value)
        adDue()
        rule.onNodeWithTag("play_pause_button").performClick()
        assertFalse(vm.isPlaying.value)
    }

    @Test
    fun shuffleKeepsVolumesInRange() {
        rule.runOnIdle { (1..3).forEach { vm.loadCustomSoundIntoSlot(it, librarySound("s$it", "Sound $it")) } }
        // Shuffle is random, so it runs ten times, each time checking slots 1 to 3 against the
        // range 0.2 to 0.8.
        repeat(10) {
            rule.onNodeWithTag("shuffle_button").performClick()
            (0..2).forEach { assertTrue(engine.slotVolumes[it].value in 0.2f..0.8f) }
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp") // the whole sheet, down to its confirm button, shows
    fun customTimerWithFadeIsSetAndStoppedEarly() {
        rule.onNodeWithTag("timer_button").performClick()
        rule.onNodeWithTag("timer_custom_trigger").performClick()
        // One tap on the first up arrow and three on the second down arrow, with a 5 min fade,
        // come to 5400 seconds, shown as 90:00.
        rule.onAllNodesWithText("▲ ")[0].performClick()
        repeat(3) { rule.onAllNodesWithText(" ▼")[1].performClick() }
        rule.onNodeWithText("5 min").performClick()
        rule.onNodeWithTag("set_timer_confirm_button").performClick()
        assertEquals(5400, vm.timerRemaining.value)
        assertEquals(5, vm.fadeDurationMinutes.value)
        rule.onNodeWithTag("timer_button").assertTextContains("90:00")

        // Reopening the sheet while a timer runs offers Stop Early, which zeroes the time left and
        // puts the "Timer" label back.
        rule.onNodeWithTag("timer_button").performClick()
        rule.onNodeWithText("Stop Early").performClick()
        assertEquals(0, vm.timerRemaining.value)
        rule.onNodeWithTag("timer_button").assertTextContains("Timer")
    }

    @Test
    fun saveStoresTheMixAndIgnoresABlankName() {
        val sound = librarySound("a", "Soft Rain")
        rule.runOnIdle {
            vm.loadCustomSoundIntoSlot(1, sound)
            // Volume 0.7 on slot 1 appears as the first number after the sound in the saved data.
            vm.setVolumeForSlot(1, 0.7f)
        }
        rule.onNodeWithTag("save_scene_button").performClick()
        rule.onNodeWithText("Save Current Mix").assertExists()
        // A name of spaces only is rejected, and the dialog stays open.
        rule.onNodeWithTag("scene_name_input").performTextInput("   ")
        rule.onNodeWithTag("save_scene_confirm_button").performClick()
        rule.onNodeWithText("Save Current Mix").assertExists()

        // Typed text is appended to the three spaces already there, giving "    Night Mix ".
        // Trimming stores "Night Mix".
        rule.onNodeWithTag("scene_name_input").performTextInput(" Night Mix ")
        rule.onNodeWithTag("save_scene_confirm_button").performClick()
        // Saving is asynchronous. Once the dialog has closed, the scene is read from the
        // repository.
        rule.waitUntil(5000) { !vm.showSaveSceneDialog.value }
        val scene = runBlocking { vm.repository.allScenes.first() }.single()
        assertEquals("Night Mix", scene.name)
        // Slot 1's chunk holds id|name|path|type|emoji, then volume, reverb, treble and speed
        // after # signs. The two empty active slots add nothing to the string here.
        assertEquals("a|Soft Rain|https://sounds.test/a.mp3|url|🌧#0.7#0.0#0.5#1.0", scene.slotSoundsData)
        rule.onNodeWithText("Save Current Mix").assertDoesNotExist()
    }

    @Test
    fun paywallOpensClosesAndUnlocks() {
        rule.onNodeWithTag("open_paywall_button").performClick()
        rule.onNodeWithTag("paywall_close_button").performClick()
        assertFalse(vm.showPaywall.value)
        rule.onNodeWithTag("open_paywall_button").performClick()
        // Picking the monthly plan and then the trial closes the paywall and makes the user pro,
        // after which the trial button is gone.
        rule.onNodeWithTag("paywall_plan_monthly").performClick()
        rule.onNodeWithTag("paywall_trial_button").performScrollTo().performClick()
        assertFalse(vm.showPaywall.value)
        assertTrue(vm.isProUser.value)
        rule.onNodeWithTag("paywall_trial_button").assertDoesNotExist()
    }
}
