package listener;

/**
 * What a media-list fragment asks of its host screen (MediaActivity): the header's title, layout
 * state, progress and controls, and the device sheet.
 */
public interface MediaHostListener {
    void setTitle(String title);

    void setLayoutState(int state);

    void setProgressVisible(boolean visible);

    void setPlaceholderVisible(boolean visible);

    void setRefreshEnabled(boolean enabled);

    void setBackButtonVisible(boolean visible);

    void setScanning(boolean start);

    void onDeviceSheetRequested();

    void hideCastControls();

    void updateConnectionUi();
}
