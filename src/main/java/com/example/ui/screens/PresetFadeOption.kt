package com.example.ui.screens

// ------------------------------------------------------------------
// データモデル
// ------------------------------------------------------------------

data class PresetFadeOption(val minutes: Int, val displayLabel: String, val isProOnly: Boolean)
