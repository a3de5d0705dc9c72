// Stand-in for the Open Measurement library (no registry serves the copy the code calls): partner.
package a.c.a.a.a.b;

/** The integration partner: name and version of the integrating code. */
public final class j {
    public final String name;
    public final String version;

    public j(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
