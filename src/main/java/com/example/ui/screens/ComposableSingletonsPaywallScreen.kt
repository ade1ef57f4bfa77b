/*
 * Holds the paywall screen's fixed pieces of UI as composable lambdas stored in one object, so
 * each lambda is built once when the object is first used and is then handed to the screen as slot
 * content. The lambdas that take no receiver fit plain content parameters, while the ones with
 * ColumnScope or RowScope receivers can only be passed where column-scoped or row-scoped content
 * is expected.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.backgroundDark
import com.example.ui.theme.surfaceRaised
import com.example.ui.theme.textSecondary

/** Shared composable lambdas used by the paywall screen. */
object ComposableSingletonsPaywallScreen {
  /**
   * Draws nothing, so a slot given this lambda stays empty.
   */
  internal val emptyTitle: @Composable () -> Unit = {
  }

  /**
   * The 18 dp icon is centered in a 36 dp circle, leaving (36 − 18) / 2 = 9 dp of background on
   * each side.
   */
  internal val closeButtonFace: @Composable () -> Unit = {
    Box(modifier = Modifier
    .size(36.dp)
    .background(color = surfaceRaised, shape = CircleShape),
      contentAlignment = Alignment.Center) {
          Icon(Icons.Default.Close, contentDescription = "Close", tint = textSecondary, modifier = Modifier.size(18.dp))
      }
  }

  /**
   * The ColumnScope receiver goes unused; the inner Column fills the width with 20 dp padding, and
   * its six rows get five 12 dp gaps, which is 60 dp of spacing in total.
   */
  internal val featureList: @Composable ColumnScope.() -> Unit = {
    Column(Modifier.fillMaxWidth().padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
          // Each string carries its own check mark and two spaces, so the bullet is drawn as part
          // of the text.
          PaywallFeatureRow("✓  60+ authentic comforting sleep sounds")
          PaywallFeatureRow("✓  Layer up to 3 sounds simultaneously (vs 2)")
          PaywallFeatureRow("✓  Unlimited sleep timer with custom dials")
          PaywallFeatureRow("✓  Fade-out customization over final minutes")
          PaywallFeatureRow("✓  Save and duplicate unlimited custom Scenes")
          PaywallFeatureRow("✓  Full local offline audio generation (No Ads)")
      }
  }

  /**
   * The RowScope receiver lets this label be passed as row-scoped content, such as a button's
   * body.
   */
  internal val trialButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Start 7-Day Free Trial", fontSize = 15.sp, fontWeight = FontWeight.Bold, color = backgroundDark)
  }
}
