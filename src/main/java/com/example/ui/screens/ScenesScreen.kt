/*
 * Shows the saved scenes as a scrolling list and lets each one be played, renamed, duplicated or
 * deleted through the view model. ScenesScreen collects the pro flag, the saved scenes and the
 * custom sounds from SleeplyViewModel as state, so the list recomposes whenever those flows emit.
 * Tapping a row asks the view model to play that scene and then navigates home. The row's ellipsis
 * stores the scene in selectedScene, which opens a bottom sheet of actions, and the rename action
 * opens a dialog over that sheet. SceneRowItem draws each row, turning the scene's slot data into
 * an emoji badge and a one-line summary by looking up ids in the custom sound list.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.audio.CustomAudioSource
import com.example.data.Scene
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

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScenesScreen(
    viewModel: SleeplyViewModel,
    onNavigateToHome: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Each collectAsState reads the flow's current value and recomposes this screen when it
    // changes; isPro is not read here and is handed on to every row.
    val isPro by viewModel.isProUser.collectAsState()
    // savedScenes decides between the empty-state card and the keyed rows below.
    val savedScenes by viewModel.savedScenes.collectAsState()
    // customSounds is the lookup table every row uses to turn sound ids into emoji and display
    // names.
    val customSounds by viewModel.customSounds.collectAsState()

    // Modals state
    var selectedScene by remember { mutableStateOf<Scene?>(null) }
    // The modal flags use remember rather than rememberSaveable, so they survive recomposition but
    // are lost when the screen leaves composition or the activity is recreated. A non-null
    // selectedScene shows the sheet, and showRenameDialog shows the dialog only while a scene is
    // still selected.
    var showRenameDialog by remember { mutableStateOf(false) }
    // renameText is set to the scene's current name each time the rename action is tapped, so text
    // left over from a cancelled rename never carries into the next one.
    var renameText by remember { mutableStateOf("") }

    // The sheet and dialog are declared after the Scaffold rather than inside it, and they draw in
    // their own windows over the whole screen.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        containerColor = backgroundDark,
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "Sleeply",
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        color = textPrimary
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent
                )
            )
        }
    ) { innerPadding ->
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // 600dp is the width at which the wide layout starts. For example, at a maxWidth of
            // 800dp the list gets 48dp of side padding and is capped at 720dp, centred by
            // TopCenter; at 400dp it gets 24dp of padding and keeps the full width.
            val isWide = maxWidth >= 600.dp
            val horizontalPadding = if (isWide) 48.dp else 24.dp
            val maxContentWidth = if (isWide) 720.dp else maxWidth

            // widthIn comes before fillMaxSize, so the fill stops at the cap, and the horizontal
            // padding is then taken inside that capped width.
            LazyColumn(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .widthIn(max = maxContentWidth)
                    .fillMaxSize()
                    .padding(horizontal = horizontalPadding),
                contentPadding = PaddingValues(bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp)
            ) {
            // The title is the first item, so it scrolls away with the list, and spacedBy(20dp)
            // also puts the gap between it and the first card.
            item {
                Text(
                    text = "Scenes",
                    color = textPrimary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }

            // Empty state card
            if (savedScenes.isEmpty()) {
                // This card replaces every row when savedScenes is empty and disappears as soon as
                // the flow emits a scene.
                item {
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = surface
                        ),
                        border = androidx.compose.foundation.BorderStroke(1.dp, surfaceRaised)
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(24.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = "🌌",
                                fontSize = 42.sp,
                                modifier = Modifier.padding(bottom = 12.dp)
                            )
                            Text(
                                text = "No Saved Scenes Yet",
                                color = textPrimary,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center
                            )
                            Text(
                                text = "Play some sounds and click 'Save Scene' on the Player screen to create your first nighttime ritual.",
                                color = textSecondary,
                                fontSize = 12.sp,
                                textAlign = TextAlign.Center,
                                modifier = Modifier.padding(top = 4.dp, bottom = 12.dp)
                            )
                            // This leads back to the Player screen, where a tapped scene row also
                            // goes once its scene is loaded.
                            Button(
                                onClick = onNavigateToHome,
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = accentBlue,
                                    contentColor = backgroundDark // Inverse contrast button
                                ),
                                shape = RoundedCornerShape(12.dp)
                            ) {
                                Text(text = "Go to Player", fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
                            }
                        }
                    }
                }
            } else {
                // Keys must be unique per scene, since LazyColumn rejects duplicate keys. Stable
                // ids keep each row's remembered emoji and summary tied to its scene when the list
                // changes. Tapping a row loads its scene into the slots, then goes to the Player
                // screen.
                items(
                    items = savedScenes,
                    key = { it.id }
                ) { scene ->
                    SceneRowItem(
                        scene = scene,
                        customSounds = customSounds,
                        onPlay = { viewModel.playScene(scene); onNavigateToHome() },
                        onMoreClick = { selectedScene = scene },
                        isPro = isPro,
                        modifier = Modifier
                    )
                }
            }
        }
        }
    }

    // --- Bottom Sheet Ellipsis Menu for active selected Scene ---
    if (selectedScene != null) {
        // selectedScene is a delegated var, so Kotlin cannot smart-cast it; the !! holds because
        // the if just checked it in this same composition, and s lets the action lambdas below use
        // the scene without further null checks.
        val s = selectedScene!!
        // skipPartiallyExpanded makes the sheet open straight to full height. Dismissing it by
        // swipe or scrim clears selectedScene, which removes the sheet from composition.
        ModalBottomSheet(
            onDismissRequest = { selectedScene = null },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = surface
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = 24.dp, vertical = 16.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The header reads the name from s, so it shows the name as of the sheet's last
                // recomposition.
                Text(
                    text = "Manage: ${s.name}",
                    color = textPrimary,
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp,
                    modifier = Modifier.padding(bottom = 20.dp)
                )

                // Rename
                Surface(
                    onClick = {
                        renameText = s.name
                        showRenameDialog = true
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("sheet_action_rename"),
                    color = Color.Transparent
                ) {
                    // Tapping this action leaves selectedScene set, so the sheet stays open
                    // beneath the rename dialog until the rename is confirmed.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(vertical = 12.dp)
                    ) {
                        // Each action icon has a null contentDescription because the bold label
                        // beside it already names the action.
                        Icon(
                            imageVector = Icons.Default.Edit,
                            contentDescription = null,
                            tint = accentBlue,
                            modifier = Modifier.size(18.dp)
                        )
                        Spacer(Modifier.width(16.dp))
                        Column {
                            Text(
                                text = "Rename Scene",
                                color = textPrimary,
                                fontWeight = FontWeight.Bold,
                                fontSize = 13.sp
                            )
                            Text(
                                text = "Change the label of your ritual scene",
                                color = textSecondary,
                                fontSize = 10.sp
                            )
                        }
                    }
                }

                Divider(color = surfaceRaised)

                // Duplicate
                Surface(
                    onClick = {
                        viewModel.duplicateScene(s)
                        selectedScene = null
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("sheet_action_duplicate"),
                    color = Color.Transparent
                ) {
                    // Duplicate runs at once through the view model and then clears selectedScene,
                    // closing the sheet; the list shows a copy only once savedScenes emits it.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(vertical = 12.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.ContentCopy,
                            contentDescription = null,
                            tint = accentTeal,
                            modifier = Modifier.size(18.dp)
                        )
                        Spacer(Modifier.width(16.dp))
                        Column {
                            Text(
                                text = "Duplicate Scene",
                                color = textPrimary,
                                fontWeight = FontWeight.Bold,
                                fontSize = 13.sp
                            )
                            Text(
                                text = "Copy current slot mix values to a new editable scene",
                                color = textSecondary,
                                fontSize = 10.sp
                            )
                        }
                    }
                }

                Divider(color = surfaceRaised)

                // Delete
                Surface(
                    onClick = {
                        viewModel.deleteScene(s)
                        selectedScene = null
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("sheet_action_delete"),
                    color = Color.Transparent
                ) {
                    // Delete has no confirmation step. One tap calls deleteScene and closes the
                    // sheet, and the row goes away only when savedScenes emits the shorter list.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(vertical = 12.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.DeleteForever,
                            contentDescription = null,
                            tint = errorRed,
                            modifier = Modifier.size(18.dp)
                        )
                        Spacer(Modifier.width(16.dp))
                        Column {
                            Text(
                                text = "Delete Scene",
                                color = errorRed,
                                fontWeight = FontWeight.Bold,
                                fontSize = 13.sp
                            )
                            Text(
                                text = "Permanently erase this ritual from library",
                                color = textSecondary,
                                fontSize = 10.sp
                            )
                        }
                    }
                }
            }
        }
    }

    // --- Rename Form Dialog ---
    if (showRenameDialog && selectedScene != null) {
        // Both conditions are required, so the dialog is never drawn without a selected scene, and
        // s is non-null for the same reason as in the sheet.
        val s = selectedScene!!
        // A back press or an outside tap only hides the dialog; the sheet underneath stays open
        // for the same scene.
        AlertDialog(
            onDismissRequest = { showRenameDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        if (renameText.isNotBlank()) {
                            // Blank or whitespace-only input turns confirm into a no-op and keeps
                            // the dialog open; otherwise the name is trimmed, so "  Rain Mix " is
                            // saved as "Rain Mix".
                            viewModel.renameScene(s, renameText.trim())
                            showRenameDialog = false
                            // Clearing selectedScene also closes the sheet, so a single confirm
                            // ends the whole rename flow.
                            selectedScene = null
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = accentBlue, contentColor = backgroundDark),
                    modifier = Modifier.testTag("rename_confirm_button")
                ) {
                    Text(text = "Rename", fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
                }
            },
            dismissButton = {
                TextButton(onClick = { showRenameDialog = false }) {
                    // Cancel hides only the dialog, like dismiss, and leaves the sheet open for
                    // another action.
                    Text(text = "Cancel", color = textSecondary, fontSize = 12.sp)
                }
            },
            title = {
                Text(
                    text = "Rename Scene",
                    color = textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            },
            text = {
                OutlinedTextField(
                    value = renameText,
                    onValueChange = { renameText = it },
                    singleLine = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("rename_input_field"),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = textPrimary,
                        unfocusedTextColor = textPrimary,
                        focusedBorderColor = accentBlue,
                        unfocusedBorderColor = surfaceRaised
                    )
                )
            },
            containerColor = surface
        )
    }
}

// --- Reusable Subcomponent: Scene List Row ---
@Composable
fun SceneRowItem(
    scene: Scene,
    customSounds: List<CustomAudioSource> = emptyList(),
    onPlay: () -> Unit,
    onMoreClick: (() -> Unit)?,
    isPro: Boolean,
    modifier: Modifier = Modifier
) {
    // Resolve emojis
    val emojis = remember(scene, customSounds) {
        // The emoji list holds one entry per filled slot, in slot order, and uses the note emoji
        // when an id has no matching custom sound, so its length equals the number of filled
        // slots.
        val result = mutableListOf<String>()
        // slotSoundsData wins whenever it has content; the three fixed ids are read only when it
        // is null or empty.
        val data = scene.slotSoundsData
        if (!data.isNullOrEmpty()) {
            // Each non-empty ';'-separated chunk yields one emoji, matched on its id: the text before
            // the first '|' (id|name|path|type|emoji#vol#…), or, in the older form, before the first
            // ':' once any "custom:" prefix is gone. For example, "a:0.5;;custom:b:0.8" gives ids
            // "a" and "b", and so two entries.
            data.split(";").filter { it.isNotEmpty() }.forEach { chunk ->
                val chunkParams = chunk.substringBefore('|').removePrefix("custom:").split(":")
                if (chunkParams.isNotEmpty()) {
                    val idRaw = chunkParams[0].removePrefix("custom:")
                    // Find emoji
                    val matchedSound = customSounds.find { it.id == idRaw }
                    // The lookup is a linear find by exact id, so the first custom sound with that
                    // id wins. For example, with "a:0.5;;custom:b:0.8", if "a" matches a sound
                    // whose emoji is 🌧 and "b" matches nothing, the list is [🌧, 🎵].
                    result.add(matchedSound?.emoji ?: "🎵")
                }
            }
        } else {
            // Fallback to the three fixed sound slots
            listOf(scene.sound1Id, scene.sound2Id, scene.sound3Id)
                .filterNotNull()
                .forEach { sid ->
                    val realId = sid.removePrefix("custom:")
                    // For example, sound1Id "custom:x", a null sound2Id and sound3Id "y" give the
                    // ids "x" and "y", and the null slot adds nothing.
                    val matchedSound = customSounds.find { it.id == realId }
                    result.add(matchedSound?.emoji ?: "🎵")
                }
        }
        // Because the block is keyed on scene and customSounds, this parsing reruns only when one
        // of those keys differs from the last composition, not on every recomposition.
        result
    }

    // Resolve sound description names
    val summaryText = remember(scene, customSounds) {
        // The summary walks the slots exactly as the emoji list does, so the two lists match in
        // count and order; only the fallback text differs.
        val namesList = mutableListOf<String>()
        val data = scene.slotSoundsData
        if (!data.isNullOrEmpty()) {
            data.split(";").filter { it.isNotEmpty() }.forEach { chunk ->
                val chunkParams = chunk.substringBefore('|').removePrefix("custom:").split(":")
                if (chunkParams.isNotEmpty()) {
                    val idRaw = chunkParams[0].removePrefix("custom:")
                    val matchedSound = customSounds.find { it.id == idRaw }
                    // Any id that has no match in customSounds is labelled "Custom Audio".
                    namesList.add(matchedSound?.displayName ?: "Custom Audio")
                }
            }
        } else {
            listOf(scene.sound1Id, scene.sound2Id, scene.sound3Id)
                .filterNotNull()
                .forEach { sid ->
                    val realId = sid.removePrefix("custom:")
                    val matchedSound = customSounds.find { it.id == realId }
                    namesList.add(matchedSound?.displayName ?: "Custom Audio")
                }
        }
        // For example, the names [Rain, Custom Audio] become "Rain • Custom Audio", and a scene
        // with no filled slots reads "Empty sound mix"; maxLines = 1 below clips long summaries.
        if (namesList.isEmpty()) "Empty sound mix" else namesList.joinToString(" • ")
    }

    // The whole card is the play target, and the teal circle has no handler of its own. The
    // ellipsis IconButton takes its own taps, so it opens the menu instead of playing the scene.
    // The test tag carries the scene id so tests can find each row.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onPlay)
            .testTag("scene_row_item_${scene.id}"),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(
            containerColor = surface
        ),
        border = androidx.compose.foundation.BorderStroke(
            1.dp,
            surfaceRaised.copy(alpha = 0.8f)
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Info row
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Emoji group indicator
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .background(surfaceRaised.copy(alpha = 0.6f), RoundedCornerShape(16.dp))
                        .border(
                            1.dp,
                            surfaceRaised.copy(alpha = 0.8f),
                            RoundedCornerShape(16.dp)
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // The badge depends on the count: none shows a muted speaker, one shows that
                    // emoji at 22sp, and two or more show the first three joined at 16sp, so a
                    // five-slot scene shows only slots one to three.
                    if (emojis.isEmpty()) {
                        Text(text = "🔇", fontSize = 20.sp)
                    } else if (emojis.size == 1) {
                        Text(text = emojis[0], fontSize = 22.sp)
                    } else {
                        // Show combined small emoji stack
                        Text(
                            text = emojis.take(3).joinToString(""),
                            fontSize = 16.sp
                        )
                    }
                }

                Spacer(Modifier.width(16.dp))

                Column {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The gold star, labelled "Curated" for accessibility, appears only on
                        // scenes whose isCustom flag is false.
                        if (!scene.isCustom) {
                            Icon(
                                imageVector = Icons.Default.Star,
                                contentDescription = "Curated",
                                tint = gold,
                                modifier = Modifier
                                    .size(14.dp)
                                    .padding(end = 4.dp)
                            )
                        }
                        // The name is limited to one line, and any overflow is clipped, like the
                        // summary below it.
                        Text(
                            text = scene.name,
                            color = textPrimary,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1
                        )
                    }

                    Text(
                        text = summaryText,
                        color = textSecondary,
                        fontSize = 12.sp,
                        maxLines = 1,
                        modifier = Modifier.padding(top = 2.dp)
                    )
                }
            }

            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Play indicator
                Box(
                    modifier = Modifier
                        .background(accentTeal, CircleShape)
                        .size(34.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.PlayArrow,
                        contentDescription = "Play Scene",
                        tint = Color.White,
                        modifier = Modifier.size(20.dp)
                    )
                }

                // Without a callback neither the spacer nor the button is laid out, so the play
                // circle sits at the end of the row; ScenesScreen always passes one.
                if (onMoreClick != null) {
                    Spacer(Modifier.width(8.dp))
                    // The test tag uses the scene id, so each row's menu button can be found and
                    // tapped on its own.
                    IconButton(
                        onClick = onMoreClick,
                        modifier = Modifier
                            .size(40.dp)
                            .testTag("scene_ellipsis_${scene.id}")
                    ) {
                        Icon(
                            imageVector = Icons.Default.MoreVert,
                            contentDescription = "Scene Options",
                            tint = textSecondary
                        )
                    }
                }
            }
        }
    }
}
