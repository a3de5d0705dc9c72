/*
 * Empty marker interface; ApplicationModule exposes an instance through getExtraDependencies.
 */
package app.core;

public interface ExtraDependencies {
}
