/*
 * Wraps a screen's content in Material 3 with one fixed dark color scheme built from the night
 * palette; no light scheme is chosen here.
 */
package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

@Composable
fun SleeplyTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = accentBlue,
            onPrimary = backgroundDark,
            secondary = accentTeal,
            onSecondary = backgroundDark,
            tertiary = gold,
            error = errorRed,
            background = backgroundDark,
            onBackground = textPrimary,
            surface = surface,
            onSurface = textPrimary,
            surfaceVariant = surfaceRaised,
            onSurfaceVariant = textSecondary
        ),
        content = content
    )
}
