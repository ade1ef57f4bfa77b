package com.example

import android.content.Context
import android.net.Uri
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.example.audio.SleeplyAudioEngine
import com.example.data.AppDatabase
import com.example.ui.SleeplyViewModel
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The engine, the database and the view-model factory (with the Application it was first given)
 * are process-wide singletons that Robolectric keeps from one test to the next, though each test
 * has an Application and data folder of its own: this rule, ordered before the activity's, starts
 * each test without them.
 */
class FreshApp : ExternalResource() {
    override fun before() {
        listOf(AppDatabase::class.java, SleeplyAudioEngine::class.java).forEach { it.clear("INSTANCE") }
        ViewModelProvider.AndroidViewModelFactory::class.java.clear("_instance")
    }

    private fun Class<*>.clear(field: String) = getDeclaredField(field).apply { isAccessible = true }.set(null, null)
}

typealias MainRule = AndroidComposeTestRule<*, MainActivity>

/** The activity's own view model, as `by viewModels()` hands it out. */
val MainRule.viewModel: SleeplyViewModel
    get() = ViewModelProvider(activity)[SleeplyViewModel::class.java]

/** Lets the splash's 2.6 s pass, so the main screen shows. */
fun MainRule.pastSplash() {
    mainClock.advanceTimeBy(3000)
    waitForIdle()
}

/** Makes a path or link playable for Robolectric's MediaPlayer, in both forms the engine uses. */
fun playable(path: String) {
    val context = ApplicationProvider.getApplicationContext<Context>()
    val info = ShadowMediaPlayer.MediaInfo(60_000, 0)
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info)
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(path)), info)
}

/** Brings a row of the Home list into view. */
fun MainRule.scrollTo(tag: String) {
    onNodeWithTag("home_list").performScrollToNode(hasTestTag(tag))
}
