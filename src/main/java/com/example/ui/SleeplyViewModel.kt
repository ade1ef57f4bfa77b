/*
 * Connects the UI to a shared audio engine and a scene repository. It re-exposes the engine's
 * StateFlows, holds UI flags, and keeps the list of imported custom sounds in memory, mirrored to
 * the "sleeply_prefs" shared preferences. Saving a scene turns each active slot's sound and effect
 * values into a delimited string. playScene parses that string, or an older colon format, back
 * into the slots. Imports copy a content URI into app storage on the IO dispatcher, then register
 * the sound on the main thread. init loads custom sounds so that playScene can resolve entries
 * that give only an id.
 */
package com.example.ui

import android.app.Application
import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.audio.CustomAudioSource
import com.example.audio.SleeplyAudioEngine
import com.example.data.AppDatabase
import com.example.data.Scene
import com.example.data.SceneRepository
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class SleeplyViewModel(application: Application) : AndroidViewModel(application) {

    private val database = AppDatabase.getDatabase(application)
    /**
     * Scene persistence goes through this repository; every write below runs inside
     * viewModelScope, so it is cancelled if the ViewModel is cleared before it finishes.
     */
    internal val repository = SceneRepository(database.sceneDao())
    /**
     * Playback, slot and timer state live in the engine; most actions below only forward to it or
     * write its flows.
     */
    val audioEngine = SleeplyAudioEngine.getInstance()

    // Optional handler for play/pause requests; falls back to toggling the engine directly
    private var playPauseRequestCallback: (() -> Unit)? = null

    /**
     * Replaces any earlier callback; nothing in this class clears it, so once it is set,
     * onPlayPauseClicked never falls back to togglePlay.
     */
    fun setPlayPauseRequestCallback(callback: () -> Unit) {
        playPauseRequestCallback = callback
    }

    fun onPlayPauseClicked() {
        if (playPauseRequestCallback != null) {
            playPauseRequestCallback?.invoke()
        } else {
            togglePlay()
        }
    }

    // Database Scenes Flow
    val savedScenes = repository.allScenes.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList<Scene>()
    )

    val featuredScenes = emptyList<Scene>()

    // Active Audio Engine State Flows
    val isPlaying = audioEngine.isPlaying
    val isProUser: StateFlow<Boolean> = audioEngine.isProUser
    val timerRemaining: StateFlow<Int> = audioEngine.timerRemaining
    val timerTotal: StateFlow<Int> = audioEngine.timerTotal
    val fadeDurationMinutes: StateFlow<Int> = audioEngine.fadeDurationMinutes
    val activeSlotsCount: StateFlow<Int> = audioEngine.activeSlotsCount

    /**
     * These lists are indexed from 0, while every slot method in this class takes a 1-based slot
     * number and subtracts one.
     */
    val slotVolumes: List<StateFlow<Float>> = audioEngine.slotVolumes
    val slotCustomAudios: List<StateFlow<CustomAudioSource?>> = audioEngine.slotCustomAudios
    val slotReverbs: List<StateFlow<Float>> = audioEngine.slotReverbs
    val slotTrebles: List<StateFlow<Float>> = audioEngine.slotTrebles
    val slotSpeeds: List<StateFlow<Float>> = audioEngine.slotSpeeds

    // Individual slot bindings
    val slot1CustomAudio: StateFlow<CustomAudioSource?> = audioEngine.slot1CustomAudio
    val slot2CustomAudio: StateFlow<CustomAudioSource?> = audioEngine.slot2CustomAudio
    val slot3CustomAudio: StateFlow<CustomAudioSource?> = audioEngine.slot3CustomAudio

    val previewingSoundId: StateFlow<String?> = audioEngine.previewingSoundId

    // Other local states
    val customSounds = MutableStateFlow<List<CustomAudioSource>>(emptyList())
    val searchInput = MutableStateFlow("")
    val activeCategory = MutableStateFlow("All")

    // Modal & Paywall UI flags
    val showPaywall = MutableStateFlow(false)
    val showTimerSheet = MutableStateFlow(false)
    val showSaveSceneDialog = MutableStateFlow(false)

    // Onboarding Completed Flag
    val onboardingCompleted = MutableStateFlow(false)

    /**
     * The prefs read and engine init run before loadCustomSoundsFromPrefs, so the library is
     * filled once the constructor returns.
     */
    init {
        // Load persisted onboarding completed state
        val sharedPrefs = application.getSharedPreferences("sleeply_prefs", Context.MODE_PRIVATE)
        onboardingCompleted.value = sharedPrefs.getBoolean("onboarding_done", false)

        // Unlock Premium for the entire application lifecycle
        audioEngine.isProUser.value = true
        
        // Initialize audio engine
        audioEngine.init(application)
        
        // Load locally saved custom uploads list
        loadCustomSoundsFromPrefs()
    }

    fun completeOnboarding() {
        // The flow is set before the write; apply() persists asynchronously, so the UI reacts at
        // once even if the disk write is still pending.
        onboardingCompleted.value = true
        val sharedPrefs = getApplication<Application>().getSharedPreferences("sleeply_prefs", Context.MODE_PRIVATE)
        sharedPrefs.edit().putBoolean("onboarding_done", true).apply()
    }

    fun toggleProStatus() {
        // Flips the engine flag and persists the new value under "is_pro"; calling it twice
        // returns to the starting state.
        val newStatus = !audioEngine.isProUser.value
        audioEngine.isProUser.value = newStatus
        val sharedPrefs = getApplication<Application>().getSharedPreferences("sleeply_prefs", Context.MODE_PRIVATE)
        sharedPrefs.edit().putBoolean("is_pro", newStatus).apply()
    }

    fun handleFreeTrialUnlock() {
        // Sets the flag and hides the paywall in one step, so the paywall closes only on this
        // path, not on toggleProStatus.
        audioEngine.isProUser.value = true
        val sharedPrefs = getApplication<Application>().getSharedPreferences("sleeply_prefs", Context.MODE_PRIVATE)
        sharedPrefs.edit().putBoolean("is_pro", true).apply()
        showPaywall.value = false
    }

    fun clearDownloads() {
    }

    /**
     * clear() removes every key in "sleeply_prefs", including "onboarding_done", "is_pro" and
     * "custom_sounds_list"; copied audio files under filesDir/imported_audio are not touched here.
     */
    fun clearAllUserData() {
        viewModelScope.launch {
            // Wipe prefs
            val sharedPrefs = getApplication<Application>().getSharedPreferences("sleeply_prefs", Context.MODE_PRIVATE)
            sharedPrefs.edit().clear().apply()
            
            // Reset states
            customSounds.value = emptyList()
            onboardingCompleted.value = false
            audioEngine.isProUser.value = true
            
            // Stop Engine
            audioEngine.clearAllSlots()
            // Slots are cleared first, then playback is paused and the timer dropped, leaving the
            // engine idle with no sounds loaded.
            audioEngine.pause()
            audioEngine.clearTimer()
        }
    }

    // Playback Controls Actions
    fun togglePlay() {
        audioEngine.togglePlay()
    }

    fun play() {
        audioEngine.play()
    }

    fun pause() {
        audioEngine.pause()
    }

    fun togglePreview(audio: CustomAudioSource) {
        // Tapping the sound that is already previewing stops it; tapping any other sound starts
        // its preview through the engine.
        if (audioEngine.previewingSoundId.value == audio.id) {
            audioEngine.stopPreview()
        } else {
            audioEngine.startPreview(getApplication(), audio)
        }
    }

    fun setTimer(minutes: Int, fadeMinutes: Int = 0) {
        audioEngine.setTimer(minutes, fadeMinutes)
    }

    fun clearTimer() {
        audioEngine.clearTimer()
    }

    fun addSlot() {
        val current = audioEngine.activeSlotsCount.value
        // Caps the count at 10, matching the ten-entry slot lists; for example, 9 becomes 10, and
        // a further call at 10 does nothing.
        if (current < 10) {
            audioEngine.activeSlotsCount.value = current + 1
        }
    }

    fun removeSlot() {
        val current = audioEngine.activeSlotsCount.value
        // Keeps at least three slots. Because the count is also the 1-based number of the last
        // slot, a count of 5 unloads slot 5 (index 4) and then drops to 4.
        if (current > 3) {
            // Unload the sound from the last slot before shrinking
            removeSoundFromSlot(current)
            audioEngine.activeSlotsCount.value = current - 1
        }
    }

    // Per-slot bindings
    fun loadCustomSoundIntoSlot(slotIndex: Int, source: CustomAudioSource?) {
        audioEngine.loadCustomSoundIntoSlot(slotIndex, source)
    }

    fun loadCustomSoundIntoSlot1(source: CustomAudioSource?) { loadCustomSoundIntoSlot(1, source) }
    fun loadCustomSoundIntoSlot2(source: CustomAudioSource?) { loadCustomSoundIntoSlot(2, source) }
    fun loadCustomSoundIntoSlot3(source: CustomAudioSource?) { loadCustomSoundIntoSlot(3, source) }

    fun removeSoundFromSlot(slotIndex: Int) {
        val idx = slotIndex - 1
        // Slot numbers outside 1..10 are ignored silently. The sound is cleared from the flow
        // first, then that slot's player is stopped.
        if (idx in 0 until 10) {
            // Clear the slot's sound
            audioEngine.slotCustomAudios[idx].value = null
            // Stop the slot's player
            audioEngine.stopPlayer(slotIndex)
        }
    }

    fun setVolumeForSlot(slotIndex: Int, volume: Float) {
        val idx = slotIndex - 1
        if (idx in 0 until 10) {
            // Unlike the reverb, treble and speed setters, this only writes the flow and does not
            // call applyEffectsToSlot.
            audioEngine.slotVolumes[idx].value = volume
        }
    }

    fun setReverbForSlot(slotIndex: Int, value: Float) {
        val idx = slotIndex - 1
        if (idx in 0 until 10) {
            // The value is written before applyEffectsToSlot so the engine reads the new setting
            // when it reapplies effects; the two setters below follow the same order.
            audioEngine.slotReverbs[idx].value = value
            audioEngine.applyEffectsToSlot(slotIndex)
        }
    }

    fun setTrebleForSlot(slotIndex: Int, value: Float) {
        val idx = slotIndex - 1
        if (idx in 0 until 10) {
            audioEngine.slotTrebles[idx].value = value
            audioEngine.applyEffectsToSlot(slotIndex)
        }
    }

    fun setSpeedForSlot(slotIndex: Int, value: Float) {
        val idx = slotIndex - 1
        if (idx in 0 until 10) {
            audioEngine.slotSpeeds[idx].value = value
            audioEngine.applyEffectsToSlot(slotIndex)
        }
    }

    fun shuffleMix() {
        audioEngine.shuffleMix()
    }

    // Scene Loading Action
    fun playScene(scene: Scene) {
        // Clear current slots
        audioEngine.clearAllSlots()

        val slotData = scene.slotSoundsData
        if (slotData.isNullOrEmpty()) return

        // Entries are separated by ";" and empty pieces are dropped; each remaining entry fills
        // the next slot in order from slot 1.
        val slotsList = slotData.split(";").filter { it.isNotEmpty() }
        // At least three slots stay active; for example, one entry gives 3 slots and five entries
        // give 5. The loop below reads at most the first ten entries.
        val requiredSlots = maxOf(3, slotsList.size)
        audioEngine.activeSlotsCount.value = requiredSlots

        for (i in 0 until 10) {
            if (i < slotsList.size) {
                val slotEntry = slotsList[i]
                var parsedSource: CustomAudioSource? = null
                // Defaults used when a field is missing or not numeric: volume 0.5, reverb 0.0,
                // treble 0.5, speed 1.0.
                var vol = 0.5f
                var reverb = 0.0f
                var treble = 0.5f
                var speed = 1.0f

                // Check slot format type
                if (slotEntry.contains("#")) {
                    val parts = slotEntry.split("#")
                    if (parts.isNotEmpty()) {
                        val idPart = parts[0]
                        val fields = idPart.split("|")
                        // With fewer than four "|" fields no source is built, so the slot stays
                        // empty even if the numbers after "#" parse.
                        if (fields.size >= 4) {
                            val id = fields[0]
                            parsedSource = CustomAudioSource(
                                displayName = fields[1],
                                path = fields[2],
                                type = fields[3],
                                emoji = fields.getOrNull(4) ?: "🎵",
                                id = id
                            )
                        }
                        vol = parts.getOrNull(1)?.toFloatOrNull() ?: 0.5f
                        parts.getOrNull(2)?.toFloatOrNull()?.let { reverb = it }
                        parts.getOrNull(3)?.toFloatOrNull()?.let { treble = it }
                        parts.getOrNull(4)?.toFloatOrNull()?.let { speed = it }
                    }
                } else {
                    // Colon format, either "id:vol:reverb:treble:speed" or
                    // "custom:id:vol:reverb:treble:speed"; in both forms the numbers come after
                    // the id.
                    val parts = slotEntry.split(":")
                    if (parts.isNotEmpty()) {
                        // The "custom" prefix counts only when the next part is not a number.
                        // "custom:custom_17:0.7" gives id custom_17 and volume 0.7; "rain:0.4"
                        // gives id rain and volume 0.4.
                        val checkIsFullDef = parts[0] == "custom" && parts.size >= 2 && parts[1].toFloatOrNull() == null

                        val idVal = if (checkIsFullDef) {
                            parts[1]
                        } else {
                            parts[0]
                        }

                        vol = if (checkIsFullDef) {
                            parts.getOrNull(2)?.toFloatOrNull() ?: 0.5f
                        } else {
                            parts.getOrNull(1)?.toFloatOrNull() ?: 0.5f
                        }

                        if (checkIsFullDef) {
                            parts.getOrNull(3)?.toFloatOrNull()?.let { reverb = it }
                            parts.getOrNull(4)?.toFloatOrNull()?.let { treble = it }
                            parts.getOrNull(5)?.toFloatOrNull()?.let { speed = it }
                        } else {
                            parts.getOrNull(2)?.toFloatOrNull()?.let { reverb = it }
                            parts.getOrNull(3)?.toFloatOrNull()?.let { treble = it }
                            parts.getOrNull(4)?.toFloatOrNull()?.let { speed = it }
                        }

                        val matchedId = if (idVal.startsWith("custom:")) {
                            idVal.removePrefix("custom:")
                        } else {
                            idVal
                        }
                        // A colon entry carries only an id, so it can load only a sound already in
                        // the library; an unknown id leaves the slot empty.
                        parsedSource = customSounds.value.find { it.id == matchedId }
                    }
                }

                val chosenSource = parsedSource
                if (chosenSource != null) {
                    // A sound carried in full by the scene but missing from the library is added
                    // and persisted, so loading the scene restores it to the library.
                    if (customSounds.value.none { it.id == chosenSource.id }) {
                        addCustomSound(chosenSource)
                    }
                    // The sound is loaded into the slot before its volume and effects are set, and
                    // applyEffectsToSlot runs last so it sees all four values.
                    audioEngine.loadCustomSoundIntoSlot(i + 1, chosenSource)
                    audioEngine.slotVolumes[i].value = vol
                    audioEngine.slotReverbs[i].value = reverb
                    audioEngine.slotTrebles[i].value = treble
                    audioEngine.slotSpeeds[i].value = speed
                    audioEngine.applyEffectsToSlot(i + 1)
                }
            }
        }
    }

    fun saveCurrentAsScene(name: String) {
        // Only the first activeSlotsCount slots are read, and empty slots are skipped, so
        // positions compact. Sounds in slots 1 and 3 are saved as two entries and reload into
        // slots 1 and 2.
        viewModelScope.launch {
            // Get list of currently active custom audio slots
            val count = audioEngine.activeSlotsCount.value
            val selectedSlots = ArrayList<String>()

            for (i in 0 until count) {
                val source = audioEngine.slotCustomAudios[i].value
                // "|", "#" and ";" are removed from name, path, type and emoji so they cannot
                // split the entry when playScene parses it; the id is written as is. Floats use
                // toString(), so 0.5f is written as "0.5".
                val customDefStr = if (source != null) {
                    val vol = audioEngine.slotVolumes[i].value
                    val reverb = audioEngine.slotReverbs[i].value
                    val treble = audioEngine.slotTrebles[i].value
                    val speed = audioEngine.slotSpeeds[i].value
                    "${source.id}|" +
                            "${source.displayName.replace("|", "").replace("#", "").replace(";", "")}|" +
                            "${source.path.replace("|", "").replace("#", "").replace(";", "")}|" +
                            "${source.type.replace("|", "").replace("#", "").replace(";", "")}|" +
                            "${source.emoji.replace("|", "").replace("#", "").replace(";", "")}#" +
                            "$vol#" +
                            "$reverb#" +
                            "$treble#" +
                            "$speed"
                } else {
                    ""
                }
                if (customDefStr.isNotEmpty()) {
                    selectedSlots.add(customDefStr)
                }
            }
            val customSlotsDataString = selectedSlots.joinToString(";")

            // Custom sound ids in slots 1 to 3 for the per-sound scene fields
            val customS1Id = audioEngine.slotCustomAudios[0].value?.id
            val customS2Id = audioEngine.slotCustomAudios[1].value?.id
            val customS3Id = audioEngine.slotCustomAudios[2].value?.id

            val scene = Scene(
                name = name,
                sound1Id = customS1Id?.let { "custom:$it" },
                sound1Volume = audioEngine.slotVolumes[0].value,
                sound2Id = customS2Id?.let { "custom:$it" },
                sound2Volume = audioEngine.slotVolumes[1].value,
                sound3Id = customS3Id?.let { "custom:$it" },
                sound3Volume = audioEngine.slotVolumes[2].value,
                slotSoundsData = customSlotsDataString
            )
            repository.insert(scene)
            // The dialog closes only after the insert has returned; if the coroutine is cancelled
            // first, the dialog stays open.
            showSaveSceneDialog.value = false
        }
    }

    fun deleteScene(scene: Scene) {
        viewModelScope.launch {
            repository.delete(scene.id)
        }
    }

    fun renameScene(scene: Scene, newName: String) {
        viewModelScope.launch {
            repository.rename(scene.id, newName)
        }
    }

    fun duplicateScene(scene: Scene) {
        viewModelScope.launch {
            // A new Scene is built from every stored field except id, with " (Copy)" added to the
            // name, so the copy is a separate row with the same mix.
            val duplicated = Scene(
                name = "${scene.name} (Copy)",
                sound1Id = scene.sound1Id,
                sound1Volume = scene.sound1Volume,
                sound2Id = scene.sound2Id,
                sound2Volume = scene.sound2Volume,
                sound3Id = scene.sound3Id,
                sound3Volume = scene.sound3Volume,
                slotSoundsData = scene.slotSoundsData
            )
            repository.insert(duplicated)
        }
    }

    // Custom sounds persisted in shared preferences
    fun loadCustomSoundsFromPrefs() {
        val sharedPrefs = getApplication<Application>().getSharedPreferences("sleeply_prefs", Context.MODE_PRIVATE)
        val serialized = sharedPrefs.getString("custom_sounds_list", "") ?: ""
        if (serialized.isNotEmpty()) {
            try {
                // Simple manual deserialization
                val records = serialized.split(";;")
                val list = records.mapNotNull { rec ->
                    val parts = rec.split("::")
                    if (parts.size >= 4) {
                        CustomAudioSource(
                            id = parts[0],
                            displayName = parts[1],
                            path = parts[2],
                            type = parts[3],
                            emoji = parts.getOrNull(4) ?: "🎵"
                        )
                    } else null
                }
                customSounds.value = list
            } catch (e: Exception) {
                // Any exception during parsing leaves the library empty rather than partly loaded.
                customSounds.value = emptyList()
            }
        } else {
            customSounds.value = emptyList()
        }
    }

    /**
     * Rewrites the whole "custom_sounds_list" value from the given list each time, so the stored
     * library always matches the last list passed in.
     */
    private fun saveCustomSoundsToPrefs(list: List<CustomAudioSource>) {
        val sharedPrefs = getApplication<Application>().getSharedPreferences("sleeply_prefs", Context.MODE_PRIVATE)
        val serial = list.joinToString(";;") { item ->
            "${item.id}::${item.displayName}::${item.path}::${item.type}::${item.emoji}"
        }
        sharedPrefs.edit().putString("custom_sounds_list", serial).apply()
    }

    fun addCustomSound(customSource: CustomAudioSource) {
        // Works on a copy because the StateFlow's current list must not be changed in place;
        // assigning the new list makes collectors see the change. No duplicate check happens here,
        // so callers such as playScene check first.
        val currentList = customSounds.value.toMutableList()
        currentList.add(customSource)
        customSounds.value = currentList
        saveCustomSoundsToPrefs(currentList)
    }

    fun addCustomSound(displayName: String, path: String, type: String, emoji: String) {
        // The id is "custom_" followed by the current time in milliseconds.
        val id = "custom_${System.currentTimeMillis()}"
        addCustomSound(CustomAudioSource(id = id, displayName = displayName, path = path, type = type, emoji = emoji))
    }

    fun importAudioUri(uri: Uri, displayName: String, onImported: (CustomAudioSource) -> Unit) {
        // The file copy runs on the IO dispatcher; the library update, the callback and the Toast
        // switch back to Main, so callers receive onImported on the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            val app = getApplication<Application>()
            val internalPath = copyAudioFileToInternalStorage(app, uri)
            if (internalPath != null) {
                val importedSource = CustomAudioSource(
                    id = "custom_${System.currentTimeMillis()}",
                    displayName = displayName,
                    path = internalPath,
                    type = "file",
                    emoji = "🎵"
                )
                withContext(Dispatchers.Main) {
                    addCustomSound(importedSource)
                    onImported(importedSource)
                }
            } else {
                withContext(Dispatchers.Main) {
                    Toast.makeText(app, "Failed to copy audio to app storage", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Returns the absolute path of the copy under filesDir/imported_audio, or null if the copy
     * throws; the error is logged under the tag "SleeplyViewModel".
     */
    private fun copyAudioFileToInternalStorage(context: Context, uri: Uri): String? {
        return try {
            val contentResolver = context.contentResolver
            var fileName = "imported_audio_${System.currentTimeMillis()}.mp3"
            // The provider's display name is used when available; the query may fail, and if it
            // does the timestamped ".mp3" default name is kept.
            try {
                val cursor = contentResolver.query(uri, null, null, null, null)
                cursor?.use {
                    val nameIndex = it.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
                    if (nameIndex != -1 && it.moveToFirst()) {
                        val name = it.getString(nameIndex)
                        // Path separators are stripped and runs of whitespace become "_", so "My
                        // Rain.mp3" becomes "audio_<millis>_My Rain.mp3" with the space replaced,
                        // that is "audio_<millis>_My_Rain.mp3".
                        val baseName = name?.substringAfterLast('/')?.substringAfterLast('\\')
                        if (!baseName.isNullOrBlank()) {
                            fileName = "audio_${System.currentTimeMillis()}_${baseName.replace("\\s+".toRegex(), "_")}"
                        }
                    }
                }
            } catch (e: Exception) {}

            // mkdirs() creates the directory on first import; later imports reuse it.
            val importedDir = File(context.filesDir, "imported_audio")
            if (!importedDir.exists()) {
                importedDir.mkdirs()
            }
            val destFile = File(importedDir, fileName)

            val inputStream = contentResolver.openInputStream(uri)
            if (inputStream != null) {
                // Both streams are closed by use even if copyTo throws; the exception then reaches
                // the outer catch.
                inputStream.use { input ->
                    FileOutputStream(destFile).use { output ->
                        input.copyTo(output)
                    }
                }
            }
            destFile.absolutePath
        } catch (e: Exception) {
            Log.e("SleeplyViewModel", "Failed to copy audio file", e)
            null
        }
    }

    fun deleteCustomSound(sound: CustomAudioSource) {
        // Unload from every slot that holds it
        audioEngine.slotCustomAudios.forEachIndexed { i, slot -> if (slot.value?.id == sound.id) loadCustomSoundIntoSlot(i + 1, null) }

        val currentList = customSounds.value.toMutableList()
        currentList.removeAll { it.id == sound.id }
        customSounds.value = currentList
        saveCustomSoundsToPrefs(currentList)

        // Attempt deleting the sound's file
        try {
            val file = File(sound.path)
            if (file.exists()) {
                file.delete()
            }
        } catch (e: Exception) {}
    }
}
