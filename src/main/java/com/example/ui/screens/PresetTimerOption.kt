package com.example.ui.screens

// ------------------------------------------------------------------
// データモデル
// ------------------------------------------------------------------

data class PresetTimerOption(val minutes: Int, val displayLabel: String, val isProOnly: Boolean)
