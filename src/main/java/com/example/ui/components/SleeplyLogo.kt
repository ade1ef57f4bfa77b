/*
 * Draws an animated sleep-themed logo: one infinite transition drives six float animations (moon
 * bob and tilt, two star fades, star spin, wave phase), and a single Canvas block reads them each
 * frame. Painting order sets the layering: a radial glow, three four-point stars, the moved and
 * tilted moon group with its eye and cloud, then two sampled waves on top. Positions and moon,
 * cloud and wave sizes scale from the canvas width, while star radii, eye size, wave heights and
 * stroke widths are fixed pixel values.
 */
package com.example.ui.components

import androidx.compose.animation.core.EaseInOutCubic
import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.dp
import com.example.ui.theme.accentBlue
import com.example.ui.theme.accentTeal
import com.example.ui.theme.gold
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * The outer box size is appended after the caller's modifier, so a size the caller sets earlier in
 * the chain constrains it rather than being replaced.
 */
@Composable
fun SleeplyLogo(
    modifier: Modifier = Modifier
) {
    // All six animations hang off this one transition, so they share one clock and run for as long
    // as the composable stays in composition.
    val infiniteTransition = rememberInfiniteTransition(label = "sleeply_logo_animation")
    
    // Animated floating offset for the moon
    val floatOffset by infiniteTransition.animateFloat(
        initialValue = -8f,
        targetValue = 8f,
        animationSpec = infiniteRepeatable(
            animation = tween(3000, easing = EaseInOutSine),
            repeatMode = RepeatMode.Reverse
        ),
        label = "moon_float"
    )

    // Animated gentle rotation for the moon
    val rotationAngle by infiniteTransition.animateFloat(
        initialValue = -5f,
        targetValue = 5f,
        animationSpec = infiniteRepeatable(
            animation = tween(4000, easing = EaseInOutCubic),
            repeatMode = RepeatMode.Reverse
        ),
        label = "moon_tilt"
    )

    // Twinkling star alphas
    val starAlpha1 by infiniteTransition.animateFloat(
        initialValue = 0.2f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(1500, easing = EaseInOutSine),
            repeatMode = RepeatMode.Reverse
        ),
        label = "star_alpha_1"
    )

    // Full cycles last 3 s for the first fade and 4.4 s for this one, so the two stars fade out of
    // step and only line up again every 66 s.
    val starAlpha2 by infiniteTransition.animateFloat(
        initialValue = 1.0f,
        targetValue = 0.1f,
        animationSpec = infiniteRepeatable(
            animation = tween(2200, easing = EaseInOutSine),
            repeatMode = RepeatMode.Reverse
        ),
        label = "star_alpha_2"
    )

    // Linear easing with Restart works here because 360° and 0° are the same angle, so the jump
    // back is invisible.
    val starRotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(12000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "star_rotation"
    )

    // The range is one full period (0 to 2π), so both waves' phases are the same at both ends and
    // Restart loops them without a jump.
    val sleepWaveOffset by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = (2 * Math.PI).toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(4500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "sleep_wave"
    )

    // The 160 dp canvas sits centred in a 180 dp box, leaving 10 dp on each side.
    Box(
        modifier = modifier.size(180.dp),
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.size(160.dp)) {
            val centerX = size.width / 2f
            val centerY = size.height / 2f
            // Most geometry is a multiple of this; for example, a 320 px wide canvas gives a moon
            // radius of 102.4 px.
            val moonRadius = size.width * 0.32f
            
            // Draw background calm glow
            val glowPaint = Brush.radialGradient(
                colors = listOf(
                    accentBlue.copy(alpha = 0.25f),
                    accentTeal.copy(alpha = 0.05f),
                    Color.Transparent
                ),
                center = Offset(centerX, centerY),
                radius = moonRadius * 2.2f
            )
            // The glow radius is 0.704 of the canvas width, larger than half the width, so the
            // gradient's transparent end lies beyond the canvas edges.
            drawCircle(
                brush = glowPaint,
                center = Offset(centerX, centerY),
                radius = moonRadius * 2.2f
            )

            // Draw twinkling stars
            fun drawFourPointStar(center: Offset, radius: Float, alpha: Float, rotation: Float) {
                // Each quadratic curve uses the star centre as its control point, so the sides bow
                // inward between the top, right, bottom and left tips, forming a pinched
                // four-point sparkle.
                val starPath = Path().apply {
                    moveTo(center.x, center.y - radius)
                    quadraticBezierTo(
                        center.x, center.y,
                        center.x + radius, center.y
                    )
                    quadraticBezierTo(
                        center.x, center.y,
                        center.x, center.y + radius
                    )
                    quadraticBezierTo(
                        center.x, center.y,
                        center.x - radius, center.y
                    )
                    quadraticBezierTo(
                        center.x, center.y,
                        center.x, center.y - radius
                    )
                    close()
                }
                
                // The rotation is scoped to this block, so it turns only this star about its own
                // centre and leaves later drawing untouched.
                withTransform({
                    rotate(rotation, center)
                }) {
                    // The gradient runs from solid gold at the centre to 40% gold at the tips, and
                    // the alpha argument then dims the whole star.
                    drawPath(
                        path = starPath,
                        brush = Brush.radialGradient(
                            colors = listOf(
                                gold,
                                gold.copy(alpha = 0.4f)
                            ),
                            center = center,
                            radius = radius
                        ),
                        alpha = alpha
                    )
                }
            }

            // Star positions scaled relative to canvas size
            drawFourPointStar(
                center = Offset(centerX - moonRadius * 1.1f, centerY - moonRadius * 0.9f),
                radius = 12f,
                alpha = starAlpha1,
                rotation = starRotation
            )

            // At full spin this star reaches -540°, the same as 180°; a four-point star looks
            // identical every 90°, so the restart stays seamless.
            drawFourPointStar(
                center = Offset(centerX + moonRadius * 1.2f, centerY - moonRadius * 0.4f),
                radius = 9f,
                alpha = starAlpha2,
                rotation = -starRotation * 1.5f
            )

            // This star shares the first star's phase but is scaled to 0.16–0.8 alpha, and its 45°
            // offset keeps it from matching the first star's pose.
            drawFourPointStar(
                center = Offset(centerX + moonRadius * 0.8f, centerY + moonRadius * 1.1f),
                radius = 10f,
                alpha = starAlpha1 * 0.8f,
                rotation = starRotation + 45f
            )

            // Apply floating and rotating animations to the Moon
            withTransform({
                // The bob moves the moon group vertically by -8 to +8 pixels.
                translate(top = floatOffset)
                // Transforms apply in call order, so this pivot is in already-translated
                // coordinates and the moon tilts about its own centre while it bobs.
                rotate(rotationAngle, pivot = Offset(centerX, centerY))
            }) {
                // Crescent moon Path
                val moonPath = Path().apply {
                    // Outer circle
                    addArc(
                        oval = Rect(
                            left = centerX - moonRadius,
                            top = centerY - moonRadius,
                            right = centerX + moonRadius,
                            bottom = centerY + moonRadius
                        ),
                        startAngleDegrees = -115f,
                        sweepAngleDegrees = 230f
                    )
                    // Inner circle cutout for crescent
                    arcTo(
                        rect = Rect(
                            left = centerX - moonRadius * 0.62f,
                            top = centerY - moonRadius * 1.05f,
                            right = centerX + moonRadius * 1.18f,
                            bottom = centerY + moonRadius * 1.05f
                        ),
                        startAngleDegrees = 115f,
                        sweepAngleDegrees = -230f,
                        forceMoveTo = false
                    )
                    // The outer arc sweeps 230° from -115° through the right-hand side, then arcTo
                    // follows a narrower, taller oval centred 0.28 moon radii further right back
                    // the other way; forceMoveTo = false links the two arcs with a straight
                    // segment.
                    close()
                }
                
                // Fill moon with golden gradient
                drawPath(
                    path = moonPath,
                    brush = Brush.linearGradient(
                        colors = listOf(gold, Color(0xFFF59E0B), Color(0xFFD97706))
                    )
                )

                // Closed sleeping eye on the moon
                drawArc(
                    color = Color(0xFF78350F).copy(alpha = 0.8f),
                    startAngle = 10f,
                    sweepAngle = 160f,
                    useCenter = false,
                    topLeft = Offset(
                        centerX + moonRadius * 0.15f - 6f,
                        centerY - moonRadius * 0.2f - 6f
                    ),
                    size = Size(12f, 12f),
                    style = Stroke(width = 3.5f)
                )

                // Cozy cloud resting against the moon
                val cloudCenterX = centerX - moonRadius * 0.15f
                // The cloud is drawn after the moon in the same transform, so it covers the moon's
                // lower part and bobs and tilts with it.
                val cloudCenterY = centerY + moonRadius * 0.6f
                val cloudWidth = moonRadius * 1.4f
                // Corner radius is half this height, which turns the base rectangle into a pill
                // with fully rounded ends.
                val cloudHeight = moonRadius * 0.65f

                // Cloud base
                drawRoundRect(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color.White,
                            Color(0xFFE2E8F0)
                        )
                    ),
                    topLeft = Offset(
                        cloudCenterX - cloudWidth / 2f,
                        cloudCenterY - cloudHeight / 2f
                    ),
                    size = Size(cloudWidth, cloudHeight),
                    cornerRadius = CornerRadius(cloudHeight / 2f)
                )

                // Puffy white bumps on top of the cloud
                drawCircle(
                    color = Color.White,
                    radius = cloudHeight * 0.6f,
                    center = Offset(cloudCenterX - cloudWidth * 0.2f, cloudCenterY - cloudHeight * 0.25f)
                )
                // The larger bump sits higher and further right than the first, giving an uneven
                // top edge.
                drawCircle(
                    color = Color.White,
                    radius = cloudHeight * 0.72f,
                    center = Offset(cloudCenterX + cloudWidth * 0.15f, cloudCenterY - cloudHeight * 0.35f)
                )
            }

            // Draw a sweet sleep wave right under the moon
            val baseWaveY = centerY + moonRadius * 1.35f
            // The base line is 0.932 of the canvas width from the top, because 0.5 + 0.32 × 1.35 =
            // 0.932.
            val waveWidth = size.width
            
            val wavePath1 = Path()
            var first = true
            // Samples every 2 px; if the integer width is odd, the last point falls at width minus
            // 1.
            for (x in 0..waveWidth.toInt() step 2) {
                val normalizedX = x.toFloat() / waveWidth
                // The sin(πx) envelope is zero at both edges and peaks at 11 px mid-canvas,
                // pinning the wave to the base line at the sides.
                val amplitude = 11f * sin(normalizedX * PI.toFloat())
                // Three times π across the width gives 1.5 cycles; adding the growing phase shifts
                // the crests toward smaller x over time.
                val y = baseWaveY + amplitude * sin(normalizedX * 3f * PI + sleepWaveOffset).toFloat()
                // The first sample starts the path and every later sample extends it with a
                // straight segment, so the curve is a polyline.
                if (first) {
                    wavePath1.moveTo(x.toFloat(), y)
                    first = false
                } else {
                    wavePath1.lineTo(x.toFloat(), y)
                }
            }

            val wavePath2 = Path()
            first = true
            for (x in 0..waveWidth.toInt() step 2) {
                val normalizedX = x.toFloat() / waveWidth
                val amplitude = 8f * sin(normalizedX * PI.toFloat())
                // This wave sits 5 px lower, peaks at 8 px and spans 1.25 cycles; subtracting the
                // phase moves it in the opposite direction to the first wave.
                val y = baseWaveY + 5f + amplitude * cos(normalizedX * 2.5 * PI - sleepWaveOffset).toFloat()
                if (first) {
                    wavePath2.moveTo(x.toFloat(), y)
                    first = false
                } else {
                    wavePath2.lineTo(x.toFloat(), y)
                }
            }

            // Draw the sleep waves
            drawPath(
                path = wavePath1,
                color = accentTeal.copy(alpha = 0.5f),
                style = Stroke(width = 3f)
            )
            // Drawn last, this wave lies above the first wherever the two cross.
            drawPath(
                path = wavePath2,
                color = accentBlue.copy(alpha = 0.4f),
                style = Stroke(width = 2.5f)
            )
        }
    }
}
