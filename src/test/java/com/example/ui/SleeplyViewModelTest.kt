/*
 * Builds SleeplyViewModel directly on the test Application, with no activity, and checks it
 * through its engine's per-slot state. It covers how playScene reads full and older scene chunks,
 * that the library survives a new view model and a clear, that two threads get one database, and
 * how setTimer and its fade change playback.
 */
package com.example.ui

import android.app.Application
import android.media.MediaPlayer
import androidx.test.core.app.ApplicationProvider
import com.example.FreshApp
import com.example.audio.CustomAudioSource
import com.example.data.AppDatabase
import com.example.data.Scene
import com.example.playable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer

/** The rules under the Home and Scenes jobs: scene data, the saved library, the timer and its fade. */
@RunWith(RobolectricTestRunner::class)
class SleeplyViewModelTest {
    /**
     * With no activity rule, FreshApp alone clears the singletons before each test.
     */
    @get:Rule
    val fresh = FreshApp()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Lazy, so the view model is built inside the test, after FreshApp has cleared the singletons.
     */
    private val vm by lazy { SleeplyViewModel(app) }
    private val rain = CustomAudioSource("a", "Soft Rain", "https://sounds.test/a.mp3", "url", "🌧")
    private val ocean = CustomAudioSource("b", "Ocean", "https://sounds.test/b.mp3", "url", "🌊")

    private fun scene(data: String) = Scene(name = "S", sound1Id = null, sound1Volume = 0.5f, sound2Id = null, sound2Volume = 0.5f, sound3Id = null, sound3Volume = 0.5f, slotSoundsData = data)

    /**
     * Gives one slot's sound, volume, reverb, treble and speed at the engine's 0-based index.
     */
    private fun slot(i: Int) = with(vm.audioEngine) {
        listOf(slotCustomAudios[i].value, slotVolumes[i].value, slotReverbs[i].value, slotTrebles[i].value, slotSpeeds[i].value)
    }

    @Test
    fun playSceneReadsFullChunksAndAddsTheirSoundsToTheLibrary() {
        // The empty chunk between ;; is skipped, so Ocean lands in slot 2 and slot 3 stays empty.
        // Two sounds still give three active slots, the minimum.
        vm.playScene(scene("a|Soft Rain|${rain.path}|url|🌧#0.7#0.3#0.6#1.5;;b|Ocean|${ocean.path}|url|🌊#0.2#0.0#0.5#2.0"))
        assertEquals(listOf(rain, 0.7f, 0.3f, 0.6f, 1.5f), slot(0))
        assertEquals(listOf(ocean, 0.2f, 0.0f, 0.5f, 2.0f), slot(1))
        assertNull(vm.audioEngine.slotCustomAudios[2].value)
        assertEquals(3, vm.activeSlotsCount.value)
        // Sounds from full chunks join the library in order, without being added first.
        assertEquals(listOf(rain, ocean), vm.customSounds.value)
    }

    @Test
    fun playSceneMatchesOlderChunksAgainstTheLibrary() {
        listOf(rain, ocean).forEach(vm::addCustomSound)
        // Older chunks name a library id, with or without custom:, followed by up to four numbers.
        // gone:0.9 matches no sound and leaves slot 3 empty. A bare a takes the defaults 0.5, 0.0,
        // 0.5 and 1.0.
        vm.playScene(scene("a:0.8:0.1:0.2:0.75;custom:b:0.3:0.4:0.6:1.25;gone:0.9;a;a;b"))
        assertEquals(listOf(rain, 0.8f, 0.1f, 0.2f, 0.75f), slot(0))
        assertEquals(listOf(ocean, 0.3f, 0.4f, 0.6f, 1.25f), slot(1))
        assertNull(vm.audioEngine.slotCustomAudios[2].value)
        assertEquals(listOf(rain, 0.5f, 0.0f, 0.5f, 1.0f), slot(3))
        // Six chunks, the unmatched one included, give six active slots. Repeats of a add no
        // second library entry.
        assertEquals(6, vm.activeSlotsCount.value)
        assertEquals(listOf(rain, ocean), vm.customSounds.value)
    }

