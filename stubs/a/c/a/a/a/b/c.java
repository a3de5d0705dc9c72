// Stand-in for the Open Measurement library (no registry serves the copy the code calls): session configuration.
package a.c.a.a.a.b;

/** Session configuration: creative and impression type, and the owners of impression and media events. */
public final class c {
    public final f creativeType;
    public final h impressionType;
    public final i impressionOwner;
    public final i mediaEventsOwner;
    public final boolean isolateVerificationScripts;

    public c(f creativeType, h impressionType, i impressionOwner, i mediaEventsOwner, boolean isolateVerificationScripts) {
        this.creativeType = creativeType;
        this.impressionType = impressionType;
        this.impressionOwner = impressionOwner;
        this.mediaEventsOwner = mediaEventsOwner;
        this.isolateVerificationScripts = isolateVerificationScripts;
    }
}
