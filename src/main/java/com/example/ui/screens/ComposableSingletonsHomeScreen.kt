package com.example.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.backgroundDark
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

// Composable lambdas without captured state, shared by HomeScreen.
internal object ComposableSingletonsHomeScreen {

    // Label of the "save scene" outlined button.
    internal val saveSceneLabel: @Composable RowScope.() -> Unit = {
        Text("\ud83d\udcbe Save Scene", fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }

    // Label of the shuffle button.
    internal val shuffleLabel: @Composable RowScope.() -> Unit = {
        Text("\ud83d\udd00 Shuffle", color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }

    // Confirm button of the save dialog.
    internal val saveDialogConfirmLabel: @Composable RowScope.() -> Unit = {
        Text("Save", color = backgroundDark, fontWeight = FontWeight.Bold)
    }

    // Dismiss button of the save dialog.
    internal val saveDialogDismissLabel: @Composable RowScope.() -> Unit = {
        Text("Cancel", color = textSecondary)
    }

    // Title of the save dialog.
    internal val saveDialogTitle: @Composable () -> Unit = {
        Text("Save Current Mix", color = textPrimary)
    }

    // Placeholder of the scene name field.
    internal val sceneNamePlaceholder: @Composable () -> Unit = {
        Text("Rainy Forest Cabin")
    }

    // Icon for removing a sound from the mix.
    internal val removeSoundIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close,
            contentDescription = "Remove Sound",
            modifier = Modifier.size(20.dp),
            tint = textSecondary
        )
    }
}
