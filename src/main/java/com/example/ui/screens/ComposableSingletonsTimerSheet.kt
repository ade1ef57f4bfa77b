/*
 * Keeps the timer sheet's close icon and its two button labels as composable lambdas held by one
 * object, so each is created once and then reused. The icon takes no receiver, while both labels
 * need a RowScope receiver and can only be placed in row-scoped content.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.example.ui.theme.backgroundDark
import com.example.ui.theme.textSecondary

/** Shared composable lambdas used by the timer sheet. */
object ComposableSingletonsTimerSheet {
  internal val closeIcon: @Composable () -> Unit = {
      Icon(Icons.Default.Close, contentDescription = "Close", tint = textSecondary)
  }

  /**
   * Uses a fixed white color rather than a theme color.
   */
  internal val stopButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Stop", color = Color.White, fontWeight = FontWeight.Bold)
  }

  /**
   * Uses the same 15 sp bold text in backgroundDark as the paywall's trial button label.
   */
  internal val setTimerButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Set Timer", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = backgroundDark)
  }
}
