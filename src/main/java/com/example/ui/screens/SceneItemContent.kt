package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.example.audio.CustomAudioSource
import com.example.data.Scene
import com.example.ui.SleeplyViewModel

// Row for one scene: a click plays it and goes home, a long click marks it as the scene whose actions are shown
internal class SceneItemContent(
    private val items: List<Scene>,
    private val customSoundsList: List<CustomAudioSource>,
    private val viewModel: SleeplyViewModel,
    private val onNavigateToHome: () -> Unit,
    private val activeActionScene: MutableState<Scene?>,
    private val isProUser: State<Boolean>
) {
    @Composable
    operator fun invoke(_lazyItemScope: LazyItemScope, index: Int) {
        // The scene is captured here, so both click handlers act on this row's scene.
        val scene = items[index]
        // Reading isProUser.value during composition makes the row recompose when it changes; a
        // click starts playback before navigating home.
        SceneRowItem(
            scene = scene,
            customSounds = customSoundsList,
            onPlay = { viewModel.playScene(scene); onNavigateToHome() },
            onMoreClick = { activeActionScene.value = scene },
            isPro = isProUser.value
        )
    }
}
