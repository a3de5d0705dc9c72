package app.core;

import java.io.Closeable;

/**
 * Closeable bundle of session resources; whoever obtains it is responsible for calling close.
 */
public interface SessionResources extends Closeable {
}
