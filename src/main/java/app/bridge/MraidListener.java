/*
 * Callbacks receiving each bridge call's arguments, one per MRAID command forwarded by
 * MraidBridge.
 */
package app.bridge;

public interface MraidListener {

    void onClose();

    void onCreateCalendarEvent(String params);

    void onOpen(String url);

    void onPlayVideo(String url);

    void onSetOrientation(boolean allowOrientationChange, String forceOrientation);

    void onStorePicture(String uri);

    void onSetCustomClose(boolean customClose);
}
