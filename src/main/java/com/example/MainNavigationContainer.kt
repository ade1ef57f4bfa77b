/*
 * Shows a Material 3 bottom bar with one item per AppTab entry and draws the chosen tab's screen
 * in the Scaffold body below it. The selected tab is the only state here. It is kept with
 * rememberSaveable. Tapping an item changes it, and so does the Scenes screen's onNavigateToHome
 * callback; the when block then swaps the screen. Both screens get the same view model.
 */
package com.example

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.example.ui.SleeplyViewModel
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.ScenesScreen
import com.example.ui.theme.accentBlue
import com.example.ui.theme.backgroundDark
import com.example.ui.theme.surface
import com.example.ui.theme.textSecondary

/**
 * The main screen after the splash: a bottom bar over AppTab's entries and the chosen tab's screen.
 */
@Composable
fun MainNavigationContainer(viewModel: SleeplyViewModel) {
    // An enum value, so rememberSaveable can store it across recreation; the screen starts on HOME
    // unless a saved value is restored.
    var selectedTab by rememberSaveable { mutableStateOf(AppTab.HOME) }

    Scaffold(
        containerColor = backgroundDark,
        bottomBar = {
            NavigationBar(containerColor = surface) {
                // The bar follows AppTab's declaration order, and each item's testTag comes from
                // its tab. The icon has no content description because the label already names the
                // tab.
                AppTab.entries.forEach { tab ->
                    NavigationBarItem(
                        selected = selectedTab == tab,
                        onClick = { selectedTab = tab },
                        icon = { Icon(tab.icon, contentDescription = null) },
                        label = { Text(tab.displayName) },
                        modifier = Modifier.testTag(tab.tag),
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = backgroundDark,
                            selectedTextColor = accentBlue,
                            indicatorColor = accentBlue,
                            unselectedIconColor = textSecondary,
                            unselectedTextColor = textSecondary
                        )
                    )
                }
            }
        }
    ) { innerPadding ->
        // The screens' own Scaffolds keep the status bar clear, so only the bottom bar's share of
        // the insets is passed on.
        Box(Modifier.padding(innerPadding).consumeWindowInsets(innerPadding)) {
            // Every AppTab entry needs a branch here, or its tab shows nothing. Scenes gets a
            // callback that sets the selection back to HOME.
            when (selectedTab) {
                AppTab.HOME -> HomeScreen(viewModel)
                AppTab.SCENES -> ScenesScreen(viewModel, onNavigateToHome = { selectedTab = AppTab.HOME })
            }
        }
    }
}
