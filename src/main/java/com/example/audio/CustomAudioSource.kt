/*
 * Holds one audio source's names, path and type; equality compares all five fields, emoji
 * included.
 */
package com.example.audio

data class CustomAudioSource(
    val id: String,
    val displayName: String,
    val path: String,
    val type: String,
    val emoji: String = "🎵"
)
