/*
 * Room access to scenes: a newest-first Flow that re-emits after table changes, and suspend calls
 * that insert, delete or rename by id.
 */
package com.example.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SceneDao {
    @Query("SELECT * FROM scenes ORDER BY timestamp DESC")
    fun getAllScenes(): Flow<List<Scene>>

    /**
     * An insert with an existing id overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertScene(scene: Scene)

    @Query("DELETE FROM scenes WHERE id = :id")
    suspend fun deleteSceneById(id: Int)

    @Query("UPDATE scenes SET name = :name WHERE id = :id")
    suspend fun renameScene(id: Int, name: String)
}
