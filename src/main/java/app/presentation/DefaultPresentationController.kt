/*
 * Connects a JavaScript engine to the Android ad screens. The engine calls the methods marked
 * @JavascriptInterface. Each one parses the JSON strings it receives, builds a presenter through
 * ApplicationModule, stores it in AdSessionPresenterReference, and starts an activity. Native
 * events go back to the engine as scripts that call the JavaScript HYPRPresentationController
 * object, which is created by the script that initialize evaluates. presentOffer creates
 * offerChannel for each offer shown, and the trampoline callbacks send their results into it.
 */
package app.presentation

import android.content.Context
import android.content.Intent
import android.webkit.JavascriptInterface
import app.ad.model.AdUiConfig
import app.ad.model.Offer
import app.ad.model.RequiredInfo
import app.ad.model.ViewingConfig
import app.bridge.ErrorType
import app.bridge.Result
import app.core.ApplicationModule
import app.core.SessionResources
import app.mraid.listener.MraidWebViewListener
import app.parameters.PlatformData
import app.placement.DelegatedPlacement
import app.tracking.AdLoadResult
import app.ui.activity.views.AdSessionPresenterReference
import app.ui.activity.views.PageWebViewClient
import com.hyprmx.android.sdk.activity.HyprMXNoOffersActivity
import com.hyprmx.android.sdk.activity.HyprMXOfferViewerActivity
import com.hyprmx.android.sdk.activity.HyprMXRequiredInformationActivity
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.core.HyprMXErrors
import com.hyprmx.android.sdk.placement.RewardedPlacementListener
import com.hyprmx.android.sdk.utility.HyprMXLog
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.json.JSONObject

/**
 * Delegating CoroutineScope to the injected scope plus a CoroutineName means every launch here
 * runs in that scope and under that name.
 */
