// Stand-in for the Open Measurement library (no registry serves the copy the code calls): session context.
package a.c.a.a.a.b;

import android.webkit.WebView;

import java.util.List;

/** Session context: partner, the web view (web sessions) or the script and verifications (native ones). */
public final class d {
    public final j partner;
    public final WebView webView;
    public final String omidJsScriptContent;
    public final List<k> verificationScriptResources;
    public final String contentUrl;
    public final String customReferenceData;
    public final e type;

    public d(j partner, WebView webView, String omidJsScriptContent, List<k> verificationScriptResources,
             String contentUrl, String customReferenceData, e type) {
        this.partner = partner;
        this.webView = webView;
        this.omidJsScriptContent = omidJsScriptContent;
        this.verificationScriptResources = verificationScriptResources;
        this.contentUrl = contentUrl;
        this.customReferenceData = customReferenceData;
        this.type = type;
    }
}
