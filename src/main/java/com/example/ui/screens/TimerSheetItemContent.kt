/*
 * Renders one row of a lazy list of preset fade options as a clickable card, and is used as the
 * per-index item content function. Each call takes the option at the given index and compares its
 * minutes with the shared selectedFadeMinutes state to pick the card colours. It also builds a
 * click handler that writes those minutes back into that same state, so a click changes which card
 * shows as selected.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.ui.theme.accentBlue
import com.example.ui.theme.surfaceRaised
import com.example.ui.theme.textPrimary

/**
 * Implements the four-argument function type of a lazy list item slot: the item scope, the index,
 * the composer and the caller's changed flags.
 */
class TimerSheetItemContent(
    private val items: List<PresetFadeOption>,
    private val selectedFadeMinutes: MutableState<Int>,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // dirty starts as the caller's flags, and a check is added only for a parameter the caller
        // left unmarked, by asking the composer whether it changed since the last composition.
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skip recomposition when neither the scope nor the index changed.
        if ((dirty and 147) == 146 && composer.skipping) {
            // skipToGroupEnd keeps the previously composed card, and the return skips everything
            // below, including the trace calls.
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }
        // index must be below items.size, or items[index] throws.
        val option = items[index]
        composer.startReplaceGroup(116378594)
        sourceInformation(composer, "C*286@12695L100,290@12913L128,295@13249L603,284@12606L1246:TimerSheet.kt#2thlc2")
        // With selectedFadeMinutes at 10, only an option whose minutes is 10 gets accentBlue and a
        // transparent border, and every other option gets surfaceRaised.
        val isSelected = (selectedFadeMinutes.value == option.minutes)
        sourceInformationMarkerStart(composer, 973589531, "CC(remember):TimerSheet.kt#9igjgp")
        val optionChanged = composer.changed(option)
        var remembered = composer.rememberedValue()
        // The handler is rebuilt only when option differs from the last composition or nothing has
        // been stored yet, so clickable otherwise gets the same lambda instance.
        if (optionChanged || remembered === Composer.Empty) {
            val select: () -> Unit = { selectedFadeMinutes.value = option.minutes }
            remembered = select
            composer.updateRememberedValue(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = remembered as () -> Unit
        sourceInformationMarkerEnd(composer)
        // The tag embeds the minutes, as in fade_preset_15, so two options with equal minutes
        // would share a tag.
        val clickModifier = Modifier.clickable(onClick = onClick).testTag("fade_preset_${option.minutes}")
        // The Card is composed through a composable lambda called with this composer, since a plain
        // invoke can't call composables itself.
        val card: @Composable () -> Unit = {
            Card(
                modifier = clickModifier,
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = if (isSelected) accentBlue else surfaceRaised),
                border = BorderStroke(1.dp, if (isSelected) Color.Transparent else surfaceRaised.copy(alpha = 0.8f)),
            ) {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 18.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        option.minutes.toString(),
                        color = textPrimary,
                    )
                }
            }
        }
        @Suppress("UNCHECKED_CAST")
        (card as (Composer, Int) -> Unit)(composer, 0)
        // This closes the group opened by startReplaceGroup above, and both calls run on every
        // path that was not skipped.
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
