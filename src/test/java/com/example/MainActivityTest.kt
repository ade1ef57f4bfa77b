/*
 * Drives the app from launch. The splash shows first without a tab bar, then the tabs appear with
 * Home selected, and the Scenes tab opens on its empty state. FreshApp runs before the activity
 * rule, so that empty state comes from a fresh database.
 */
package com.example

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule(order = 0)
    val fresh = FreshApp()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun splashThenTabsThenScenes() {
        // With auto-advance off, the clock moves only when told. The splash can then be checked
        // after one frame, and the 2700 ms jump passes it before the tabs are looked for.
        rule.mainClock.autoAdvance = false
        rule.mainClock.advanceTimeByFrame()
        rule.onNodeWithText("Sleeply").assertIsDisplayed()
        rule.onNodeWithTag("tab_home").assertDoesNotExist()
        rule.mainClock.advanceTimeBy(2700)
        rule.mainClock.autoAdvance = true
        rule.onNodeWithTag("tab_home").assertIsSelected()
        rule.onNodeWithTag("tab_scenes").performClick().assertIsSelected()
        rule.onNodeWithText("No Saved Scenes Yet").assertIsDisplayed()
    }
}
