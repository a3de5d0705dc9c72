/*
 * Runs an Open Measurement session around a native VAST video ad. startAdSession builds a session
 * context from the OM JavaScript content and the ad's verification scripts, creates the session,
 * binds it to the ad view, creates ad and video event objects, then signals the load event and the
 * impression. Each stage logs its failure and carries on, so later stages check whether adSession,
 * adEvents and videoEvents were set. createVideoEvents gives a real tracker only once videoEvents
 * exists. Obstruction registration, finishing and destroying go through ClientUtils with this
 * session.
 */
package app.ad.measurement;

import app.parameters.vast.JavaScriptResource;
import app.parameters.vast.VastAd;
import app.parameters.vast.Verification;
import app.tracking.page.AdTracker;
import app.ui.activity.views.PageWebViewClient.PageListener.ClientUtils;

import android.view.View;

import com.hyprmx.android.sdk.assert_.ThreadAssert;
import com.hyprmx.android.sdk.utility.HyprMXLog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class OmAdSession2 implements OmSession {

    public final a.c.a.a.a.b.j partner;
    public final String omJsContent;
    public final VastAd vastAd;
    public final String customReferenceData;
    /**
     * adSession, adEvents and videoEvents start null and are filled in by startAdSession; each
     * stays null if its creation failed.
     */
    public a.c.a.a.a.b.b_2 adSession;
    public a.c.a.a.a.b.a_2 adEvents;
    public a.c.a.a.a.b.a.b_2 videoEvents;
    public final ThreadAssert threadAssert;

    @Override
    public a.c.a.a.a.b.b_2 getAdSession() {
        return adSession;
    }

    @Override
    public void setAdSession(a.c.a.a.a.b.b_2 session) {
        this.adSession = session;
    }

    @Override
    public AdTracker createVideoEvents(float duration, float volume) {
        // Before startAdSession has created video events, or when their creation failed, callers
        // get a NoOpAdTracker instead of a tracker bound to null events.
        if (videoEvents == null) return new NoOpAdTracker();

        return new VideoMediaEventsTracker(videoEvents, duration, volume, threadAssert);
    }

    @Override
    public void startAdSession(View adView) {
        Intrinsics.checkParameterIsNotNull(adView, "adView");

        // The impression owner is NATIVE, and the same value is passed for both owner arguments of
        // the session configuration below.
        a.c.a.a.a.b.i owner = a.c.a.a.a.b.i.NATIVE;
        List<Verification> verifications = vastAd.getOmidVerifications();

        try {
            // Returns null when omJsContent is empty, in which case no session is created and only
            // an error is logged.
            a.c.a.a.a.b.d adSessionContext = createSessionContext(verifications);

            if (adSessionContext == null) {
                HyprMXLog.e("OM AdSessionContext is null.");
            } else {
                a.c.a.a.a.b.f creativeType = a.c.a.a.a.b.f.VIDEO;
                a.c.a.a.a.b.h impressionType = a.c.a.a.a.b.h.BEGIN_TO_RENDER;
                ClientUtils.checkNotNull(creativeType, "CreativeType is null");
                ClientUtils.checkNotNull(impressionType, "ImpressionType is null");
                ClientUtils.checkNotNull(owner, "Impression owner is null");
                ClientUtils.validateImpression(owner, creativeType, impressionType);
                setAdSession(a.c.a.a.a.b.b_2.a(new a.c.a.a.a.b.c(
                        creativeType,
                        impressionType,
                        owner,
                        owner,
                        false
                ), adSessionContext));

                if (getAdSession() == null) {
                    HyprMXLog.e("OM AdSession is null.");
                }
            }
        } catch (IllegalArgumentException exc) {
            // An IllegalArgumentException thrown while building the context or the session lands
            // here and is only logged, so adSession keeps its earlier value and the rest of the
            // method still runs.
            HyprMXLog.e("Error creating or configuring open measurement ad session: " + exc.getLocalizedMessage());
        }

        // Makes adView the session's main view and detaches it from any other session using it.
        a.c.a.a.a.b.b_2 session = getAdSession();
        // Reads the field back, so the view binding is skipped whenever no session exists.
        if (session != null) {
            a.c.a.a.a.b.l sessionImpl = (a.c.a.a.a.b.l) session;
            if (!sessionImpl.h_3) {
                ClientUtils.checkNotNull(adView, "AdView is null");
                if (sessionImpl.c() != adView) {
                    sessionImpl.a(adView);
                    sessionImpl.f.f();
                    Collection collection = Collections.unmodifiableCollection(a.c.a.a.a.e.a_2.a.b);
                    if (collection != null && collection.size() > 0) {
                        for (a.c.a.a.a.b.l other : (Collection<a.c.a.a.a.b.l>) collection) {
                            if (other != sessionImpl && other.c() == adView) {
                                other.e_3.clear();
                            }
                        }
                    }
                }
            }
        }

        // Event objects are created only for an existing session; a failure leaves the field being
        // assigned, and any not yet assigned, null, which the signaling blocks below check.
        if (adSession != null) {
            try {
                adEvents = a.c.a.a.a.b.a_2.a(adSession);
                videoEvents = a.c.a.a.a.b.a.b_2.a(adSession);
            } catch (IllegalArgumentException exc) {
                HyprMXLog.e("Error creating ad or video events with error msg - " + exc.getLocalizedMessage());
            } catch (IllegalStateException exc) {
                HyprMXLog.e("Error creating ad or video events with error msg - " + exc.getLocalizedMessage());
            }
        }

        // Called even when no session was created, and before the load and impression signals are
        // sent.
        ClientUtils.startSession(this);

        try {

            if (videoEvents != null) {

                a.c.a.a.a.b.a.d videoEventParam;

                // A skippable ad passes its skip offset in seconds; a non-skippable ad
                // passes null. Both use autoplay and the STANDALONE position.
                if (vastAd.isSkippable()) {

                    float skipOffsetSeconds = vastAd.getSkipOffsetSeconds();
                    a.c.a.a.a.b.a.c position = a.c.a.a.a.b.a.c.STANDALONE;
                    ClientUtils.checkNotNull(position, "Position is null");
                    videoEventParam = new a.c.a.a.a.b.a.d(
                            true,
                            skipOffsetSeconds,
                            true,
                            position);
                } else {
                    a.c.a.a.a.b.a.c position = a.c.a.a.a.b.a.c.STANDALONE;
                    ClientUtils.checkNotNull(position, "Position is null");
                    videoEventParam = new a.c.a.a.a.b.a.d(
                            false,
                            null,
                            true,
                            position);
                }

                // Any exception from building or sending the load parameters is caught and logged,
                // so the impression signal below still runs.
                videoEvents.a(videoEventParam);
            }

        } catch (Exception exc) {

            HyprMXLog.e("Error signaling ad load event with error msg - " + exc.getLocalizedMessage());
        }

        try {
            if (adEvents != null) {
                // The impression is signaled after the load event and only when ad events were
                // created.
                adEvents.a();
            }
        } catch (IllegalArgumentException exc) {
            HyprMXLog.e("Error signaling impression with error msg - " + exc.getLocalizedMessage());
        } catch (IllegalStateException exc) {
            HyprMXLog.e("Error signaling impression with error msg - " + exc.getLocalizedMessage());
        }
    }

    @Override
    public void registerFriendlyObstruction(View friendlyObstruction, a.c.a.a.a.b.g purpose, String reason) {
        Intrinsics.checkParameterIsNotNull(friendlyObstruction, "friendlyObstruction");
        Intrinsics.checkParameterIsNotNull(purpose, "purpose");
        // Only the view and purpose are handed to ClientUtils.addObstruction together with this
        // session.
        ClientUtils.addObstruction(this, friendlyObstruction, purpose);
    }

    @Override
    public void finishAdSession() {
        ClientUtils.endSession(this);
    }

    @Override
    public void destroyAdSession() {
        ClientUtils.clearEvents(this);
    }

    /**
     * All five arguments must be non-null; Intrinsics throws on a null one, naming the parameter.
     */
    public OmAdSession2(a.c.a.a.a.b.j omPartner, String omJSContent, VastAd vastAd, String customReferenceData, ThreadAssert threadAssert) {
        Intrinsics.checkParameterIsNotNull(omPartner, "omPartner");
        Intrinsics.checkParameterIsNotNull(omJSContent, "omJSContent");
        Intrinsics.checkParameterIsNotNull(vastAd, "vastAd");
        Intrinsics.checkParameterIsNotNull(customReferenceData, "customReferenceData");
        Intrinsics.checkParameterIsNotNull(threadAssert, "assert");
        this.partner = omPartner;
        this.omJsContent = omJSContent;
        this.vastAd = vastAd;
        this.customReferenceData = customReferenceData;
        this.threadAssert = threadAssert;
    }

    /**
     * Converts each JavaScript resource of each verification into a verification script resource
     * and packs the list, the partner, omJsContent and customReferenceData into a session context.
     * A resource that fails conversion is logged and skipped, so it doesn't drop the others.
     * Example: verifications with two and one resources, one with a malformed URL, give a list of
     * two. Returns null when omJsContent is empty.
     */
    public final a.c.a.a.a.b.d createSessionContext(List<Verification> verificationParams) {
        if (omJsContent.length() == 0) return null;

        List<a.c.a.a.a.b.k> omVerificationScriptResources = new ArrayList<>();

        Iterator<? extends Verification> vastVerificationParamsIterator = verificationParams.iterator();
        while (vastVerificationParamsIterator.hasNext()) {
            Verification verification = vastVerificationParamsIterator.next();

            Iterator<JavaScriptResource> resourcesIterator = verification.getJavascriptResources().iterator();
            while (resourcesIterator.hasNext()) {
                JavaScriptResource javaScriptResource = resourcesIterator.next();

                a.c.a.a.a.b.k scriptResource = null;
                try {
                    // When the verification carries parameters they are passed with the resource
                    // after a not-empty check; otherwise the resource is built with null
                    // parameters.
                    if (verification.getVerificationParameters() != null) {
                        String vendorKey = verification.getVendor();
                        // new URL throws MalformedURLException for a bad URL string, which the
                        // catch below logs before moving on to the next resource.
                        URL resourceUrl = new URL(javaScriptResource.url);
                        String verificationParameters = verification.getVerificationParameters();
                        ClientUtils.checkNotEmpty(vendorKey, "VendorKey is null or empty");
                        ClientUtils.checkNotNull(resourceUrl, "ResourceURL is null");
                        ClientUtils.checkNotEmpty(verificationParameters, "VerificationParameters is null or empty");
                        scriptResource = new a.c.a.a.a.b.k(
                                vendorKey,
                                resourceUrl,
                                verificationParameters);
                    } else {
                        String vendorKey = verification.getVendor();
                        URL resourceUrl = new URL(javaScriptResource.url);
                        ClientUtils.checkNotEmpty(vendorKey, "VendorKey is null or empty");
                        ClientUtils.checkNotNull(resourceUrl, "ResourceURL is null");
                        scriptResource = new a.c.a.a.a.b.k(
                                vendorKey,
                                resourceUrl,
                                null);
                    }

                    Intrinsics.checkExpressionValueIsNotNull(scriptResource, "verificationScriptResource");
                    omVerificationScriptResources.add(scriptResource);

                } catch (Exception exc) {
                    HyprMXLog.e("Error converting vast AdVerification to OM VerificationScriptResource - " + exc.getLocalizedMessage());
                }
            }
        }

        ClientUtils.checkNotNull(partner, "Partner is null");
        ClientUtils.checkNotNull(omJsContent, "OM SDK JS script content is null");
        ClientUtils.checkNotNull(omVerificationScriptResources, "VerificationScriptResources is null");
        if (customReferenceData != null) {
            // Per its message, custom reference data longer than 256 characters is rejected.
            ClientUtils.checkMaxLength(customReferenceData, 256, "CustomReferenceData is greater than 256 characters");
        }

        // The verification list may be empty when no resource converted; a context is still built.
        return new a.c.a.a.a.b.d(partner, null, omJsContent, omVerificationScriptResources, null, customReferenceData, a.c.a.a.a.b.e.NATIVE);
    }
}
