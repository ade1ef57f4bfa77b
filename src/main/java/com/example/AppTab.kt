/*
 * Defines the app's two tabs, each carrying the label, icon and tag string that a tab bar can read
 * from one place.
 */
package com.example

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Star
import androidx.compose.ui.graphics.vector.ImageVector

enum class AppTab(
    val displayName: String,
    val icon: ImageVector,
    val tag: String
) {
    HOME("Home", Icons.Filled.Home, "tab_home"),
    SCENES("Scenes", Icons.Filled.Star, "tab_scenes")
}
