/*
 * Creates a new BottomSheetViewModel on every create call, whatever modelClass asks for; the cast
 * to T is unchecked, so its warning is suppressed.
 */
package viewmodels;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds the home screen's BottomSheetViewModel.
 */
public class BottomSheetViewModelFactory implements ViewModelProvider.Factory {
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new BottomSheetViewModel();
    }
}
