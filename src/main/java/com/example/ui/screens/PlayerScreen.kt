package com.example.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.example.ui.SleeplyViewModel

@Composable
fun HomeScreen(viewModel: SleeplyViewModel) {
    Text("Player")
}
