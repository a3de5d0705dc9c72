/*
 * Plays a VAST video full screen, with a hidden web view stacked above it for the page shown after
 * the video. onCreate builds both views, takes audio focus, watches system volume settings and
 * starts the measurement session. It then launches two coroutines: one loads the video and the
 * other waits on the session's trampoline channel to start progress tracking. While playing,
 * ProgressVideoView calls onVideoProgress every 250 ms, which feeds progressTracker and enables
 * close once the skip offset is passed. The flags videoCompleted, paused and pausedByUser decide
 * whether onResume restarts playback and which tracking events closeAd sends.
 */
package com.hyprmx.android.sdk.activity

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.VideoView
import app.mraid.preload.CacheController
import app.mraid.preload.CacheController2
import app.mraid.preload.RetrieveAssetFilePath
import app.ad.measurement.VolumeChangeObserver
import app.core.AdSessionModule
import app.parameters.vast.VastAd
import app.tracking.AdLoadResult
import app.tracking.SampledEventTracker
import app.tracking.VastTrackingHandler
import app.ui.activity.views.AudioFocusListener
import app.ui.activity.views.VastVideoErrorListener
import app.ui.activity.views.VastWebViewClient
import app.ui.activity.views.VideoClickListener
import app.ui.activity.views.VideoCompletionListener
import app.ui.activity.views.VideoPreparedListener
import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils
import app.ui.activity.views.thankYouTimeoutCoroutine
import app.ui.activity.views.thankYouUrlCoroutine
import com.hyprmx.android.sdk.analytics.AdClosedAction
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.launch

/**
 * A VAST video ad: the video, from the asset cache when it is there, else from its URL, with its
 * tracking; tapping pauses and plays; closing is allowed after the skip offset or at the end.
 */
