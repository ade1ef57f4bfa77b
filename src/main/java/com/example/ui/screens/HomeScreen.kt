/*
 * Builds the player screen as a Scaffold around one LazyColumn, in this order: transport buttons,
 * shuffle and save, a mixer header, one card per active slot, then the library with import, link
 * and search. All playback and library state comes from the view model's flows through
 * collectAsState, and every action calls back into the view model. Only the dialog inputs and the
 * link dialog's visibility are local. Slots are numbered from 1 in the UI and in view model calls,
 * while the per-slot flow lists are read at slotIndex - 1.
 */
package com.example.ui.screens

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.audio.CustomAudioSource
import com.example.ui.SleeplyViewModel
import com.example.ui.theme.accentBlue
import com.example.ui.theme.accentTeal
import com.example.ui.theme.backgroundDark
import com.example.ui.theme.errorRed
import com.example.ui.theme.gold
import com.example.ui.theme.surface
import com.example.ui.theme.surfaceRaised
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import kotlin.math.roundToInt

/**
 * The player: play/pause, the sleep timer, shuffle and save, the mixing slots and the sound
 * library. Everything goes through the view model; only the dialogs' inputs live here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    viewModel: SleeplyViewModel,
    modifier: Modifier = Modifier
) {
    // Needed by displayNameOf inside the picker callback, which runs outside composition.
    val context = LocalContext.current
    // Each collected flow recomposes the screen when it changes. timerRemaining is treated as
    // whole seconds by the timer label's /60 and %60 split.
    val isPlaying by viewModel.isPlaying.collectAsState()
    val timerRemaining by viewModel.timerRemaining.collectAsState()
    // This count drives the header text, the add and remove limits and how many slot cards are
    // listed.
    val activeSlotsCount by viewModel.activeSlotsCount.collectAsState()
    val customSounds by viewModel.customSounds.collectAsState()
    val searchInput by viewModel.searchInput.collectAsState()
    val previewingSoundId by viewModel.previewingSoundId.collectAsState()
    val showSaveDialog by viewModel.showSaveSceneDialog.collectAsState()

    // Dialog text held with remember, so it resets when the screen leaves composition or is
    // recreated. The save and link buttons also clear it before each opening.
    var sceneName by remember { mutableStateOf("") }
    // Unlike the save dialog, the link dialog's visibility is local to this screen.
    var showLinkDialog by remember { mutableStateOf(false) }
    var linkName by remember { mutableStateOf("") }
    var linkUrl by remember { mutableStateOf("") }

    // An imported file also goes into the first empty active slot, if there is one.
    val pickAudio = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // The slot search reads activeSlotsCount.value when the callback runs, not the value
            // captured during composition. With 4 active slots and slots 1 and 2 filled, slot 3
            // gets the sound. When every active slot holds a sound, firstOrNull yields null and no
            // slot is loaded.
            viewModel.importAudioUri(uri, displayNameOf(context, uri)) { sound ->
                (1..viewModel.activeSlotsCount.value)
                    .firstOrNull { viewModel.slotCustomAudios[it - 1].value == null }
                    ?.let { viewModel.loadCustomSoundIntoSlot(it, sound) }
            }
        }
    }

    // A case-insensitive substring match on the trimmed query. A blank query trims to empty, which
    // every name contains, so the whole library shows. For example, " rain " matches "Rainy
    // Forest".
    val filteredSounds = customSounds.filter { it.displayName.contains(searchInput.trim(), ignoreCase = true) }

    // The body is padded by innerPadding, which keeps the list below the top bar.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        containerColor = backgroundDark,
        topBar = {
            TopAppBar(
                title = {
                    Text(text = "Sleeply", fontSize = 24.sp, fontWeight = FontWeight.Bold, color = textPrimary)
                },
                actions = {
                    IconButton(
                        onClick = { viewModel.showPaywall.value = true },
                        modifier = Modifier.testTag("open_paywall_button")
                    ) {
                        // Only raises the view model's showPaywall flag; this screen draws no
                        // paywall itself.
                        Icon(Icons.Default.WorkspacePremium, contentDescription = "Go Premium", tint = gold)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
            )
        }
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 24.dp)
                .testTag("home_list"),
            contentPadding = PaddingValues(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Play / pause and the timer
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The icon and label follow isPlaying, so they change only once the view
                    // model's flow reports the new state, not at the moment of the tap.
                    Button(
                        onClick = { viewModel.onPlayPauseClicked() },
                        modifier = Modifier.weight(1f).testTag("play_pause_button"),
                        shape = RoundedCornerShape(24.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = accentTeal, contentColor = backgroundDark)
                    ) {
                        Icon(if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow, contentDescription = null)
                        Spacer(Modifier.width(8.dp))
                        Text(if (isPlaying) "Pause" else "Play", fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    }
                    // Opens the timer sheet through a view model flag. With timerRemaining at 125
                    // the label reads 02:05, and at zero or below it reads Timer. Past 99 minutes
                    // the minute field grows to three digits, so 6000 shows as 100:00.
                    OutlinedButton(
                        onClick = { viewModel.showTimerSheet.value = true },
                        modifier = Modifier.testTag("timer_button"),
                        shape = RoundedCornerShape(24.dp),
                        border = BorderStroke(1.dp, surfaceRaised),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = accentTeal)
                    ) {
                        Icon(Icons.Default.Timer, contentDescription = null)
                        Spacer(Modifier.width(6.dp))
                        // While a timer runs, the button shows what is left as mm:ss.
                        Text(
                            if (timerRemaining > 0) "%02d:%02d".format(timerRemaining / 60, timerRemaining % 60) else "Timer",
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }

            // Shuffle and Save Scene
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Shuffling is left entirely to the view model; this button holds no local
                    // state.
                    Button(
                        onClick = { viewModel.shuffleMix() },
                        modifier = Modifier.weight(1f).testTag("shuffle_button"),
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = surfaceRaised),
                        content = ComposableSingletonsHomeScreen.shuffleLabel
                    )
                    // The name field is cleared before the dialog opens, so text from an earlier
                    // save does not carry over.
                    OutlinedButton(
                        onClick = {
                            sceneName = ""
                            viewModel.showSaveSceneDialog.value = true
                        },
                        modifier = Modifier.weight(1f).testTag("save_scene_button"),
                        shape = RoundedCornerShape(16.dp),
                        border = BorderStroke(1.dp, accentBlue),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = accentBlue),
                        content = ComposableSingletonsHomeScreen.saveSceneLabel
                    )
                }
            }

            // Mixer header with the slot count controls (3 to 10 slots)
            item {
                // The title shows the live count, for example "Mixer · 5 slots".
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "Mixer · $activeSlotsCount slots",
                        color = textPrimary,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.ExtraBold,
                        modifier = Modifier.weight(1f)
                    )
                    // The 3 and 10 bounds are applied here by disabling the buttons, and each icon
                    // is greyed to surfaceRaised at its limit.
                    IconButton(
                        onClick = { viewModel.removeSlot() },
                        enabled = activeSlotsCount > 3,
                        modifier = Modifier.testTag("remove_slot_button")
                    ) {
                        Icon(Icons.Default.Remove, contentDescription = "Remove Slot", tint = if (activeSlotsCount > 3) textPrimary else surfaceRaised)
                    }
                    IconButton(
                        onClick = { viewModel.addSlot() },
                        enabled = activeSlotsCount < 10,
                        modifier = Modifier.testTag("add_slot_button")
                    ) {
                        Icon(Icons.Default.Add, contentDescription = "Add Slot", tint = if (activeSlotsCount < 10) textPrimary else surfaceRaised)
                    }
                }
            }

            // Cards are keyed by slot numbers 1 to activeSlotsCount, so removing the last slot
            // drops only the last card. MixSlotCard indexes the view model's slot lists at
            // slotIndex - 1, so the count must not exceed those lists' size. A count of 0 gives an
            // empty range and no cards.
            items((1..activeSlotsCount).toList(), key = { it }) { slotIndex ->
                MixSlotCard(viewModel = viewModel, slotIndex = slotIndex, library = customSounds)
            }

            // Sound library
            item {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text(text = "Sound Library", color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        Button(
                            onClick = { pickAudio.launch("audio/*") },
                            modifier = Modifier.weight(1f).testTag("import_audio_button"),
                            shape = RoundedCornerShape(16.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = accentBlue, contentColor = backgroundDark)
                        ) {
                            Icon(Icons.Default.UploadFile, contentDescription = null)
                            Spacer(Modifier.width(6.dp))
                            Text("Import File", fontWeight = FontWeight.Bold)
                        }
                        // Both link fields are cleared before the dialog opens.
                        OutlinedButton(
                            onClick = {
                                linkName = ""
                                linkUrl = ""
                                showLinkDialog = true
                            },
                            modifier = Modifier.weight(1f).testTag("add_link_button"),
                            shape = RoundedCornerShape(16.dp),
                            border = BorderStroke(1.dp, accentBlue),
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = accentBlue)
                        ) {
                            Icon(Icons.Default.Link, contentDescription = null)
                            Spacer(Modifier.width(6.dp))
                            Text("Add Link", fontWeight = FontWeight.Bold)
                        }
                    }
                    // Each keystroke goes straight into the view model's searchInput flow, which
                    // feeds filteredSounds on the next composition.
                    OutlinedTextField(
                        value = searchInput,
                        onValueChange = { viewModel.searchInput.value = it },
                        placeholder = { Text("Search sounds") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth().testTag("search_input"),
                        colors = homeFieldColors()
                    )
                    // The message distinguishes an empty library from a search with no hits.
                    if (filteredSounds.isEmpty()) {
                        Text(
                            text = if (customSounds.isEmpty()) "No sounds yet. Import a file or add a link." else "No sounds match your search.",
                            color = textSecondary,
                            fontSize = 12.sp
                        )
                    }
                }
            }

            // Rows are keyed by sound id. Ids must be unique in the library, because lazy lists
            // reject duplicate keys. Since previewingSoundId holds one id, only the row with that
            // id shows Stop.
            items(filteredSounds, key = { it.id }) { sound ->
                LibrarySoundRow(
                    sound = sound,
                    isPreviewing = previewingSoundId == sound.id,
                    onPreview = { viewModel.togglePreview(sound) },
                    onDelete = { viewModel.deleteCustomSound(sound) }
                )
            }
        }
    }

    // --- Save Scene dialog ---
    if (showSaveDialog) {
        // Tapping outside or pressing Cancel only clears the view model flag. sceneName keeps its
        // text until the Save Scene button clears it again.
        AlertDialog(
            onDismissRequest = { viewModel.showSaveSceneDialog.value = false },
            confirmButton = {
                Button(
                    onClick = {
                        // As in the rename dialog, a blank name is ignored and the dialog stays
                        // open; saveCurrentAsScene closes it once the scene is stored.
                        if (sceneName.isNotBlank()) {
                            // The name is trimmed, so "  Night  " is saved as "Night".
                            viewModel.saveCurrentAsScene(sceneName.trim())
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = accentTeal),
                    modifier = Modifier.testTag("save_scene_confirm_button"),
                    content = ComposableSingletonsHomeScreen.saveDialogConfirmLabel
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { viewModel.showSaveSceneDialog.value = false },
                    content = ComposableSingletonsHomeScreen.saveDialogDismissLabel
                )
            },
            title = ComposableSingletonsHomeScreen.saveDialogTitle,
            text = {
                OutlinedTextField(
                    value = sceneName,
                    onValueChange = { sceneName = it },
                    placeholder = ComposableSingletonsHomeScreen.sceneNamePlaceholder,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().testTag("scene_name_input"),
                    colors = homeFieldColors()
                )
            },
            containerColor = surface
        )
    }

    // --- Add Link dialog ---
    if (showLinkDialog) {
        // Cancel and taps outside close the dialog without adding anything.
        AlertDialog(
            onDismissRequest = { showLinkDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        // A blank name or link adds nothing and keeps the dialog open.
                        if (linkName.isNotBlank() && linkUrl.isNotBlank()) {
                            // Both values are trimmed before the call. This dialog closes itself
                            // here, whereas the save dialog waits for the view model to clear its
                            // flag.
                            viewModel.addCustomSound(linkName.trim(), linkUrl.trim(), "url", "🎵")
                            showLinkDialog = false
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = accentBlue, contentColor = backgroundDark),
                    modifier = Modifier.testTag("link_confirm_button")
                ) {
                    Text("Add", fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(onClick = { showLinkDialog = false }) {
                    Text("Cancel", color = textSecondary)
                }
            },
            title = { Text("Add Sound by Link", color = textPrimary) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = linkName,
                        onValueChange = { linkName = it },
                        placeholder = { Text("Name") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth().testTag("link_name_input"),
                        colors = homeFieldColors()
                    )
                    // The URL text is passed on as typed apart from trimming; this screen does not
                    // check its form.
                    OutlinedTextField(
                        value = linkUrl,
                        onValueChange = { linkUrl = it },
                        placeholder = { Text("https://…") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth().testTag("link_url_input"),
                        colors = homeFieldColors()
                    )
                }
            },
            containerColor = surface
        )
    }
}

// --- One mixing slot: its sound and effect sliders, or a choice among the library's sounds ---
@Composable
private fun MixSlotCard(
    viewModel: SleeplyViewModel,
    slotIndex: Int,
    library: List<CustomAudioSource>
) {
    // Slot numbers start at 1 in the UI, the test tags and the view model setters, but the
    // per-slot flow lists start at 0. Slot 1 reads index 0, and slot 3 reads index 2.
    val i = slotIndex - 1
    // Five flows are collected per slot, so a change to one slot's values recomposes that slot's
    // card.
    val sound by viewModel.slotCustomAudios[i].collectAsState()
    val volume by viewModel.slotVolumes[i].collectAsState()
    val reverb by viewModel.slotReverbs[i].collectAsState()
    val treble by viewModel.slotTrebles[i].collectAsState()
    val speed by viewModel.slotSpeeds[i].collectAsState()

    Card(
        modifier = Modifier.fillMaxWidth().testTag("slot_$slotIndex"),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = surface),
        border = BorderStroke(1.dp, surfaceRaised.copy(alpha = 0.8f))
    ) {
        // A loaded slot shows its sound and four sliders; an empty slot shows a picker over the
        // library.
        Column(modifier = Modifier.padding(16.dp)) {
            // Copied to a local val because a delegated property cannot be smart-cast; inside the
            // if, loaded is non-null.
            val loaded = sound
            if (loaded != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = loaded.emoji, fontSize = 22.sp)
                    Spacer(Modifier.width(12.dp))
                    Text(
                        text = loaded.displayName,
                        color = textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        modifier = Modifier.weight(1f)
                    )
                    // Once the slot's flow reports null, the card turns back into the empty-slot
                    // picker.
                    IconButton(
                        onClick = { viewModel.removeSoundFromSlot(slotIndex) },
                        modifier = Modifier.testTag("slot_${slotIndex}_remove"),
                        content = ComposableSingletonsHomeScreen.removeSoundIcon
                    )
                }
                // Fractions show as rounded percentages: a volume of 0.734 reads 73%, and 0.736
                // reads 74%. Reverb and treble are shown the same way over 0 to 1.
                EffectSlider("Volume", "${(volume * 100).roundToInt()}%", volume, 0f..1f, "slot_${slotIndex}_volume") {
                    viewModel.setVolumeForSlot(slotIndex, it)
                }
                // Every setter takes the 1-based slotIndex, not i.
                EffectSlider("Reverb", "${(reverb * 100).roundToInt()}%", reverb, 0f..1f, "slot_${slotIndex}_reverb") {
                    viewModel.setReverbForSlot(slotIndex, it)
                }
                EffectSlider("Treble", "${(treble * 100).roundToInt()}%", treble, 0f..1f, "slot_${slotIndex}_treble") {
                    viewModel.setTrebleForSlot(slotIndex, it)
                }
                // Speed has its own range, 0.25 to 2, and shows two decimals, so 1.5 reads 1.50x.
                EffectSlider("Speed", "%.2fx".format(speed), speed, 0.25f..2f, "slot_${slotIndex}_speed") {
                    viewModel.setSpeedForSlot(slotIndex, it)
                }
            } else {
                // Empty slots are labelled with their 1-based number, for example "Slot 2 ·
                // Empty".
                Text(text = "Slot $slotIndex · Empty", color = textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // With no sounds in the library there is nothing to choose, so only a hint shows.
                if (library.isEmpty()) {
                    Text(text = "Add a sound to the library to load it here.", color = textSecondary, fontSize = 11.sp)
                } else {
                    LazyRow(
                        modifier = Modifier.padding(top = 10.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Tapping a choice loads that library sound into this slot. No slot
                        // filters out sounds already in use, so one sound can be chosen for
                        // several slots.
                        items(library, key = { it.id }) { choice ->
                            Card(
                                modifier = Modifier
                                    .clickable { viewModel.loadCustomSoundIntoSlot(slotIndex, choice) }
                                    .testTag("slot_${slotIndex}_choose_${choice.id}"),
                                shape = RoundedCornerShape(16.dp),
                                colors = CardDefaults.cardColors(containerColor = surfaceRaised)
                            ) {
                                Text(
                                    text = "${choice.emoji} ${choice.displayName}",
                                    color = textPrimary,
                                    fontSize = 13.sp,
                                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp)
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a label row with the formatted value above a slider. The slider is controlled: it draws
 * value, so the thumb moves only as the caller's flow updates. onChange receives each drag
 * position inside range.
 */
