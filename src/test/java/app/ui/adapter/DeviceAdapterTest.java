/*
 * Drives DeviceAdapter in a Robolectric activity over three saved TVs and records each listener
 * callback as "action name position" in calls, so tests can compare the exact order. The tests
 * cover rows after updateDevice and remove mode, and the more menu switching between Connect and
 * Disconnect according to AppState.device. They also cover deletes in remove mode, including two
 * taps made before the rows are bound again. The helpers find row views by adapter position, read
 * the latest popup through the application shadow, and drain the main looper after each action so
 * that posted layout work runs.
 */
package app.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.castsdk.device.ConnectableDevice;
import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.utils.AppState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.DeviceModel;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The saved-TV list as MainActivity builds it: rows, the "more" menu and remove mode. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAdapterTest {
    /**
     * Filled by the listener in call order; each test compares the whole list, so an extra or a
     * missing callback fails.
     */
    private final List<String> calls = new ArrayList<>();
    private RecyclerView list;
    private DeviceAdapter adapter;
    /**
     * The same list the adapter was given; assertRows reads the expected friendly names and IPs
     * from it, so the adapter must remove deleted rows from this very list.
     */
    private List<DeviceModel> devices;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        devices = new ArrayList<>(Arrays.asList(tv("Living room", "10.0.0.1"), tv("Kitchen", "10.0.0.2"),
                tv("Bed room", "10.0.0.3")));
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        adapter = new DeviceAdapter(activity, devices, AppState.savedListMode);
        list.setAdapter(adapter);
        adapter.setActionListener(new DeviceAdapter.DeviceActionListener() {
            public void onItemSelected(DeviceModel d, int p) { calls.add("selected " + d.getName() + " " + p); }
            public void onConnect(DeviceModel d, int p) { calls.add("connect " + d.getName() + " " + p); }
            public void onDisconnect(DeviceModel d, int p) { calls.add("disconnect " + d.getName() + " " + p); }
            public void onRemove(DeviceModel d, int p) { calls.add("remove " + d.getName() + " " + p); }
            public void onItemDeleted(DeviceModel d, int p) { calls.add("deleted " + d.getName() + " " + p); }
            public void onEditName(DeviceModel d, int p, View anchor) { calls.add("edit " + d.getName() + " " + p); }
        });
        // Lets the RecyclerView lay out and bind its rows before any test looks them up by
        // position.
        idle();
    }

    @After
    public void tearDown() {
        // AppState.device is static; clearing it keeps the connected fake TV from one test out of
        // the next.
        AppState.device = null;
    }

    @Test
    public void rowsShowEachSavedTvAndStayRightAfterARebind() {
        assertRows("Living room", "Kitchen", "Bed room");
        // Row 1's type text is the friendly name that tv() builds from the fixed prefix plus
        // "Kitchen".
        assertEquals("[LG] webOS TV Kitchen", text(1, R.id.device_type));

        // Replaces row 0 with a new TV at the same IP; the check below expects "Hall" there and
        // the other rows unchanged.
        adapter.updateDevice(tv("Hall", "10.0.0.1"), 0);
        // MainActivity's remove mode: setRemoveMode(true), then notifyDataSetChanged().
        adapter.setRemoveMode(true);
        adapter.notifyDataSetChanged();
        idle();

        assertRows("Hall", "Kitchen", "Bed room");
        for (int i = 0; i < 3; i++) {
            // In remove mode, the more control of every row shows a cross instead of the menu
            // icon.
            assertEquals("✕", text(i, R.id.txtMoreOpen));
        }
        // A tap on the row body still selects the row in remove mode, reporting its name and
        // position 2.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(Arrays.asList("selected Bed room 2"), calls);
    }

    @Test
    public void moreMenuFollowsTheCurrentTvAndEachItemReachesItsListener() throws Exception {
        // AppState.device is null here, so the first menu item offers Connect.
        assertEquals(Arrays.asList("Connect", "Remove device", "Edit name"), openMenu(1));
        // Each pick reopens the menu, taps one item and checks that the popup closed; these three
        // picks produce connect Kitchen 1, remove Kitchen 1 and edit Bed room 2.
        pick(1, 0);
        pick(1, 1);
        pick(2, 2);

        // A fake device whose isConnected always returns true, so row 0's first menu item must
        // read Disconnect.
        AppState.device = new ConnectableDevice("127.0.0.1:1", new JSONObject()) {
            @Override
            public boolean isConnected() {
                return true;
            }
        };
        assertEquals("Disconnect", openMenu(0).get(0));
        pick(0, 0);

        assertEquals(Arrays.asList("connect Kitchen 1", "remove Kitchen 1", "edit Bed room 2",
                "disconnect Living room 0"), calls);
    }

    @Test
    public void removeModeDeletesTheRowAndTheRowsAfterStayRight() {
        adapter.setRemoveMode(true);
        adapter.notifyDataSetChanged();
        idle();

        // In remove mode the more control deletes at once, with no menu: Living room goes and
        // Kitchen moves to position 0.
        clickMore(0);
        idle();
        assertRows("Kitchen", "Bed room");

        // The rows after the removed one are bound again with their new positions.
        clickMore(1);
        idle();
        assertRows("Kitchen");
        // Bed room was bound at position 2 before the first delete, so "deleted Bed room 1" shows
        // that the callback reports the current position.
        assertEquals(Arrays.asList("deleted Living room 0", "deleted Bed room 1"), calls);
    }

    @Test
    public void twoDeletesBeforeTheRowsAreBoundAgainRemoveTheRowsTapped() {
        adapter.setRemoveMode(true);
        adapter.notifyDataSetChanged();
        idle();
        // Held before any delete, so this holder still shows Bed room after Living room is removed
        // and before the rows are bound again.
        RecyclerView.ViewHolder bedRoom = list.findViewHolderForAdapterPosition(2);

        clickMore(0);
        // Tapped with no idle in between, while the holder's last binding is still from position
        // 2; the expected "deleted Bed room 1" requires the adapter to use the row's position at
        // tap time.
        bedRoom.itemView.findViewById(R.id.txtMoreOpen).performClick();
        idle();
        // Only Kitchen may remain: both tapped rows are gone and the untouched one survives.
        assertRows("Kitchen");
        assertEquals(Arrays.asList("deleted Living room 0", "deleted Bed room 1"), calls);
    }

    private List<String> openMenu(int row) {
        clickMore(row);
        idle();
        // The popup's content holds a RecyclerView of menu items; their titles are read in child
        // order.
        RecyclerView menu = menu().getContentView().findViewById(R.id.recycler_popup);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            titles.add(((TextView) menu.getChildAt(i).findViewById(R.id.text_popup_item)).getText().toString());
        }
        return titles;
    }

    private void pick(int row, int item) {
        openMenu(row);
        PopupWindow popup = menu();
        RecyclerView menu = popup.getContentView().findViewById(R.id.recycler_popup);
        menu.findViewHolderForAdapterPosition(item).itemView.performClick();
        idle();
        // Choosing any menu item must also dismiss the popup.
        assertFalse(popup.isShowing());
    }

    private static PopupWindow menu() {
        // Robolectric keeps the most recently shown PopupWindow of the application, which is the
        // menu just opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void clickMore(int row) {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.txtMoreOpen).performClick();
    }

    private void assertRows(String... names) {
        // Counts the attached children, so a deleted row still on screen fails the check.
        assertEquals(names.length, list.getChildCount());
        for (int i = 0; i < names.length; i++) {
            DeviceModel device = devices.get(i);
            assertEquals(names[i], text(i, R.id.device_name));
            assertEquals(device.getFriendlyName(), text(i, R.id.device_type));
            assertEquals(device.getIp(), text(i, R.id.deviceIP));
        }
    }

    private String text(int row, int id) {
        // Looks the row up by adapter position; a row that is not laid out gives a null holder and
        // a NullPointerException.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a saved TV with uid 0 and no model fields; the friendly name is the fixed prefix plus
     * the name, and the type text of each row is checked against it.
     */
    private static DeviceModel tv(String name, String ip) {
        DeviceModel device = new DeviceModel();
        device.setName(name);
        device.setFriendlyName("[LG] webOS TV " + name);
        device.setIp(ip);
        return device;
    }
}