class HyprMXVastViewController(
    activity: Activity,
    savedInstanceState: Bundle?,
    session: AdSessionModule,
    val vastAd: VastAd,
    private val omCustomData: String?
) : HyprMXBaseViewController(activity, savedInstanceState, session) {

    /**
     * The session's cache; only the CacheController type can look up a cached file.
     */
    val cacheController: CacheController2 = session.cacheController
    /**
     * Set in onCreate; lifecycle methods check isInitialized because they may run before it.
     */
    lateinit var videoView: ProgressVideoView
        private set

    /** The page shown over the video, such as the thank-you page. */
    lateinit var webView: WebView
        private set

    /**
     * Also set by onVideoError; once true, onResume no longer restarts the video and closeAd
     * reports no skip.
     */
    @JvmField
    var videoCompleted = false

    /**
     * Not set in this class; onResume resumes playback only once it is true.
     */
    @JvmField
    var videoPrepared = false

    /**
     * The prepared listener uses it to send the creative view, start and impression events.
     */
    @JvmField
    val videoTracking = VideoTracking()

    private val trackingHandler = VastTrackingHandler(vastAd, session.networkController, session.threadAssert)
    /**
     * The session's video tracking delegate, with the VAST handler added first; other trackers
     * join later.
     */
    private val progressTracker = session.videoTrackingDelegate.also { it.addTracker(trackingHandler) }
    private val audioFocusListener = AudioFocusListener(this)
    private val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val volumeObserver = VolumeChangeObserver(Handler(Looper.getMainLooper()), audioManager, progressTracker, 0, 0, 24)
    /**
     * A pause by the user keeps onResume from restarting the video.
     */
    private var pausedByUser = false
    /**
     * True after pauseVideo, so the next playVideo reports a resume rather than a start.
     */
    private var paused = false

    override fun onCreate() {
        super.onCreate()
        // Progress callbacks go to onVideoProgress.
        videoView = ProgressVideoView(activity) { duration, position -> onVideoProgress(duration, position) }.apply {
            setOnPreparedListener(VideoPreparedListener(this@HyprMXVastViewController, this))
            setOnCompletionListener(VideoCompletionListener(this@HyprMXVastViewController))
            setOnErrorListener(VastVideoErrorListener(this@HyprMXVastViewController))
            setOnClickListener(VideoClickListener(this@HyprMXVastViewController, this))
        }
        addContentView(videoView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        })
        webView = WebView(activity).apply {
            visibility = View.GONE
            webViewClient = VastWebViewClient(this@HyprMXVastViewController)
        }
        // Inserted just above the video, so the page covers it once made visible.
        layout.addView(webView, layout.indexOfChild(videoView) + 1, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        // Volume changes are watched through system settings, including descendant URIs.
        activity.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver)
        session.adSessionHost?.startSession(videoView, vastAd, omCustomData ?: "")
        // The close button is declared a friendly obstruction to the measurement session.
        session.adSessionHost?.registerFriendlyObstruction(closeButton, a.c.a.a.a.b.g.CLOSE_AD, null)
        // Loading runs in its own coroutine, so onCreate returns without waiting for it.
        launch { loadVideo() }
        // The viewing the script sends for this offer starts the progress tracking and gives the sampled duration updates.
        launch {
            (session.trampolineChannel.receiveCatching().getOrNull() as? AdLoadResult.Success)?.trampoline?.let {
                // Only a successful load result starts tracking; a closed channel or any other
                // result leaves it off.
                adProgressTracking().startAdProgressTracking(it.viewingId)
                progressTracker.addTracker(SampledEventTracker(session.eventController, it.probability, it.token, it.viewingId, detection))
            }
        }
    }

    /** Plays the asset's cached file when there is one, else its URL. */
    private suspend fun loadVideo() {
        // Without a media asset the ad errors, enables close and closes at once.
        val assetUrl = vastAd.mediaAssetURL
        if (assetUrl == null) {
            HyprMXLog.e("The VAST ad has no media asset.")
            onVideoError()
            setCloseEnabled(true)
            closeAd(AdClosedAction.UNKNOWN)
            return
        }
        // Any other cache type skips the lookup, and the URL is streamed instead.
        val filePath = (cacheController as? CacheController)?.let { RetrieveAssetFilePath(it, assetUrl, activity)() }
        HyprMXLog.d("Playing video from ${filePath ?: assetUrl}")
        if (filePath != null) videoView.setVideoPath(filePath) else videoView.setVideoURI(android.net.Uri.parse(assetUrl))
    }

    private fun onVideoProgress(duration: Long, position: Long) {
        progressTracker.trackProgress(duration, position)
        // Close is enabled once, at the first tick at or past skipOffset, which is compared with
        // the position in ms. With skipOffset 5000 and ticks every 250 ms, it is enabled at most
        // about one tick late.
        if (!closeEnabled && vastAd.isSkippable() && position >= vastAd.linear.skipOffset) {
            setCloseEnabled(true)
        }
    }

    /** The video is ready: its duration is known, so the measurement tracker joins the others. */
    fun onVideoPrepared() {
        adFinishedLoading = true
        session.adSessionHost?.let {
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            // Volume is a 0..1 fraction of the music stream's maximum: 7 of 15 gives about 0.47,
            // and a maximum of 0 gives 0 instead of dividing by zero.
            val volume = if (maxVolume > 0) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / maxVolume else 0f
            // The duration is in ms and is passed in seconds: 30000 becomes 30.0.
            progressTracker.addTracker(it.createVideoEvents(videoView.duration / 1000f, volume))
        }
    }

    fun playVideo() {
        pausedByUser = false
        videoView.start()
        videoView.startProgressUpdates()
        // A resume is reported only after an earlier pause, so the first start reports none.
        if (paused) progressTracker.onResumed()
        paused = false
    }

    fun pauseVideo() {
        videoView.pause()
        videoView.stopProgressUpdates()
        paused = true
        progressTracker.onPaused()
    }

    /** A tap on the playing video: a click; the click-through, if the ad has one, opens over it. */
    fun pauseVideoByUser() {
        // The flag is set before pausing, so onResume will not restart a video the user paused.
        pausedByUser = true
        progressTracker.onAdInteraction()
        pauseVideo()
        // The click-through opens only when the ad has one.
        vastAd.getClickThroughUrl()?.let { showClosableNavWebView().loadClickThroughUrl(it) }
    }

    /** The video played to its end: the offer's page thanks the user, closing is enabled. */
    fun onVideoCompleted(playedToEnd: Boolean) {
        videoView.stopProgressUpdates()
        // Completion is tracked only when the video played to its end.
        if (playedToEnd) progressTracker.onCompleted()
        setCloseEnabled(true)
        webView.visibility = View.VISIBLE
        // The catalog frame is loaded by POST, with the session's params as a UTF-8 query-string
        // body.
        webView.postUrl(ad.catalogFrameUrl, ClientUtils.buildQueryString(session.catalogFrameParams).toByteArray(Charsets.UTF_8))
        launch { thankYouTimeoutCoroutine(this@HyprMXVastViewController) }
    }

    fun onVideoError() {
        videoView.stopProgressUpdates()
        // Treated as completed, so playback is not restarted and closing reports no skip.
        videoCompleted = true
    }

    /** The page over the video failed to load: the ad closes. */
    fun onWebViewLoadError() {
        launch { thankYouUrlCoroutine() }
    }

    override suspend fun closeAd(action: AdClosedAction) {
        // Closing while close is enabled but before completion counts as a skip, then a close.
        // Closing after the skip offset mid-video sends both events; closing after the end sends
        // only the close.
        if (closeEnabled && !videoCompleted) progressTracker.onAdSkipped()
        if (closeEnabled) progressTracker.onClosed()
        super.closeAd(action)
    }

    override fun onPause() {
        super.onPause()
        // Only a playing video is paused, so a paused one is not tracked as paused twice.
        if (this::videoView.isInitialized && videoView.isPlaying) pauseVideo()
    }

    override fun onResume() {
        super.onResume()
        // Playback restarts only if the video is prepared, not finished, not paused by the user
        // and not already playing.
        if (this::videoView.isInitialized && videoPrepared && !videoCompleted && !pausedByUser && !videoView.isPlaying) playVideo()
    }

    override fun onDestroy() {
        // Releases what onCreate took: audio focus, the volume observer, playback and the
        // measurement session.
        audioManager.abandonAudioFocus(audioFocusListener)
        activity.contentResolver.unregisterContentObserver(volumeObserver)
        if (this::videoView.isInitialized) {
            videoView.stopProgressUpdates()
            videoView.stopPlayback()
        }
        session.adSessionHost?.endSession()
        super.onDestroy()
    }

    /** Forwards the moments the prepared listener reports to the ad's VAST tracking. */
    inner class VideoTracking {
        fun trackLoaded() = trackingHandler.onCreativeView()

        /**
         * Reports progress at position 0 with the full duration.
         */
        fun trackStart() = progressTracker.trackProgress(videoView.duration.toLong(), 0L)

        fun trackImpression() = trackingHandler.onImpression()
    }

    /** A video view that reports duration and position while progress updates run. */
    class ProgressVideoView(context: Context, private val onProgress: (Long, Long) -> Unit) : VideoView(context) {
        /**
         * Reports the current duration and position, then schedules itself again every
         * PROGRESS_INTERVAL_MILLIS until removed.
         */
        private val update = object : Runnable {
            override fun run() {
                onProgress(duration.toLong(), currentPosition.toLong())
                postDelayed(this, PROGRESS_INTERVAL_MILLIS)
            }
        }

        fun startProgressUpdates() {
            // Removing first keeps repeated starts from running two loops at once.
            removeCallbacks(update)
            post(update)
        }

        fun stopProgressUpdates() {
            removeCallbacks(update)
        }
    }

    companion object {
        const val PROGRESS_INTERVAL_MILLIS = 250L
    }
}
