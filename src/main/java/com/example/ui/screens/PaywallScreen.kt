/*
 * Builds the full-screen subscription offer: a top bar with a close icon, a header, a card of
 * feature lines, two selectable plan cards and the call-to-action links, all in one scrolling
 * column. The screen's only own state is the selected plan index, kept with remember, so it resets
 * when the composable leaves composition. Tapping a plan card writes that index and recomposes
 * both cards. Closing is reported through onDismiss, and the trial and restore taps go to the view
 * model. PaywallFeatureRow and PlanCard are stateless pieces drawn entirely from their parameters.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.SleeplyViewModel
import com.example.ui.theme.backgroundDark
import com.example.ui.theme.gold
import com.example.ui.theme.surface
import com.example.ui.theme.surfaceRaised
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/**
 * TopAppBar is still an experimental Material 3 API, so the opt-in is needed for this call to
 * compile without an error.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PaywallScreen(viewModel: SleeplyViewModel, onDismiss: () -> Unit, modifier: Modifier = Modifier) {
    // The scroll state is remembered so that the scroll offset survives recompositions, such as
    // those caused by changing selectedPlan.
    val scrollState = rememberScrollState()
    // A plan card counts as selected only when this index equals its own number, so exactly one
    // card is highlighted at a time. The trial button's call does not read this value; it only
    // changes how the cards are drawn.
    var selectedPlan by remember { mutableStateOf(0) } // 0 for Annual, 1 for Monthly

    // Scaffold supplies contentPadding for the top bar. The column applies it before
    // verticalScroll so the scrolling content starts below the bar.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = {},
                modifier = Modifier.statusBarsPadding(),
                actions = {
                    IconButton(
                        onClick = onDismiss,
                        modifier = Modifier
                            .padding(end = 12.dp)
                            .testTag("paywall_close_button")
                    ) {
                        // The text in contentDescription is what accessibility services announce
                        // for the icon-only close button.
                        Icon(Icons.Default.Close, contentDescription = "Close Screen", tint = textSecondary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = backgroundDark)
            )
        },
        containerColor = backgroundDark
    ) { contentPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(contentPadding)
                .verticalScroll(scrollState)
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The main column gets unbounded height from verticalScroll, so SpaceBetween has no
            // spare height to share out. Each section is therefore spaced only by its own bottom
            // padding.
            Column(
                modifier = Modifier.padding(top = 16.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The radial gradient radius is given in pixels, not dp. At a density of 2.0 the
                // 65 dp box is 130 px wide, so a 70 px radius fades to transparent just past the
                // circle's 65 px edge.
                Box(
                    modifier = Modifier
                        .size(65.dp)
                        .background(
                            Brush.radialGradient(
                                colors = listOf(
                                    gold.copy(alpha = 0.25f),
                                    Color.Transparent
                                ),
                                radius = 70f
                            ),
                            CircleShape
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // The emoji is drawn as plain text, centred by the Box's contentAlignment.
                    Text("🌙", fontSize = 36.sp)
                }

                // The centred title leaves 12 dp above, below the glow, and 4 dp above the
                // subtitle.
                Text(
                    text = "Sleep Better, Every Night",
                    color = textPrimary,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 12.dp, bottom = 4.dp)
                )

                // The subtitle uses the secondary colour and a smaller size, so it reads as
                // supporting text under the title.
                Text(
                    text = "Unlock the ultimate local soundscape mixing suite.",
                    color = textSecondary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
            }

            // Feature list Table
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 24.dp),
                shape = RoundedCornerShape(24.dp),
                colors = CardDefaults.cardColors(containerColor = surface),
                border = androidx.compose.foundation.BorderStroke(1.dp, surfaceRaised.copy(alpha = 0.8f))
            ) {
                // spacedBy puts 14 dp only between the rows, not before the first or after the
                // last; the card's 20 dp padding frames them.
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    // Each feature line carries its own check-mark emoji in the string, because
                    // PaywallFeatureRow adds no icon.
                    PaywallFeatureRow("✅ Unlimited personalized sound layers")
                    PaywallFeatureRow("✅ Subliminal track sync timing (Curated)")
                    PaywallFeatureRow("✅ Fade volumes with custom sleep timers")
                    PaywallFeatureRow("✅ Save custom soundscape profiles")
                }
            }

            // Register plans
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Annual plan Option
                PlanCard(
                    title = "⭐  ANNUAL PLAN",
                    priceLabel = "$24.99 / Year",
                    savingTag = "SAVE 58% (Best Value)",
                    selected = selectedPlan == 0,
                    onClick = { selectedPlan = 0 },
                    testTagLabel = "paywall_plan_annual"
                )

                // Monthly plan Option
                PlanCard(
                    title = "MONTHLY PLAN",
                    priceLabel = "$4.99 / Month",
                    savingTag = "7-Day Free Trial Included",
                    selected = selectedPlan == 1,
                    onClick = { selectedPlan = 1 },
                    testTagLabel = "paywall_plan_monthly"
                )
            }

            // CTA Actions
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                // The button's click only calls the view model; what unlocking does and whether
                // onDismiss follows is left to the view model.
                Button(
                    onClick = { viewModel.handleFreeTrialUnlock() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .testTag("paywall_trial_button"),
                    shape = RoundedCornerShape(25.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = gold)
                ) {
                    // The label uses backgroundDark on the gold container so the dark text
                    // contrasts with the button fill.
                    Text(
                        text = "Start 7-Day Free Trial",
                        color = backgroundDark,
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 16.sp
                    )
                }

                // The spacer separates the primary button from the row of secondary text links.
                Spacer(modifier = Modifier.height(16.dp))

                // Arrangement.Center keeps the two links and their separator grouped in the middle
                // rather than spread to the edges.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This link triggers the same view-model call as the trial button. Its
                    // clickable comes before padding, so the 8 dp side padding is also inside the
                    // touch area.
                    Text(
                        text = "Restore Purchase",
                        color = textSecondary,
                        fontSize = 12.sp,
                        textDecoration = TextDecoration.Underline,
                        modifier = Modifier
                            .clickable { viewModel.handleFreeTrialUnlock() }
                            .padding(horizontal = 8.dp)
                    )
                    // The separator uses surfaceRaised, which makes it dimmer than the two links
                    // beside it.
                    Text(" | ", color = surfaceRaised, fontSize = 12.sp)
                    // The click handler here is empty, so the underlined text responds to touch
                    // but triggers nothing.
                    Text(
                        text = "Terms of Service",
                        color = textSecondary,
                        fontSize = 12.sp,
                        textDecoration = TextDecoration.Underline,
                        modifier = Modifier
                            .clickable { /* stub */ }
                            .padding(horizontal = 8.dp)
                    )
                }
            }
        }
    }
}

