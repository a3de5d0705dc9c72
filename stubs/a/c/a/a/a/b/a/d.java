// Stand-in for the Open Measurement library (no registry serves the copy the code calls): video properties.
package a.c.a.a.a.b.a;

/** Properties of a loaded video ad: skippable, skip offset in seconds, autoplay, position. */
public final class d {
    public final boolean isSkippable;
    public final Float skipOffset;
    public final boolean isAutoPlay;
    public final c position;

    public d(boolean isSkippable, Float skipOffset, boolean isAutoPlay, c position) {
        this.isSkippable = isSkippable;
        this.skipOffset = skipOffset;
        this.isAutoPlay = isAutoPlay;
        this.position = position;
    }
}
