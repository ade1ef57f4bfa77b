package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Night palette: light text on dark surfaces; blue, teal, red and gold accents.
val backgroundDark = Color(0xFF0B1020)
val surface = Color(0xFF151B2E)
val surfaceRaised = Color(0xFF242C46)
val textPrimary = Color(0xFFEEF1F8)
val textSecondary = Color(0xFFA3ABC2)
val accentBlue = Color(0xFF7CB8FF)
val accentTeal = Color(0xFF4FD1C5)
val errorRed = Color(0xFFEF5350)
val gold = Color(0xFFF5C451)