/**
 * Renders one feature line as plain medium-weight text. Any bullet or check mark must already be
 * in the string.
 */
@Composable
fun PaywallFeatureRow(text: String) {
    // The text is not constrained, so a long line wraps inside the card's column width.
    Text(
        text = text,
        color = textPrimary,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium
    )
}

/**
 * Draws one subscription option whose whole card is the click target. Every colour and the border
 * width switch on selected, so the caller owns the selection state and passes it in.
 */
@Composable
fun PlanCard(
    title: String,
    priceLabel: String,
    savingTag: String,
    selected: Boolean,
    onClick: () -> Unit,
    testTagLabel: String,
    modifier: Modifier = Modifier
) {
    // The modifier order puts fillMaxWidth, clickable and testTag on the caller's modifier. The
    // test tag therefore marks the clickable card itself, and UI tests can tap it by that tag.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .testTag(testTagLabel),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = if (selected) surfaceRaised else surface),
        border = androidx.compose.foundation.BorderStroke(
            if (selected) 1.5.dp else 1.dp,
            if (selected) gold else surfaceRaised.copy(alpha = 0.8f)
        )
    ) {
        // SpaceBetween pushes the title and price to the left edge and the saving badge to the
        // right edge of the card.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The title and price stack vertically, with 4 dp of padding above the price.
            Column {
                // The title turns gold when selected, matching the gold border.
                Text(
                    text = title,
                    color = if (selected) gold else textPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                // The price is the largest text on the card. It always uses textPrimary, whatever
                // the selection.
                Text(
                    text = priceLabel,
                    color = textPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }
            // The badge background switches from surfaceRaised to gold on selection. The text
            // colour below is inverted to match.
            Box(
                modifier = Modifier
                    .background(
                        if (selected) gold else surfaceRaised,
                        RoundedCornerShape(8.dp)
                    )
                    .padding(horizontal = 10.dp, vertical = 6.dp)
            ) {
                // The saving text comes in as a finished string. For example, 58% matches $24.99 a
                // year against 12 × $4.99 = $59.88, about 42% of the monthly total.
                Text(
                    text = savingTag,
                    color = if (selected) backgroundDark else textSecondary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