@Composable
private fun EffectSlider(
    label: String,
    valueText: String,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    tag: String,
    onChange: (Float) -> Unit
) {
    Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(text = label, color = textSecondary, fontSize = 12.sp, modifier = Modifier.weight(1f))
        Text(text = valueText, color = textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
    Slider(
        value = value,
        onValueChange = onChange,
        valueRange = range,
        modifier = Modifier.fillMaxWidth().testTag(tag),
        colors = SliderDefaults.colors(
            thumbColor = accentTeal,
            activeTrackColor = accentTeal,
            inactiveTrackColor = surfaceRaised
        )
    )
}

// --- One library row: emoji, name, preview and delete ---
@Composable
private fun LibrarySoundRow(
    sound: CustomAudioSource,
    isPreviewing: Boolean,
    onPreview: () -> Unit,
    onDelete: () -> Unit
) {
    // Both buttons only forward to the caller's lambdas. Delete runs on a single tap, with no
    // confirmation step.
    Card(
        modifier = Modifier.fillMaxWidth().testTag("library_item_${sound.id}"),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = surface),
        border = BorderStroke(1.dp, surfaceRaised.copy(alpha = 0.8f))
    ) {
        // The name takes the remaining width and is cut to one line, which keeps the two buttons
        // on the row.
        Row(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(text = sound.emoji, fontSize = 20.sp)
            Spacer(Modifier.width(12.dp))
            Text(
                text = sound.displayName,
                color = textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                modifier = Modifier.weight(1f)
            )
            // The preview runs for 5 seconds; while it runs the button shows Stop.
            IconButton(onClick = onPreview, modifier = Modifier.testTag("preview_${sound.id}")) {
                // isPreviewing sets the icon, its description and the accent tint together.
                Icon(
                    imageVector = if (isPreviewing) Icons.Default.Stop else Icons.Default.PlayArrow,
                    contentDescription = if (isPreviewing) "Stop Preview" else "Preview",
                    tint = if (isPreviewing) accentTeal else textSecondary
                )
            }
            IconButton(onClick = onDelete, modifier = Modifier.testTag("delete_${sound.id}")) {
                Icon(Icons.Default.Delete, contentDescription = "Delete Sound", tint = errorRed)
            }
        }
    }
}

