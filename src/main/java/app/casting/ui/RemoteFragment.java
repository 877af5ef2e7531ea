package app.casting.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.utils.AppState;

import org.greenrobot.eventbus.EventBus;

import model.DeviceEvent;
import viewmodels.BottomSheetViewModel;
import viewmodels.BottomSheetViewModelFactory;

/**
 * The remote page of the home screen. Its buttons ask MainActivity for the number keypad sheet
 * (a DeviceEvent with showKeypad set) and for the text-input dialog (searchDialogEvent).
 */
public final class RemoteFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remote, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btnKeypad).setOnClickListener(v ->
                EventBus.getDefault().post(new DeviceEvent(AppState.device, false, true)));
        view.findViewById(R.id.btnKeyboard).setOnClickListener(v ->
                new ViewModelProvider(requireActivity(), new BottomSheetViewModelFactory())
                        .get(BottomSheetViewModel.class).showSearchDialog());
    }
}
