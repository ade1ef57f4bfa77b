/*
 * Shows a full-height modal bottom sheet where the user picks a sleep-timer length and a volume
 * fade duration, then passes both to the view model. Preset chips and a custom hours/minutes
 * picker write into local remembered state. Only the confirm button reads that state, turns it
 * into a total number of minutes and calls setTimer. While the view model reports remaining time
 * above zero, a countdown card appears with a button that calls clearTimer instead. Every exit
 * path (swipe, close icon, stop or confirm) ends by calling onDismiss, so the caller decides when
 * the sheet leaves composition.
 */
package com.example.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.SleeplyViewModel
import com.example.ui.theme.accentBlue
import com.example.ui.theme.accentTeal
import com.example.ui.theme.backgroundDark
import com.example.ui.theme.surface
import com.example.ui.theme.surfaceRaised
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/**
 * The opt-in is needed because ModalBottomSheet and its state holder are experimental Material 3
 * APIs. viewModel supplies the timer state and receives the setTimer and clearTimer calls.
 * onDismiss must take the sheet out of composition, since nothing here hides it. modifier is
 * applied to the inner content column, not to the sheet itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TimerSheet(
    viewModel: SleeplyViewModel,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    val isProUser = viewModel.isProUser.collectAsState()
    // The countdown card reads this as seconds: it splits the value into minutes with /60 and
    // seconds with %60. Any value at or below zero hides the card.
    val timerRemaining = viewModel.timerRemaining.collectAsState()
    val savedFade = viewModel.fadeDurationMinutes.collectAsState()

    // Selection state is held with remember, so it survives recomposition. It starts over at these
    // defaults (15-minute preset, 5-minute fade, custom off, 0 h 45 min) each time the sheet
    // enters composition.
    var selectedTimerMins by remember { mutableStateOf(15) }
    var selectedFadeMins by remember { mutableStateOf(5) }
    var isCustom by remember { mutableStateOf(false) }
    // Custom hours and minutes are kept as strings so they can be shown directly. Only the arrow
    // handlers below write them, and those always store digits, which is what lets them call toInt
    // without a guard.
    var customHoursStr by remember { mutableStateOf("0") }
    var customMinutesStr by remember { mutableStateOf("45") }

    // The list is built inline, so it is recreated on every recomposition. The first argument is
    // the minute value compared with selectedTimerMins and the second is the chip label. The
    // default of 15 matches the first entry, so a preset chip is highlighted on first open.
    val timerOptions = listOf(
        PresetTimerOption(15, "15 min", false),
        PresetTimerOption(30, "30 min", false),
        PresetTimerOption(45, "45 min", true),
        PresetTimerOption(60, "1 hr", true),
        PresetTimerOption(120, "2 hr", true)
    )

    // Fade choices are in minutes; 0 is labelled Off and is passed to setTimer like any other
    // value. The default selectedFadeMins of 5 matches the third entry, so one fade chip is
    // highlighted from the start.
    val fadeOptions = listOf(
        PresetFadeOption(0, "Off", false),
        PresetFadeOption(1, "1 min", false),
        PresetFadeOption(5, "5 min", true),
        PresetFadeOption(10, "10 min", true)
    )

    // skipPartiallyExpanded makes the sheet open straight to full height instead of stopping at a
    // half-expanded state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Swiping the sheet down or tapping the scrim calls onDismiss without changing the timer, just
    // like the close icon in the header.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = surface
    ) {
        // navigationBarsPadding keeps the bottom of the content, including the confirm button,
        // clear of the system navigation bar.
        Column(
            modifier = modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 24.dp, vertical = 8.dp)
        ) {
            // 1. Header Controls
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = "⏱", fontSize = 18.sp)
                    Spacer(modifier = Modifier.width(10.dp))
                    Text(
                        text = "Sleep Timer",
                        color = textPrimary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                IconButton(onClick = onDismiss) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Close sheet",
                        tint = textSecondary
                    )
                }
            }

            // Countdown Display if active
            if (timerRemaining.value > 0) {
                // The card is shown only while timerRemaining is positive. Example: 125 gives m =
                // 2 and s = 5, rendered as 02:05 Remaining. Minutes are not folded into hours, so
                // 3725 renders as 62:05.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 16.dp),
                    shape = RoundedCornerShape(24.dp),
                    colors = CardDefaults.cardColors(containerColor = surfaceRaised),
                    border = BorderStroke(1.dp, surfaceRaised.copy(alpha = 0.8f))
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Column {
                            val m = timerRemaining.value / 60
                            val s = timerRemaining.value % 60
                            Text(text = "Active Timer Countdown", color = textSecondary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                            Text(
                                text = "%02d:%02d Remaining".format(m, s),
                                color = accentTeal,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(top = 2.dp)
                            )
                        }
                        // Calls clearTimer before onDismiss. Any selections made on this sheet are
                        // dropped rather than applied, because setTimer is not called on this
                        // path.
                        Button(
                            onClick = {
                                viewModel.clearTimer()
                                onDismiss()
                            },
                            shape = RoundedCornerShape(20.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = Color.Red)
                        ) {
                            Text("Stop Early", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }

            // 2. Timer Limit
            Text(
                text = "Stop Audio After:",
                color = textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 12.dp, bottom = 12.dp)
            )
            
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // A preset counts as active only while custom mode is off, so a preset and the
                // Custom chip are never highlighted together. Tapping a preset stores its minutes
                // and leaves custom mode in one step.
                items(timerOptions) { option ->
                    val active = !isCustom && selectedTimerMins == option.minutes
                    Card(
                        modifier = Modifier.clickable {
                            selectedTimerMins = option.minutes
                            isCustom = false
                        },
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = if (active) accentBlue else surfaceRaised
                        ),
                        border = BorderStroke(1.dp, if (active) Color.Transparent else surfaceRaised.copy(alpha = 0.8f))
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // An active chip gets an accentBlue fill, a fixed text colour instead
                            // of textPrimary, and a transparent border. Inactive chips use
                            // surfaceRaised with a faint border of the same tone. The Custom chip
                            // and the fade chips repeat this styling.
                            Text(
                                text = option.displayLabel,
                                color = if (active) Color(0xFF001D35) else textPrimary,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
                // Custom option chip
                item {
                    // Tapping Custom only turns on custom mode. selectedTimerMins keeps its last
                    // preset value, so tapping that preset again brings it back. The test tag lets
                    // UI tests find this chip.
                    val active = isCustom
                    Card(
                        modifier = Modifier
                            .clickable { isCustom = true }
                            .testTag("timer_custom_trigger"),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = if (active) accentBlue else surfaceRaised
                        ),
                        border = BorderStroke(1.dp, if (active) Color.Transparent else surfaceRaised.copy(alpha = 0.8f))
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = "Custom",
                                color = if (active) Color(0xFF001D35) else textPrimary,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }

            // Custom numeric configuration
            AnimatedVisibility(visible = isCustom) {
                // Shown only in custom mode, with AnimatedVisibility animating it in and out. The
                // hour and minute strings are remembered outside this block, so they keep their
                // values while it is hidden.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // hours
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("Hours", color = textSecondary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        Box(
                            modifier = Modifier
                                .background(surfaceRaised, RoundedCornerShape(8.dp))
                                .padding(12.dp)
                        ) {
                            Text(
                                text = customHoursStr,
                                color = textPrimary,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        // Up/Down buttons for hrs
                        Row(verticalAlignment = Alignment.Top) {
                            // Hours step by one within 0 to 12 and stop at the ends rather than
                            // wrapping. An increment that would reach 13 is ignored, and so is a
                            // decrement below 0. Hours are shown without zero-padding.
                            Text("▲ ", color = accentBlue, modifier = Modifier.clickable {
                                val v = customHoursStr.toInt() + 1
                                if(v <= 12) customHoursStr = v.toString()
                            })
                            Text(" ▼", color = accentBlue, modifier = Modifier.clickable {
                                val v = customHoursStr.toInt() - 1
                                if(v >= 0) customHoursStr = v.toString()
                            })
                        }
                    }
                    Text(":", color = textSecondary, fontSize = 24.sp, modifier = Modifier.padding(horizontal = 14.dp))
                    // minutes
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("Minutes", color = textSecondary, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        Box(
                            modifier = Modifier
                                .background(surfaceRaised, RoundedCornerShape(8.dp))
                                .padding(12.dp)
                        ) {
                            Text(
                                text = customMinutesStr,
                                color = textPrimary,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        // Up/Down buttons for mins
                        Row(verticalAlignment = Alignment.Top) {
                            // Minutes step by five and wrap instead of stopping, with no carry
                            // into hours: 55 + 5 = 60 becomes 00, and 00 - 5 = -5 becomes 55.
                            // Starting from 45, every reachable value is a multiple of five, kept
                            // two digits wide by %02d.
                            Text("▲ ", color = accentBlue, modifier = Modifier.clickable {
                                val v = customMinutesStr.toInt() + 5
                                customMinutesStr = if(v > 59) "00" else "%02d".format(v)
                            })
                            Text(" ▼", color = accentBlue, modifier = Modifier.clickable {
                                val v = customMinutesStr.toInt() - 5
                                customMinutesStr = if(v < 0) "55" else "%02d".format(v)
                            })
                        }
                    }
                }
            }

            // 3. Fade out mechanics
            Text(
                text = "Fade Out Volume Over Last:",
                color = textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(top = 20.dp, bottom = 12.dp)
            )

            LazyRow(
                modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The fade selection does not depend on custom mode. Taps only ever store values
                // taken from fadeOptions, so exactly one fade chip is active at any time.
                items(fadeOptions) { option ->
                    val active = selectedFadeMins == option.minutes
                    Card(
                        modifier = Modifier.clickable { selectedFadeMins = option.minutes },
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = if (active) accentBlue else surfaceRaised
                        ),
                        border = BorderStroke(1.dp, if (active) Color.Transparent else surfaceRaised.copy(alpha = 0.8f))
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = option.displayLabel,
                                color = if (active) Color(0xFF001D35) else textPrimary,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }

            // Bottom Call to action button
            Button(
                onClick = {
                    val finalMins = if (isCustom) {
                        // In custom mode the picker is turned into total minutes. For example, 1
                        // hour and 30 gives 90, and the largest reachable value is 12 * 60 + 55 =
                        // 775. 0 hours and 00 gives 0, which is passed on as is. The fallbacks of
                        // 0 and 15 apply only if a string fails to parse, which the arrow handlers
                        // never cause.
                        val hrs = customHoursStr.toIntOrNull() ?: 0
                        val mins = customMinutesStr.toIntOrNull() ?: 15
                        (hrs * 60) + mins
                    } else {
                        // Outside custom mode, the last tapped preset (or the default 15) is sent.
                        // The fade minutes then go to setTimer alongside it, and only after that
                        // call is the sheet dismissed.
                        selectedTimerMins
                    }
                    viewModel.setTimer(finalMins, selectedFadeMins)
                    onDismiss()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .testTag("set_timer_confirm_button"),
                shape = RoundedCornerShape(25.dp),
                colors = ButtonDefaults.buttonColors(containerColor = accentTeal, contentColor = backgroundDark)
            ) {
                // The icon has no content description because the text beside it already labels
                // the button. Whether playback actually starts is left to setTimer.
                Icon(imageVector = Icons.Default.Alarm, contentDescription = null)
                Spacer(modifier = Modifier.width(8.dp))
                Text("Set Timer and Play", fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
