/*
 * Mixes up to ten looping audio sources as one shared engine, with each slot's volume, reverb,
 * treble, speed and source held in StateFlows that callers read and write. play() stops any
 * preview and starts a 15-minute countdown if no timer is set. It then raises the playing flag,
 * starts or resumes every active slot through loadAndPlayPath, and asks a foreground service to
 * start. Each slot player gets its own coroutine that combines the slot volume with the timer
 * flows, so volume fades as the timer nears zero. The countdown only ticks while playing and calls
 * pause() at zero. init must run first, because without a context no slot player is built and no
 * service is started.
 */
package com.example.audio

import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.os.Build
import android.util.Log
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

class SleeplyAudioEngine private constructor() {
    companion object {
        @Volatile
        private var INSTANCE: SleeplyAudioEngine? = null

        /**
         * Double-checked locking: the volatile field is read without a lock first, then re-read
         * inside the lock so two racing threads still create only one engine; the inner return
         * leaves getInstance directly.
         */
        fun getInstance(): SleeplyAudioEngine {
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                val instance = SleeplyAudioEngine()
                INSTANCE = instance
                instance
            }
        }
    }

    /**
     * SupervisorJob keeps a failure in one child (timer, volume collector or preview auto-stop)
     * from cancelling the others. Dispatchers.Default means timer ticks, and the pause() they
     * trigger, run off the main thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private var timerJob: Job? = null
    private var previewJob: Job? = null
    private var previewPlayer: MediaPlayer? = null
    /**
     * Stays null until init runs, and while it is null loadAndPlayPath returns without building a
     * player.
     */
    private var context: Context? = null

    fun init(context: Context) {
        // Only the application context is kept, so this long-lived singleton holds no Activity.
        this.context = context.applicationContext
    }

    // Mixing State
    val activeSlotsCount = MutableStateFlow(3) // Default 3 slots
    
    // Slot states: Support up to 10 slots
    val slotVolumes = List(10) { MutableStateFlow(if (it == 0) 0.6f else if (it == 1) 0.4f else 0.5f) }
    /**
     * A non-null value marks a slot as loaded; startAllPlayers, setTimer and shuffleMix all test
     * this.
     */
    val slotCustomAudios = List(10) { MutableStateFlow<CustomAudioSource?>(null) }

    /**
     * Reverb 0..1, treble 0..1 with 0.5 as neutral, and speed as a rate multiplier; these are read
     * only inside applyEffectsToSlot, so changing a flow alone does not change the sound until
     * that method runs.
     */
    val slotReverbs = List(10) { MutableStateFlow(0.0f) }
    val slotTrebles = List(10) { MutableStateFlow(0.5f) }
    val slotSpeeds = List(10) { MutableStateFlow(1.0f) }

    // Effects storage for real-time effect audio manipulation
    private val slotReverbEffects = mutableMapOf<Int, android.media.audiofx.PresetReverb>()
    /**
     * Both effect maps are keyed by the 1-based slot number, unlike the 0-based arrays below.
     */
    private val slotEqEffects = mutableMapOf<Int, android.media.audiofx.Equalizer>()

    // MediaPlayers per slot
    private val mediaPlayersList = arrayOfNulls<MediaPlayer>(10)
    /**
     * Holds the volume-collector coroutine of each live player, keyed by 1-based slot number, so
     * stopPlayer can cancel it.
     */
    private val playerJobs = mutableMapOf<Int, Job>()
    /**
     * Holds the path a slot's player was built from, which lets loadAndPlayPath resume that player
     * instead of rebuilding it.
     */
    private val currentMediaSourcePath = arrayOfNulls<String>(10)

    // Preview state
    val previewingSoundId = MutableStateFlow<String?>(null)

    // Global Play state
    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying
    val isProUser = MutableStateFlow(true)

    // Timer state
    val timerRemaining = MutableStateFlow(0) // seconds
    val timerTotal = MutableStateFlow(0) // seconds
    val fadeDurationMinutes = MutableStateFlow(0) // minutes
    private var timerFadeMultiplier = 1.0f

    /**
     * Aliases for slots 1 to 3, mapping to indices 0 to 2.
     */
    val slot1CustomAudio: MutableStateFlow<CustomAudioSource?> get() = slotCustomAudios[0]
    val slot2CustomAudio: MutableStateFlow<CustomAudioSource?> get() = slotCustomAudios[1]
    val slot3CustomAudio: MutableStateFlow<CustomAudioSource?> get() = slotCustomAudios[2]

    // Actions
    fun togglePlay() {
        if (_isPlaying.value) {
            pause()
        } else {
            play()
        }
    }

    fun play() {
        // Returning early keeps a repeated play() from restarting the timer or the service.
        if (_isPlaying.value) return
        
        // Stop any preview when formal playback starts
        stopPreview()

        // Start the 15-minute default timer if no timer is currently set
        if (timerRemaining.value == 0) {
            // The default timer is set only when no countdown is pending, with a one-minute fade.
            // The volume collectors then scale by remaining/60, so at 30 seconds left a slot
            // volume of 0.6 plays at 0.3.
            timerRemaining.value = 900 // 15 minutes default
            timerTotal.value = 900
            fadeDurationMinutes.value = 1
            timerFadeMultiplier = 1.0f
            
            // Start countdown timer job
            timerJob?.cancel()
            timerJob = coroutineScope.launch {
                // Each tick waits one second and decrements only while playing, so pausing freezes
                // the countdown while this loop keeps running.
                while (isActive && timerRemaining.value > 0) {
                    delay(1000)
                    if (_isPlaying.value) {
                        val remaining = timerRemaining.value - 1
                        timerRemaining.value = remaining
                        
                        // Calculate global fade multiplier for the final 60 seconds
                        if (remaining <= 60) {
                            timerFadeMultiplier = remaining / 60f
                            if (timerFadeMultiplier < 0f) timerFadeMultiplier = 0f
                        } else {
                            timerFadeMultiplier = 1.0f
                        }

                        // At zero the engine pauses and all timer flows reset, so the next play()
                        // installs a fresh 15-minute default.
                        if (remaining <= 0) {
                            pause()
                            timerRemaining.value = 0
                            timerTotal.value = 0
                            fadeDurationMinutes.value = 0
                            timerFadeMultiplier = 1.0f
                            break
                        }
                    }
                }
            }
        }

        // The flag is raised before the players start, because loadAndPlayPath and the prepared
        // listener only call start() while it is true.
        _isPlaying.value = true
        
        // Start/Resume custom playing sources
        startAllPlayers()

        // Start Foreground Service
        val ctx = context
        if (ctx != null) {
            try {
                val serviceIntent = Intent(ctx, SleeplyAudioService::class.java).apply {
                    action = "com.example.audio.ACTION_START"
                }
                // From API 26 a background start needs startForegroundService. Any Throwable is
                // caught and logged, so a refused service start does not stop playback that has
                // already begun.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ctx.startForegroundService(serviceIntent)
                } else {
                    ctx.startService(serviceIntent)
                }
            } catch (e: Throwable) {
                Log.e("SleeplyAudioEngine", "Failed to start foreground service", e)
            }
        }
    }

    fun pause() {
        // Players are paused, not released, so play() can resume them from the same position; the
        // timer job stays alive but skips ticks.
        _isPlaying.value = false
        pauseAllPlayers()
    }

    /**
     * Any running countdown is cancelled first; zero or negative minutes just clears the timer.
     * Example: setTimer(20, 5) sets 1200 seconds, and the fade begins at 300 remaining, so at 150
     * remaining each slot plays at half its volume.
     */
    fun setTimer(minutes: Int, fadeMinutes: Int = 0) {
        timerJob?.cancel()
        if (minutes <= 0) {
            timerRemaining.value = 0
            timerTotal.value = 0
            fadeDurationMinutes.value = 0
            timerFadeMultiplier = 1.0f
            return
        }

        timerRemaining.value = minutes * 60
        timerTotal.value = minutes * 60
        fadeDurationMinutes.value = fadeMinutes
        timerFadeMultiplier = 1.0f

        // Only auto-play if at least one slot has a loaded custom audio source
        val hasAnyAudio = (0 until activeSlotsCount.value).any { slotCustomAudios[it].value != null }
        if (!_isPlaying.value && hasAnyAudio) {
            // timerRemaining is already non-zero here, so play() skips its default timer and
            // leaves timerJob for this method to assign below.
            play()
        }

        timerJob = coroutineScope.launch {
            while (isActive && timerRemaining.value > 0) {
                delay(1000)
                if (_isPlaying.value) {
                    val remaining = timerRemaining.value - 1
                    timerRemaining.value = remaining
                    
                    // Calculate global fade multiplier for the final window
                    if (fadeMinutes > 0 && remaining <= fadeMinutes * 60) {
                        timerFadeMultiplier = remaining.toFloat() / (fadeMinutes * 60).toFloat()
                        if (timerFadeMultiplier < 0f) timerFadeMultiplier = 0f
                    } else {
                        timerFadeMultiplier = 1.0f
                    }

                    if (remaining <= 0) {
                        pause()
                        timerRemaining.value = 0
                        timerTotal.value = 0
                        fadeDurationMinutes.value = 0
                        timerFadeMultiplier = 1.0f
                        break
                    }
                }
            }
        }
    }

    /**
     * Clearing does not pause; playing slots continue, and because fadeDurationMinutes drops to 0
     * their collectors return to full volume.
     */
    fun clearTimer() {
        timerJob?.cancel()
        timerRemaining.value = 0
        timerTotal.value = 0
        fadeDurationMinutes.value = 0
        timerFadeMultiplier = 1.0f
    }

    // MediaPlayer controls
    private fun startAllPlayers() {
        // At least three slots are always visited, even if activeSlotsCount is lower. A slot
        // without a source has its player stopped, and loaded slots pass their 1-based number (i +
        // 1).
        val activeSlots = activeSlotsCount.value.coerceIn(3, 10)
        for (i in 0 until activeSlots) {
            val customSound = slotCustomAudios[i].value
            if (customSound != null) {
                loadAndPlayPath(i + 1, customSound.path, customSound.type == "url", slotVolumes[i])
            } else {
                stopPlayer(i + 1)
            }
        }
    }

    private fun pauseAllPlayers() {
        // All ten players are visited whatever the active count. Exceptions, such as isPlaying on
        // a player in an invalid state, are swallowed per slot so one bad player does not block
        // the rest.
        for (i in 0 until 10) {
            try {
                val mp = mediaPlayersList[i]
                if (mp != null && mp.isPlaying) {
                    mp.pause()
                }
            } catch (e: Exception) {}
        }
    }

    // Stop MediaPlayer for a slot
    fun stopPlayer(slotIndex: Int) {
        // Takes a 1-based slot number and ignores out-of-range ones. The volume job is cancelled
        // first so it cannot call setVolume on a released player, and effects are released before
        // the player that owns their audio session.
        val arrayIdx = slotIndex - 1
        if (arrayIdx in 0..9) {
            playerJobs[slotIndex]?.cancel()
            playerJobs.remove(slotIndex)
            
            try {
                slotReverbEffects[slotIndex]?.apply {
                    setEnabled(false)
                    release()
                }
                slotReverbEffects.remove(slotIndex)
            } catch (e: Exception) {}
            
            try {
                slotEqEffects[slotIndex]?.apply {
                    setEnabled(false)
                    release()
                }
                slotEqEffects.remove(slotIndex)
            } catch (e: Exception) {}
            
            val mp = mediaPlayersList[arrayIdx]
            if (mp != null) {
                try {
                    // Listeners are detached before release so no callback from this player
                    // reaches the engine afterwards.
                    mp.setOnPreparedListener(null)
                    mp.setOnErrorListener(null)
                    if (mp.isPlaying) {
                        try {
                            mp.stop()
                        } catch (e: Exception) {}
                    }
                    mp.release()
                } catch (e: Exception) {}
            }
            // Clearing both the player and the path forces the next loadAndPlayPath to build a
            // fresh player.
            mediaPlayersList[arrayIdx] = null
            currentMediaSourcePath[arrayIdx] = null
        }
    }

    private fun stopAllCustomPlayers() {
        for (i in 1..10) {
            stopPlayer(i)
        }
    }

    // Load custom source into single slot index (1..10)
    fun loadCustomSoundIntoSlot(slotIndex: Int, source: CustomAudioSource?) {
        // Stores the source in every case, but plays it at once only while playing; otherwise the
        // next play() picks it up through startAllPlayers. A null source stops the slot's player.
        val arrayIdx = slotIndex - 1
        if (arrayIdx in 0..9) {
            slotCustomAudios[arrayIdx].value = source
            if (source != null) {
                if (_isPlaying.value) {
                    loadAndPlayPath(slotIndex, source.path, source.type == "url", slotVolumes[arrayIdx])
                }
            } else {
                stopPlayer(slotIndex)
            }
        }
    }

    fun loadCustomSoundIntoSlot1(source: CustomAudioSource?) = loadCustomSoundIntoSlot(1, source)
    fun loadCustomSoundIntoSlot2(source: CustomAudioSource?) = loadCustomSoundIntoSlot(2, source)
    fun loadCustomSoundIntoSlot3(source: CustomAudioSource?) = loadCustomSoundIntoSlot(3, source)

    private fun loadAndPlayPath(slotIndex: Int, path: String, isUrl: Boolean, volumeFlow: StateFlow<Float>) {
        val ctx = context ?: return
        val arrayIdx = slotIndex - 1
        if (arrayIdx !in 0..9) return

        // For the same path with a live player, effects are reapplied and a paused player
        // restarts. Either way the method returns, while a missing player or an exception falls
        // through to a full rebuild.
        if (currentMediaSourcePath[arrayIdx] == path) {
            try {
                val existingPlayer = mediaPlayersList[arrayIdx]
                if (existingPlayer != null) {
                    if (!existingPlayer.isPlaying && _isPlaying.value) {
                        applyEffectsToSlot(slotIndex)
                        existingPlayer.start()
                    }
                    return
                }
            } catch (e: Exception) {}
        }

        // Releases any previous player, effects and volume job for the slot before the new one is
        // built.
        stopPlayer(slotIndex)

        try {
            val newPlayer = MediaPlayer().apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build()
                )

                // Strings of type url go to setDataSource(String); other paths are parsed as a Uri
                // and resolved through the context.
                if (isUrl) {
                    setDataSource(path)
                } else {
                    setDataSource(ctx, Uri.parse(path))
                }

                isLooping = true
                prepareAsync()

                // After async preparation the player starts only if the engine is still playing.
                // Otherwise it stays prepared, and a later play() resumes it through the same-path
                // branch.
                setOnPreparedListener {
                    if (_isPlaying.value) {
                        try {
                            applyEffectsToSlot(slotIndex)
                            start()
                        } catch (e: Exception) {
                            Log.e("SleeplyAudioEngine", "Error starting player in prepared for slot $slotIndex", e)
                        }
                    }
                }

                setOnErrorListener { mp, what, extra ->
                    Log.e("SleeplyAudioEngine", "MediaPlayer error: $what, $extra")
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call a completion listener.
                    true
                }
            }

            // The player is recorded before preparation finishes so stopPlayer can release it even
            // mid-prepare.
            mediaPlayersList[arrayIdx] = newPlayer
            currentMediaSourcePath[arrayIdx] = path

            // Recomputes volume whenever the slot volume or any timer flow changes, and
            // collectLatest applies only the newest value. Example: volume 0.5 with a 5-minute
            // fade at 120 seconds left gives 0.5 × 120/300 = 0.2.
            val playerJob = coroutineScope.launch {
                combine(
                    volumeFlow,
                    timerRemaining,
                    fadeDurationMinutes,
                    timerTotal
                ) { v, rem, fadeMin, total ->
                    var fade = 1.0f
                    if (fadeMin > 0 && rem <= fadeMin * 60) {
                        fade = (rem.toFloat() / (fadeMin * 60).toFloat())
                    }
                    // Clamping keeps the fade within 0..1, so a volume above 1 can only come from
                    // the slot flow itself.
                    v * fade.coerceIn(0f, 1f)
                }.collectLatest { finalV ->
                    try {
                        newPlayer.setVolume(finalV, finalV)
                    } catch (e: Exception) {}
                }
            }
            playerJobs[slotIndex] = playerJob

        } catch (e: Exception) {
            Log.e("SleeplyAudioEngine", "Error initializing mediaplayer path: $path", e)
        }
    }

    /**
     * Randomizes only slots that hold a source within activeSlotsCount, then applies effects at
     * once. Volume, reverb and treble take effect immediately, while speed applies only while
     * playing.
     */
    fun shuffleMix() {
        val randomizer = Random()
        val activeSlots = activeSlotsCount.value
        for (i in 0 until activeSlots) {
            if (slotCustomAudios[i].value != null) {
                // Volume lands in 0.2..0.8; for example, nextFloat() of 0.5 gives 0.5.
                slotVolumes[i].value = 0.2f + randomizer.nextFloat() * 0.6f
                slotReverbs[i].value = randomizer.nextFloat() // random 0.0 to 1.0
                // Treble lands in 0.1..0.9, and values between 0.45 and 0.55 fall in the neutral
                // band, where the equalizer is released rather than set.
                slotTrebles[i].value = 0.1f + randomizer.nextFloat() * 0.8f // 0.1 to 0.9
                val speedsList = listOf(0.25f, 0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f)
                slotSpeeds[i].value = speedsList[randomizer.nextInt(speedsList.size)]
                
                applyEffectsToSlot(i + 1)
            }
        }
    }

    /**
     * Resets the slot count to 3 and stops all ten players without changing the playing flag, so
     * the timer can keep counting over silence.
     */
    fun clearAllSlots() {
        for (i in 0 until 10) {
            slotCustomAudios[i].value = null
        }
        activeSlotsCount.value = 3
        stopAllCustomPlayers()
    }

    // --- REAL-TIME EFFECT PROCESSING (Speed, Reverb, Equalizer) ---
    fun applyEffectsToSlot(slotIndex: Int) {
        val arrayIdx = slotIndex - 1
        if (arrayIdx !in 0..9) return
        // Without a player nothing is applied; the settings stay in the flows until the next call
        // after a player exists.
        val mp = mediaPlayersList[arrayIdx] ?: return
        
        // 1. Apply Playback Speed
        try {
            val targetSpeed = slotSpeeds[arrayIdx].value
            // Speed is set only while playing. A running player keeps its other playback
            // parameters and changes only the speed; a player not yet running gets fresh
            // parameters.
            if (_isPlaying.value) {
                if (mp.isPlaying) {
                    mp.playbackParams = mp.playbackParams.setSpeed(targetSpeed)
                } else {
                    val params = PlaybackParams()
                    params.setSpeed(targetSpeed)
                    mp.playbackParams = params
                }
            }
        } catch (e: Exception) {
            Log.e("SleeplyEffects", "Error setting playback speed", e)
        }

        // 2. Apply Reverb Slider (0.0 to 1.0)
        try {
            val targetReverb = slotReverbs[arrayIdx].value
            // Values up to 0.05 release the reverb. Above that the slider maps in steps of 0.2, so
            // 0.3 selects the medium room preset and 0.9 the large hall. One PresetReverb is
            // created per slot on the player's audio session and reused.
            if (targetReverb > 0.05f) {
                try {
                    var reverb = slotReverbEffects[slotIndex]
                    if (reverb == null) {
                        reverb = android.media.audiofx.PresetReverb(1, mp.audioSessionId)
                        slotReverbEffects[slotIndex] = reverb
                    }
                    
                    // Map reverb 0.0 to 1.0 to Android PresetReverb IDs
                    val preset = when {
                        targetReverb <= 0.2f -> android.media.audiofx.PresetReverb.PRESET_SMALLROOM
                        targetReverb <= 0.4f -> android.media.audiofx.PresetReverb.PRESET_MEDIUMROOM
                        targetReverb <= 0.6f -> android.media.audiofx.PresetReverb.PRESET_LARGEROOM
                        targetReverb <= 0.8f -> android.media.audiofx.PresetReverb.PRESET_MEDIUMHALL
                        else -> android.media.audiofx.PresetReverb.PRESET_LARGEHALL
                    }
                    reverb.preset = preset
                    reverb.setEnabled(true)
                } catch (e: Exception) {
                    Log.e("SleeplyEffects", "PresetReverb error for slot $slotIndex", e)
                }
            } else {
                try {
                    slotReverbEffects[slotIndex]?.apply {
                        setEnabled(false)
                        release()
                    }
                    slotReverbEffects.remove(slotIndex)
                } catch (e: Exception) {
                    Log.e("SleeplyEffects", "PresetReverb error for slot $slotIndex", e)
                }
            }
        } catch (e: Exception) {
            Log.e("SleeplyEffects", "PresetReverb error for slot $slotIndex", e)
        }

        // 3. Apply Treble/Equalizer Slider (0.0 to 1.0)
        try {
            val targetTreble = slotTrebles[arrayIdx].value
            // A treble between 0.45 and 0.55 counts as neutral and releases the equalizer; outside
            // that band, only the highest frequency band is changed.
            if (targetTreble < 0.45f || targetTreble > 0.55f) {
                var eq = slotEqEffects[slotIndex]
                if (eq == null) {
                    eq = android.media.audiofx.Equalizer(1, mp.audioSessionId)
                    slotEqEffects[slotIndex] = eq
                }
                eq.setEnabled(true)
                val numBands = eq.numberOfBands.toInt()
                if (numBands > 0) {
                    val bandRange = eq.bandLevelRange
                    val minLevel = bandRange[0].toInt()
                    val maxLevel = bandRange[1].toInt()
                    
                    // Targeting Treble (high-end frequency band)
                    val highBandIdx = (numBands - 1).toShort()
                    // treble range: 0.0 (dark, high band cut) to 1.0 (bright, high band boosted)
                    val gain = (minLevel + targetTreble * (maxLevel - minLevel)).toInt()
                    eq.setBandLevel(highBandIdx, gain.toShort())
                }
            } else {
                slotEqEffects[slotIndex]?.apply {
                    setEnabled(false)
                    release()
                }
                slotEqEffects.remove(slotIndex)
            }
        } catch (e: Exception) {
            Log.e("SleeplyEffects", "Equalizer treble error for slot $slotIndex", e)
        }
    }

    // Preview logic
    fun startPreview(context: Context, audio: CustomAudioSource) {
        stopPreview()
        previewingSoundId.value = audio.id
        
        try {
            val mediaPlayer = MediaPlayer().apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build()
                )
                if (audio.type == "url") {
                    setDataSource(audio.path)
                } else {
                    setDataSource(context, Uri.parse(audio.path))
                }
                
                prepareAsync()
                // The preview starts as soon as it is prepared, and a playback error tears it down
                // through stopPreview.
                setOnPreparedListener { start() }
                setOnErrorListener { _, _, _ ->
                    stopPreview()
                    true
                }
            }
            previewPlayer = mediaPlayer
            
            // Auto stop after 5 seconds
            previewJob = coroutineScope.launch {
                delay(5000)
                stopPreview()
            }
        } catch (e: Exception) {
            Log.e("SleeplyAudioEngine", "Error starting preview", e)
            // A failure while building the player still clears the preview id that was set above.
            stopPreview()
        }
    }

    /**
     * Safe to call repeatedly: it cancels the timer, stops and releases any player, and resets the
     * preview id so observers see that no preview is running.
     */
    fun stopPreview() {
        previewJob?.cancel()
        previewJob = null
        try {
            previewPlayer?.apply {
                if (isPlaying) stop()
                release()
            }
        } catch (e: Exception) {}
        previewPlayer = null
        previewingSoundId.value = null
    }
}
