/*
 * Passes scene reads and writes straight to SceneDao. allScenes is obtained once per repository,
 * and the other methods suspend, so they must be called from a coroutine.
 */
package com.example.data

import kotlinx.coroutines.flow.Flow

// ============ Repository ============

class SceneRepository(private val sceneDao: SceneDao) {
    val allScenes: Flow<List<Scene>> = sceneDao.getAllScenes()

    suspend fun insert(scene: Scene) {
        sceneDao.insertScene(scene)
    }

    suspend fun delete(id: Int) {
        sceneDao.deleteSceneById(id)
    }

    suspend fun rename(id: Int, name: String) {
        sceneDao.renameScene(id, name)
    }
}