internal class DefaultPresentationController(
    val applicationModule: ApplicationModule,
    val userId: String,
    val clientErrorController: ClientErrorControllerIf,
    val context: Context,
    val jsEngine: SessionResources,
    val presentationDelegator: PresentationDelegator,
    val platformData: PlatformData,
    powerSaveModeListener: MraidWebViewListener,
    assert: ThreadAssert,
    scope: CoroutineScope
) : PresentationListener, ActivityResultListener, CoroutineScope by scope + CoroutineName("DefaultPresentationController") {

    // Receives the trampoline results for the offer currently being presented
    var offerChannel: Channel<AdLoadResult>? = null

    init {
        // Registration happens during construction, so the engine can call the annotated methods
        // as soon as the object exists.
        jsEngine.addJavascriptInterface(this, "HYPRPresentationListener")
    }

    @JavascriptInterface
    fun showRequiredInfo(requiredInfoString: String, uiComponentsString: String) {
        // launch returns at once, so the engine's calling thread does not wait for parsing or for
        // the activity to start.
        launch {
            val intent = Intent(context, HyprMXRequiredInformationActivity::class.java)
            // Starting an activity from a Context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK; the same flag is set for every activity started here.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            when (val requiredInfo = RequiredInfo.PARSER.parseList(requiredInfoString)) {
                is Result.Success -> {
                    // The presenter is assigned before startActivity, so it is already in place
                    // when the activity is launched.
                    AdSessionPresenterReference.requiredInfoPresenter = applicationModule.createRequiredInfoPresenter(
                            this@DefaultPresentationController,
                            applicationModule.imageCacheManager,
                            platformData,
                            applicationModule.preloadedVastData,
                            AdUiConfig.PARSER.parse(uiComponentsString),
                            requiredInfo.value
                    )
                    context.startActivity(intent)
                }
                is Result.Failure -> {
                    HyprMXLog.e("Cancelling ad because Required Information is Invalid. ${requiredInfo.message}")
                    // On invalid input no activity starts, and the engine is told the
                    // required-info step was cancelled.
                    requiredInfoPresentationCancelled()
                }
            }
        }
    }

    @JavascriptInterface
    fun showNoAd(uiComponentsString: String) {
        launch {
            val intent = Intent(context, HyprMXNoOffersActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // AdUiConfig.PARSER.parse returns its value directly, so no failure branch exists
            // here, unlike the required-info path.
            AdSessionPresenterReference.uiComponents = applicationModule.createUiComponents(
                    this@DefaultPresentationController,
                    AdUiConfig.PARSER.parse(uiComponentsString)
            )
            context.startActivity(intent)
        }
    }

    override fun requiredInfoPresentationCancelled() {
        launch {
            jsEngine.evaluate("HYPRPresentationController.requiredInfoPresentationCancelled();")
        }
    }

    override fun requiredInfoPresentationCompletedWithParams(requiredInfoParams: String) {
        launch {
            // requiredInfoParams is inserted unquoted into the script, so it must already be a
            // valid JavaScript expression, such as a JSON object literal.
            jsEngine.evaluate("HYPRPresentationController.requiredInfoPresentationCompletedWithParams($requiredInfoParams);")
        }
    }

    @JavascriptInterface
    fun onTrampolineReceived(trampoline: String, completionUrl: String, sdkConfig: String, impressions: String) {
        launch {
            // If no offer has been presented yet, offerChannel is null and the result is dropped.
            // With a BUFFERED channel, send suspends only when the buffer is full.
            offerChannel?.let {
                it.send(AdLoadResult.Success(
                        ViewingConfig.PARSER.parse(trampoline),
                        completionUrl,
                        sdkConfig,
                        impressions
                ))
            }
        }
    }

    @JavascriptInterface
    fun onTrampolineError(error: String) {
        launch {
            // Errors go into the same channel as successes, so the presenter reading it receives a
            // single stream of AdLoadResult values.
            offerChannel?.let {
                it.send(AdLoadResult.Error(error))
            }
        }
    }

    @JavascriptInterface
    fun showMraidOffer(adJSONString: String, uiComponentsString: String, placementName: String, timeout: Long, params: String) {
        launch {
            // All four show*Offer entry points lead to presentOffer. Only this one passes
            // placementName. The web and webtraffic versions are identical, and the VAST version
            // passes omCustomData in place of the UI components.
            presentOffer(adJSONString, timeout, params, uiComponentsString = uiComponentsString, placementName = placementName)
        }
    }

    @JavascriptInterface
    fun showWebOffer(adJSONString: String, uiComponentsString: String, timeout: Long, params: String) {
        launch {
            presentOffer(adJSONString, timeout, params, uiComponentsString = uiComponentsString)
        }
    }

    @JavascriptInterface
    fun showWebtrafficOffer(adJSONString: String, uiComponentsString: String, timeout: Long, params: String) {
        launch {
            presentOffer(adJSONString, timeout, params, uiComponentsString = uiComponentsString)
        }
    }

    @JavascriptInterface
    fun showVastOffer(adJSONString: String, timeout: Long, params: String, omCustomData: String) {
        launch {
            presentOffer(adJSONString, timeout, params, omCustomData = omCustomData)
        }
    }

    /**
     * presentOffer does not launch a coroutine itself; it runs inside the coroutine of whichever
     * show*Offer method called it.
     */
    fun presentOffer(
            adJSONString: String,
            timeout: Long,
            params: String,
            uiComponentsString: String? = null,
            omCustomData: String? = null,
            placementName: String? = null
    ) {
        val intent = Intent(context, HyprMXOfferViewerActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        when (val offer = Offer.PARSER.parse(adJSONString, true, clientErrorController)) {
            is Result.Success -> {
                // A new channel is created for each successful parse and replaces the previous
                // one, so later trampoline callbacks feed only the newest offer.
                offerChannel = Channel(Channel.BUFFERED)
                AdSessionPresenterReference.adSessionPresenter = applicationModule.createAdSessionPresenter(
                        applicationModule,
                        offer.value,
                        this@DefaultPresentationController,
                        omCustomData,
                        timeout,
                        params,
                        offerChannel!!,
                        PageWebViewClient.PageListener.ClientUtils.newOfferSession(jsEngine, applicationModule.distributorId, userId, offer.value.type)
                )
                context.startActivity(intent)
            }
            is Result.Failure -> onAdDismissed(false)
        }
    }

    @JavascriptInterface
    fun adStarted(placementName: String) {
        launch {
            (presentationDelegator.getPlacement(placementName) as DelegatedPlacement).let {
                it.listener?.onAdStarted(it)
            }
        }
    }

    @JavascriptInterface
    fun adFinished(placementName: String) {
        launch {
            (presentationDelegator.getPlacement(placementName) as DelegatedPlacement).let {
                // adFinished reports the ad as closed with true but keeps the presenter
                // references; adCanceled reports false and also resets them.
                it.listener?.onAdClosed(it, true)
            }
        }
    }

    @JavascriptInterface
    fun adCanceled(placementName: String) {
        launch {
            (presentationDelegator.getPlacement(placementName) as DelegatedPlacement).let {
                it.listener?.onAdClosed(it, false)
                AdSessionPresenterReference.reset()
            }
        }
    }

    @JavascriptInterface
    fun adDisplayError(placementName: String, errorMsg: String) {
        launch {
            val errorText = "adDisplayError with error: $errorMsg"
            // The message is logged, passed to the listener as DISPLAY_ERROR, and then sent to the
            // client error controller.
            HyprMXLog.d(errorText)
            (presentationDelegator.getPlacement(placementName) as DelegatedPlacement).let {
                it.listener?.onAdDisplayError(it, HyprMXErrors.DISPLAY_ERROR)
            }
            clientErrorController.sendClientError(ErrorType.HYPRErrorAdDisplay, errorText, 2)
        }
    }

    @JavascriptInterface
    fun adRewarded(placementName: String, rewardText: String, rewardQuantity: String) {
        launch {
            (presentationDelegator.getPlacement(placementName) as DelegatedPlacement).let {
                (it.listener as? RewardedPlacementListener)?.onAdRewarded(it, rewardText, rewardQuantity.toInt())
            }
        }
    }

    override fun showAd(placement: DelegatedPlacement) {
        launch {
            // The placement name goes inside single quotes in the script, for example
            // showAd('main') for a placement named main.
            jsEngine.evaluate("HYPRPresentationController.showAd('${placement.name}');")
        }
    }

    override fun onAdRewarded() {
        launch {
            jsEngine.evaluate("HYPRPresentationController.adRewarded();")
        }
    }

    override fun onAdDismissed(succeededToLoad: Boolean) {
        // The reset runs synchronously before the launch, so the references are already cleared
        // when the engine hears about the dismissal.
        AdSessionPresenterReference.reset()
        launch {
            jsEngine.evaluate("HYPRPresentationController.adDismissed($succeededToLoad);")
        }
    }

    override fun initialize() {
        launch {
            // JSONObject escapes userId, and its string form is inserted as the constructor
            // argument. For example, userId abc produces new
            // PresentationController({"userId":"abc"}).
            jsEngine.evaluate("const HYPRPresentationController = new PresentationController(${JSONObject().put("userId", userId)});")
        }
    }
}
