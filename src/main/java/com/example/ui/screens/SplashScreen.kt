/*
 * Shows a full-screen splash with a radial-gradient backdrop and a centered column holding the
 * logo, a pulsing brand title, a faded tagline and a spinning arc loader. A single infinite
 * transition supplies two animated values: the title's opacity and the spinner's start angle. Both
 * values change on every frame while the screen is shown and never settle, so the caller decides
 * when to remove it.
 */
package com.example.ui.screens

import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.components.SleeplyLogo
import com.example.ui.theme.accentBlue
import com.example.ui.theme.accentTeal
import com.example.ui.theme.backgroundDark
import com.example.ui.theme.surfaceRaised
import com.example.ui.theme.textSecondary

/**
 * The caller's modifier is applied to the outer Box before fillMaxSize, so size limits or padding
 * passed in frame the whole backdrop.
 */
@Composable
fun SplashScreenAnimation(
    modifier: Modifier = Modifier
) {
    // Both animations share this one transition, so they run on the same clock and stop together
    // when the composable leaves composition.
    val infiniteTransition = rememberInfiniteTransition(label = "splash_fade_glow")

    // Reverse mode goes from 0.8 to 1.0 over 1400 ms and then back, so one full pulse takes 2800
    // ms and the title never falls below 80% opacity.
    val textAlpha by infiniteTransition.animateFloat(
        initialValue = 0.8f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(1400, easing = EaseInOutSine),
            repeatMode = RepeatMode.Reverse
        ),
        label = "text_glow"
    )

    // Restart jumps from 360 back to 0, which is the same angle, so with linear easing the arc
    // turns smoothly at 360 / 1.2 s = 300 degrees per second.
    val progressSweeping by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "progress_spinner"
    )

    // With no center or radius given, the radial gradient starts at the Box's middle, fading from
    // the translucent raised surface to the dark background at the edges.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                brush = Brush.radialGradient(
                    colors = listOf(
                        surfaceRaised.copy(alpha = 0.25f),
                        backgroundDark
                    )
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        // The Box's contentAlignment centers this Column on screen, and the Column centers each
        // child horizontally.
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Display 200dp logo
            SleeplyLogo(modifier = Modifier.size(200.dp).testTag("splash_animated_logo"))

            Spacer(modifier = Modifier.height(24.dp))

            // Brand Label
            Text(
                text = "Sleeply",
                color = accentTeal,
                fontSize = 42.sp,
                fontWeight = FontWeight.Bold,
                style = TextStyle(
                    letterSpacing = 2.sp,
                    shadow = Shadow(color = accentBlue.copy(alpha = 0.4f), offset = Offset(0f, 4f), blurRadius = 16f)
                ),
                modifier = Modifier.alpha(textAlpha).testTag("splash_brand_title")
            )

            Spacer(modifier = Modifier.height(6.dp))

            // This line keeps a fixed 0.6 alpha rather than textAlpha, so only the brand title
            // pulses.
            Text(
                text = "YOUR COZY CALM ESCAPE",
                color = textSecondary,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                style = TextStyle(letterSpacing = 4.sp),
                modifier = Modifier.alpha(0.6f)
            )

            // The larger 56dp gap sets the loader apart from the text above.
            Spacer(modifier = Modifier.height(56.dp))

            // Custom spinner
            Box(contentAlignment = Alignment.Center, modifier = Modifier.size(36.dp)) {
                // Both strokes are centered on their paths, so half of each line width reaches
                // past the 36dp bounds. The arc covers 100 degrees from progressSweeping, which is
                // measured clockwise from the 3 o'clock position.
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // Track circle
                    drawCircle(
                        color = surfaceRaised.copy(alpha = 0.5f),
                        radius = size.width / 2f,
                        style = Stroke(width = 3.dp.toPx())
                    )
                    // Sweeping arc
                    drawArc(
                        color = accentBlue,
                        startAngle = progressSweeping,
                        sweepAngle = 100f,
                        useCenter = false,
                        style = Stroke(width = 3.5.dp.toPx())
                    )
                }
            }
        }
    }
}
