package viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.castsdk.device.ConnectableDevice;

/**
 * Home screen state shared by MainActivity and its pages: the connected TV, and the request to
 * open the text-input dialog.
 */
public class BottomSheetViewModel extends ViewModel {
    private final MutableLiveData<Boolean> searchDialogEvent = new MutableLiveData<>();
    private final MutableLiveData<ConnectableDevice> connectedDevice = new MutableLiveData<>();

    /** Each emission asks the host to open the text-input dialog. */
    public LiveData<Boolean> getSearchDialogEvent() {
        return searchDialogEvent;
    }

    /** Called on the main thread, e.g. by the remote page's keyboard button. */
    public void showSearchDialog() {
        searchDialogEvent.setValue(true);
    }

    public void setConnectedDevice(ConnectableDevice device) {
        connectedDevice.setValue(device);
    }
}
