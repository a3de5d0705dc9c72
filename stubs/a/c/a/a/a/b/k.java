// Stand-in for the Open Measurement library (no registry serves the copy the code calls): verification script.
package a.c.a.a.a.b;

import java.net.URL;

/** One verification script of a vendor, with its optional parameters. */
public final class k {
    public final String vendorKey;
    public final URL resourceUrl;
    public final String verificationParameters;

    public k(String vendorKey, URL resourceUrl, String verificationParameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.verificationParameters = verificationParameters;
    }
}
