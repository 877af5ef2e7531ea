package ui;

import com.tv.casting.lg.screenmirroring.R;

/**
 * View ids the screens look up through one shared name.
 */
public final class ViewIds {
    /** The screen mirroring tile of fragment_screen_mirror. */
    public static final int mirrorLayout = R.id.mirrorLayout;
    /** The saved-TV panel of activity_main_new. */
    public static final int deviceListLayout = R.id.layoutAdd;
    /** The name of the connected TV in the home screen's top bar. */
    public static final int connectedDeviceName = R.id.txtConnectedName;
    /** The power icon shown while no TV is connected. */
    public static final int imageIdle = R.id.imgConnected;
    /** The power icon shown while a TV is connected. */
    public static final int imageActive = R.id.imgDisconnected;
    /** The saved-TV count above the list, which also turns on remove mode. */
    public static final int savedDevicesTitle = R.id.txtDeviceCount;
    /** What the saved-TV panel shows when no TV is saved. */
    public static final int emptyDeviceLayout = R.id.layoutEmpty;
    /** The home screen's header text, hidden by the casting tiles page. */
    public static final int mainHeaderText = R.id.txtHeaderText;
    /** The grid of casting tiles in fragment_content. */
    public static final int menuGrid = R.id.gridMenu;

    /** The accept button of the splash screen's terms sheet. */
    public static final int acceptLayout = R.id.acceptLayout;
    /** The terms sheet's "I agree" box. */
    public static final int checkBox = R.id.checkBox;
    /** The terms sheet's text with the privacy policy link. */
    public static final int privacyText = R.id.privacyText;
    /** The terms sheet's decline button. */
    public static final int declineButton = R.id.declineButton;

    private ViewIds() {
    }
}
