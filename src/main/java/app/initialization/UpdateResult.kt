package app.initialization

import app.core.HyprMXController2

/**
 * Outcome of a core script update or rollback.
 */
internal sealed class UpdateResult {
    /** A new controller initialized with the new script; it replaces the current one. */
    class UpdateReady(val hyprMXController: HyprMXController2) : UpdateResult()

    object UpdateNoChange : UpdateResult()

    object UpdateFailed : UpdateResult()
}