/**
 * Shared colours for the four text fields on this screen, so they look alike.
 */
@Composable
private fun homeFieldColors() = OutlinedTextFieldDefaults.colors(
    focusedTextColor = textPrimary,
    unfocusedTextColor = textPrimary,
    focusedBorderColor = accentBlue,
    unfocusedBorderColor = surfaceRaised
)

// The picked file's name without its extension, as the provider gives it, or else from the link.
private fun displayNameOf(context: Context, uri: Uri): String {
    // Asks the content provider for the display name. A null cursor, an empty result or any
    // exception gives null. In that case the URI's last path segment, cut after its last '/', is
    // used instead.
    val name = try {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            // Column 0 is DISPLAY_NAME, the only column in the projection.
            if (it.moveToFirst()) it.getString(0) else null
        }
    } catch (e: Exception) {
        null
    } ?: uri.lastPathSegment?.substringAfterLast('/')
    // Drops the text from the last dot onward: "Ocean Waves.mp3" gives "Ocean Waves", and
    // "a.tar.gz" gives "a.tar". A name with no dot is kept whole. ".mp3" leaves a blank string,
    // which falls back to "Imported Sound", as does a null name.
    return name?.substringBeforeLast('.')?.takeIf { it.isNotBlank() } ?: "Imported Sound"
}