    @Test
    fun libraryComesBackFromSharedPreferences() {
        vm.addCustomSound(rain)
        vm.addCustomSound(CustomAudioSource("f", "My File", "/data/imported_audio/f.mp3", "file", "🎵"))
        // A second view model on the same Application reads both sounds back, the file entry
        // included.
        assertEquals(vm.customSounds.value, SleeplyViewModel(app).customSounds.value)
    }

    @Test
    fun clearedDataLeavesNoOldSoundsToSaveAgain() {
        vm.addCustomSound(rain)
        vm.clearAllUserData()
        vm.addCustomSound(ocean)
        // After clearAllUserData, adding Ocean persists only Ocean, and Soft Rain is not written
        // back.
        assertEquals(listOf(ocean), SleeplyViewModel(app).customSounds.value)
    }

    @Test
    fun threadsMeetingAtTheLockShareOneDatabase() {
        val built = arrayOfNulls<AppDatabase>(2)
        val threads = (0..1).map { i -> Thread { built[i] = AppDatabase.getDatabase(app) } }
        // Holding the monitor of AppDatabase's companion keeps both threads from finishing
        // getDatabase once started.
        synchronized(AppDatabase) {
            threads.forEach { it.start() }
            // Spins until both threads are BLOCKED, waiting for a monitor, so they go through one
            // after the other once the block ends.
            while (threads.any { it.state != Thread.State.BLOCKED }) Thread.sleep(1)
        }
        threads.forEach { it.join() }
        // The second thread gets the instance the first one built.
        assertSame(built[0], built[1])
    }

    @Test
    fun zeroMinutesClearsTheTimerAndKeepsPlaying() {
        playable(rain.path)
        vm.loadCustomSoundIntoSlot(1, rain)
        // 30 minutes with 5 of fade gives 1800 seconds.
        vm.setTimer(30, 5)
        assertTrue(vm.isPlaying.value)
        assertEquals(1800, vm.timerRemaining.value)
        // Zero clears the remaining time, the total and the fade together, without pausing
        // playback.
        vm.setTimer(0)
        assertEquals(listOf(0, 0, 0), listOf(vm.timerRemaining.value, vm.timerTotal.value, vm.fadeDurationMinutes.value))
        assertTrue(vm.isPlaying.value)
    }

    @Test
    fun volumeFadesOverTheTimersLastMinutes() {
        val players = mutableListOf<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        playable(rain.path)
        vm.loadCustomSoundIntoSlot(1, rain)
        vm.setVolumeForSlot(1, 0.5f)
        // A 10-minute timer with a 5-minute fade holds volume 0.5 until 300 seconds remain, then
        // lowers it in line with the time left.
        vm.setTimer(10, 5)
        val player = shadowOf(players.single())

        // The timer ticks down once a second while playing, so a value is read within a second or two.
        fun fadesTo(remaining: Int, expected: Float) {
            // Sets the remaining seconds directly on the engine, so each case starts from a known
            // point.
            vm.audioEngine.timerRemaining.value = remaining
            var tries = 300
            // Allows up to 300 rounds of running the main looper and sleeping 10 ms, about three
            // seconds, for the volume to settle within 0.005.
            while (Math.abs(player.leftVolume - expected) > 0.005f && tries-- > 0) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(10)
            }
            assertEquals(expected, player.leftVolume, 0.005f)
        }
        // 500 s left is before the fade, so the volume is the full 0.5. 150 s is half of 300,
        // giving 0.25, and 30 s is a tenth, giving 0.05.
        fadesTo(500, 0.5f)
        fadesTo(150, 0.25f)
        fadesTo(30, 0.05f)
    }
}
