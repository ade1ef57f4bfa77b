/*
 * Tests the Scenes tab using scenes written straight into the repository. It covers the empty
 * state, list order and row text, loading a scene into the mixer, the list width on a wide screen,
 * and a row sheet's rename, duplicate and delete actions. Scene data uses full
 * id|name|path|type|emoji#volume#reverb#treble#speed chunks and older id-based ones such as
 * custom:a:0.4.
 */
package com.example.ui

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.example.FreshApp
import com.example.MainActivity
import com.example.audio.CustomAudioSource
import com.example.data.Scene
import com.example.pastSplash
import com.example.playable
import com.example.viewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ScenesScreenTest {
    @get:Rule(order = 0)
    val fresh = FreshApp()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * This is a getter, so each use gets the activity's current view model.
     */
    private val vm get() = rule.viewModel
    private val rain = CustomAudioSource("a", "Soft Rain", "https://sounds.test/a.mp3", "url", "🌧")
    private val ocean = CustomAudioSource("b", "Ocean", "https://sounds.test/b.mp3", "url", "🌊")

    @Before
    fun start() = rule.pastSplash()

    /**
     * Reads the current scene list once from the repository's flow, blocking the test thread.
     */
    private fun scenes() = runBlocking { vm.repository.allScenes.first() }

    /** Stores a scene, opens the Scenes tab and gives back the stored scene. */
    private fun stored(name: String, data: String, timestamp: Long = 1000L): Scene {
        // The sound1 to sound3 columns are left empty, so only slotSoundsData carries the mix.
        runBlocking { vm.repository.insert(Scene(name = name, sound1Id = null, sound1Volume = 0.5f, sound2Id = null, sound2Volume = 0.5f, sound3Id = null, sound3Volume = 0.5f, timestamp = timestamp, slotSoundsData = data)) }
        rule.onNodeWithTag("tab_scenes").performClick()
        // The scene's name appearing on screen marks that the inserted row has reached the list.
        rule.waitUntil { rule.onAllNodesWithText(name).fetchSemanticsNodes().isNotEmpty() }
        // The scene is read back so that its stored id, which the row and sheet tags use, is
        // known.
        return scenes().first { it.name == name }
    }

    private fun openSheet(scene: Scene) {
        // The ellipsis is looked up in the unmerged tree, where a tag inside a row that merges its
        // children's semantics can still be found.
        rule.onNodeWithTag("scene_ellipsis_${scene.id}", useUnmergedTree = true).performClick()
    }

    @Test
    fun emptyScenesOfferTheWayToThePlayer() {
        rule.onNodeWithTag("tab_scenes").performClick()
        rule.onNodeWithText("No Saved Scenes Yet").assertExists()
        rule.onNodeWithText("Go to Player").performClick()
        rule.onNodeWithTag("tab_home").assertIsSelected()
    }

    @Test
    fun scenesListNewestFirstWithTheirSoundNames() {
        // Both sounds are in the library first, so custom:a in the newer scene resolves to Soft
        // Rain.
        rule.runOnIdle { listOf(rain, ocean).forEach(vm::addCustomSound) }
        stored("Old", "a|Soft Rain|${rain.path}|url|🌧#0.5#0.0#0.5#1.0", timestamp = 1000L)
        stored("New", "b|Ocean|${ocean.path}|url|🌊#0.5#0.0#0.5#1.0;custom:a:0.4", timestamp = 2000L)
        val newTop = rule.onNodeWithText("New").fetchSemanticsNode().positionInRoot.y
        val oldTop = rule.onNodeWithText("Old").fetchSemanticsNode().positionInRoot.y
        // Timestamp 2000 sorts above 1000, and a smaller y is higher on screen.
        assertTrue(newTop < oldTop)
        // The New row joins its sound names with " • " in slot order and strings their emojis
        // together, giving Ocean • Soft Rain and 🌊🌧. The Old row's one sound gives plain Soft
        // Rain.
        rule.onNodeWithText("Ocean • Soft Rain").assertExists()
        rule.onNodeWithText("🌊🌧").assertExists()
        rule.onNodeWithText("Soft Rain").assertExists()
    }

    @Test
    fun tappingARowLoadsItsSlotsAndGoesHome() {
        // Both links are registered with the shadow MediaPlayer before the scene is loaded into
        // the slots.
        listOf(rain, ocean).forEach { playable(it.path) }
        val scene = stored("Night", "a|Soft Rain|${rain.path}|url|🌧#0.7#0.3#0.6#1.5;b|Ocean|${ocean.path}|url|🌊#0.2#0.0#0.5#1.0")
        // Tapping a row loads its scene and switches to the Home tab.
        rule.onNodeWithTag("scene_row_item_${scene.id}").performClick()
        rule.onNodeWithTag("tab_home").assertIsSelected()
        val engine = vm.audioEngine
        // The two chunks fill slots 1 and 2 in order, and slot 3 stays empty. Slot 1's effects
        // come back as 0.7, 0.3, 0.6 and 1.5.
        assertEquals(listOf(rain, ocean, null), engine.slotCustomAudios.take(3).map { it.value })
        assertEquals(listOf(0.7f, 0.3f, 0.6f, 1.5f), listOf(engine.slotVolumes[0].value, engine.slotReverbs[0].value, engine.slotTrebles[0].value, engine.slotSpeeds[0].value))
        assertEquals(0.2f, engine.slotVolumes[1].value)
        rule.onNodeWithTag("slot_1").assert(hasAnyDescendant(hasText("Soft Rain")))
    }

    @Test
    @Config(qualifiers = "w1000dp-h800dp")
    fun aWideScreenCapsTheList() {
        // An empty data string is enough, since only the row's size is checked.
        val scene = stored("Night", "")
        val row = rule.onNodeWithTag("scene_row_item_${scene.id}").getBoundsInRoot()
        // On a 1000 dp wide screen, the row is expected to be 624 dp wide, within 1 dp.
        assertEquals(624f, (row.right - row.left).value, 1f)
    }

    @Test
    fun renameTrimsTheNameAndIgnoresABlankOne() {
        val scene = stored("Night", "")
        openSheet(scene)
        rule.onNodeWithTag("sheet_action_rename").performClick()
        // The field is cleared first, so the typed text replaces Night instead of being appended
        // to it.
        rule.onNodeWithTag("rename_input_field").performTextClearance()
        rule.onNodeWithTag("rename_input_field").performTextInput("   ")
        rule.onNodeWithTag("rename_confirm_button").performClick()
        // A blank name keeps the dialog open and leaves the stored name unchanged.
        rule.onNodeWithTag("rename_confirm_button").assertExists()
        assertEquals("Night", scenes().single().name)

        rule.onNodeWithTag("rename_input_field").performTextClearance()
        rule.onNodeWithTag("rename_input_field").performTextInput("  Night Rain  ")
        rule.onNodeWithTag("rename_confirm_button").performClick()
        // The rename is stored asynchronously, so the test waits for the trimmed name in the
        // database.
        rule.waitUntil { scenes().single().name == "Night Rain" }
        rule.onNodeWithText("Night Rain").assertExists()
    }

    @Test
    fun duplicateAddsACopy() {
        val scene = stored("Night", "a:0.5")
        openSheet(scene)
        rule.onNodeWithTag("sheet_action_duplicate").performClick()
        rule.waitUntil { scenes().size == 2 }
        // The copy is the scene whose id differs. It gets " (Copy)" after the name and the same
        // data string.
        val copy = scenes().first { it.id != scene.id }
        assertEquals("Night (Copy)", copy.name)
        assertEquals("a:0.5", copy.slotSoundsData)
        rule.onNodeWithText("Night (Copy)").assertExists()
    }

    @Test
    fun deleteRemovesTheRow() {
        val scene = stored("Night", "a:0.5")
        openSheet(scene)
        rule.onNodeWithTag("sheet_action_delete").performClick()
        // Once the only scene is deleted, the list is empty and the empty state comes back.
        rule.waitUntil { scenes().isEmpty() }
        rule.onNodeWithTag("scene_row_item_${scene.id}").assertDoesNotExist()
        rule.onNodeWithText("No Saved Scenes Yet").assertExists()
    }
}
