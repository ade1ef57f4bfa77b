/*
 * Hosts the Compose UI and runs each play/pause request through an interstitial ad that is limited
 * by a 20-minute cooldown kept in shared preferences. onCreate starts the ads SDK, preloads an ad,
 * registers the play/pause callback with the view model and asks for notification permission
 * before setting content. The content shows a splash for 2600 ms, then the navigation container,
 * with the paywall dialog and timer sheet layered on top while the view model's flags are true.
 * The interstitialAd field is shared: loading fills it or clears it, and each show attempt clears
 * it and asks for the next one.
 */
package com.example

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.ui.SleeplyViewModel
import com.example.ui.screens.PaywallScreen
import com.example.ui.screens.SplashScreenAnimation
import com.example.ui.screens.TimerSheet
import com.example.ui.theme.SleeplyTheme
import com.example.ui.theme.backgroundDark
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlinx.coroutines.delay

class MainActivity : ComponentActivity() {
    /**
     * viewModels() ties the view model to this activity, so one instance outlives configuration
     * changes and is shared by the composables and the ad handlers.
     */
    private val viewModel: SleeplyViewModel by viewModels()
    /**
     * Holds at most one loaded ad, and null means none is ready; every show attempt sets it back
     * to null so the same ad is not shown twice.
     */
    private var interstitialAd: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Initialize Google Mobile Ads safely
        try {
            MobileAds.initialize(this) { initializationStatus ->
                Log.d("SleeplyAds", "AdMob initialized: $initializationStatus")
            }
        } catch (e: Throwable) {
            // Catching Throwable, not just Exception, keeps an ads SDK error from stopping the
            // activity's startup.
            Log.e("SleeplyAds", "AdMob initialization failed", e)
        }

        // Pre-load interstitial
        loadInterstitialAd()

        // Show an interstitial ad (if due) before toggling playback
        viewModel.setPlayPauseRequestCallback {
            // The view model calls this instead of toggling directly, so the toggle runs at once
            // or after an ad, depending on the cooldown and whether an ad is loaded.
            showInterstitialAdAndThen {
                viewModel.togglePlay()
            }
        }

        // Request permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                // POST_NOTIFICATIONS became a runtime permission in API 33 (Tiramisu), which is
                // why this runs only on that version or later.
                requestPermissions(
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    102
                )
            } catch (e: Exception) {
                Log.e("Sleeply", "Failed to request post notifications permission", e)
            }
        }

        setContent {
            SleeplyTheme {
                // remember keeps this flag across recompositions, and because it is not in the
                // view model it resets whenever the composition is recreated.
                val showSplash = remember { mutableStateOf(true) }
                val showPaywall by viewModel.showPaywall.collectAsState()
                val showTimerSheet by viewModel.showTimerSheet.collectAsState()

                // Keyed on Unit, so the delay starts once when the effect enters the composition
                // rather than on each recomposition.
                LaunchedEffect(Unit) {
                    delay(2600)
                    showSplash.value = false
                }

                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = backgroundDark
                ) {
                    if (showSplash.value) {
                        SplashScreenAnimation()
                    } else {
                        // Main App Navigation
                        MainNavigationContainer(viewModel)
                    }

                    // Paywall Modal overlay
                    if (showPaywall) {
                        // remember keeps one lambda instance, so the dialog and screen get a
                        // stable callback; writing false to the view model's flag removes the
                        // dialog on the next recomposition.
                        val onDismissPaywall = remember {
                            { viewModel.showPaywall.value = false }
                        }
                        // Back press closes the paywall but a tap outside does not, and the
                        // platform width is turned off so the screen can use the full window
                        // width.
                        Dialog(
                            onDismissRequest = onDismissPaywall,
                            properties = DialogProperties(
                                dismissOnBackPress = true,
                                dismissOnClickOutside = false,
                                usePlatformDefaultWidth = false
                            )
                        ) {
                            PaywallScreen(
                                viewModel = viewModel,
                                onDismiss = onDismissPaywall
                            )
                        }
                    }

                    // Timer sheet
                    if (showTimerSheet) {
                        val onDismissTimer = remember {
                            { viewModel.showTimerSheet.value = false }
                        }
                        TimerSheet(
                            viewModel = viewModel,
                            onDismiss = onDismissTimer
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns at once; the result arrives later in the load callback, so an ad is ready only some
     * time after this call.
     */
    private fun loadInterstitialAd() {
        try {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                    Log.d("SleeplyAds", "Interstitial Ad loaded successfully")
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    interstitialAd = null
                    Log.e("SleeplyAds", "Interstitial failed to load: ${loadAdError.message}")
                }
            })
        } catch (e: Throwable) {
            Log.e("SleeplyAds", "Safe load interstitial caught error: ${e.message}", e)
        }
    }

    /**
     * Runs callback now when the cooldown has not passed, no ad is loaded or an error is thrown;
     * otherwise it runs it after the ad closes or fails to show.
     */
    private fun showInterstitialAdAndThen(callback: () -> Unit) {
        try {
            val prefs = getSharedPreferences("sleeply_ads_prefs", MODE_PRIVATE)
            // The 0 default covers a first run: the gap then equals the current epoch time, which
            // is far above the interval, so an ad is allowed.
            val lastAdShownAt = prefs.getLong("last_ad_shown_at", 0L)
            // 20 × 60 × 1000 = 1,200,000 ms; an ad shown 10 minutes ago gives 600,000, which is
            // below this, so it is skipped.
            val intervalMillis = 20L * 60L * 1000L // 20 minutes

            val timeSinceLastAd = System.currentTimeMillis() - lastAdShownAt
            val canShowAd = timeSinceLastAd >= intervalMillis

            if (canShowAd && interstitialAd != null) {
                // Pause playback while the ad is shown; a pause request is then already done.
                val wasPlaying = viewModel.isPlaying.value
                viewModel.pause()
                // Set before show() so that dismissal and show-failure events reach these
                // handlers.
                interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        interstitialAd = null
                        // Save timestamp for elapsed cooldown
                        prefs.edit().putLong("last_ad_shown_at", System.currentTimeMillis()).apply()
                        Log.d("SleeplyAds", "Interstitial dismissed. Cooldown reset.")
                        // Load next ad in background
                        loadInterstitialAd()
                        if (!wasPlaying) callback()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        interstitialAd = null
                        Log.e("SleeplyAds", "Interstitial failed to show: ${adError.message}")
                        // Re-load and proceed
                        loadInterstitialAd()
                        // The ad never appeared, so the pending play request still runs here.
                        if (!wasPlaying) callback()
                    }
                }
                interstitialAd?.show(this)
            } else {
                Log.d("SleeplyAds", "Interstitial skipped. Cooldown elapsed: $canShowAd. Ad ready: ${interstitialAd != null}")
                // The toggle runs before any reload so that it is not held up by ad loading.
                callback()
                if (interstitialAd == null) {
                    loadInterstitialAd()
                }
            }
        } catch (e: Throwable) {
            Log.e("SleeplyAds", "Safe show interstitial caught error: ${e.message}", e)
            // Still runs the request after an error so that the user's play/pause is not dropped.
            callback()
        }
    }
}
