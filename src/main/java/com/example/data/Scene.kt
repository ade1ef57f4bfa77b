/*
 * One saved scene row: a name, three optional sounds with their volumes, and a creation time; id 0
 * lets Room assign the key.
 */
package com.example.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "scenes")
data class Scene(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val name: String,
    val sound1Id: String?,
    val sound1Volume: Float,
    val sound2Id: String?,
    val sound2Volume: Float,
    val sound3Id: String?,
    val sound3Volume: Float,
    val timestamp: Long = System.currentTimeMillis(),
    val isCustom: Boolean = true,
    val slotSoundsData: String? = null
)
