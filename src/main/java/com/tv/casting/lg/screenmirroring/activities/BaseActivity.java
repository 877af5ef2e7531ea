/*
 * Lets each media screen reach its header views through one Header object, built on the first
 * getHeader call. That call looks up every view by id and keeps the results. Because the lookup
 * happens only once, getHeader must be called after setContentView; if it is called earlier, every
 * field stays null for the activity's lifetime. Header's helper methods use their views without
 * null checks, so they need a layout that contains those views.
 */
package com.tv.casting.lg.screenmirroring.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tv.casting.lg.screenmirroring.R;

/**
 * Base of the media screens: gives them their header bar, bound from the views of the layout the
 * screen has already set (a view the screen's header does not have stays null).
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Built on first request and then reused. It is never rebuilt, even if the content view
     * changes.
     */
    private Header header;

    public Header getHeader() {
        if (header == null) {
            header = new Header(this);
        }
        return header;
    }

    public static class Header {
        public final View mediaBar;
        public final View defaultBar;
        public final TextView titleText;
        public final View backButton;
        public final View castOffButton;
        public final View castOnButton;
        public final View btnStop;
        public final View btnPremium;
        public final View btnSettings;
        public final View btnToolbarSearch;
        public final View btnInfo;
        public final View sortButton;
        public final View playButton;
        public final View pauseButton;
        public final View switchOnButton;
        public final View switchOffButton;
        public final View clearSearchButton;
        public final EditText searchInput;
        /**
         * Private, so screens change it only through setProgressVisible or setScanning.
         */
        private final ProgressBar progressBar;

        Header(AppCompatActivity activity) {
            mediaBar = activity.findViewById(R.id.mediaBar);
            defaultBar = activity.findViewById(R.id.defaultBar);
            titleText = activity.findViewById(R.id.titleText);
            backButton = activity.findViewById(R.id.backButton);
            castOffButton = activity.findViewById(R.id.castOffButton);
            castOnButton = activity.findViewById(R.id.castOnButton);
            btnStop = activity.findViewById(R.id.btnStop);
            btnPremium = activity.findViewById(R.id.btnPremium);
            btnSettings = activity.findViewById(R.id.btnSettings);
            btnToolbarSearch = activity.findViewById(R.id.btnToolbarSearch);
            btnInfo = activity.findViewById(R.id.btnInfo);
            sortButton = activity.findViewById(R.id.sortButton);
            playButton = activity.findViewById(R.id.playButton);
            pauseButton = activity.findViewById(R.id.pauseButton);
            switchOnButton = activity.findViewById(R.id.switchOnButton);
            switchOffButton = activity.findViewById(R.id.switchOffButton);
            clearSearchButton = activity.findViewById(R.id.clearSearchButton);
            searchInput = activity.findViewById(R.id.searchInput);
            progressBar = activity.findViewById(R.id.headerProgress);
        }

        public void setProgressVisible(boolean visible) {
            // Uses GONE rather than INVISIBLE, so the hidden bar gives up its space in the header.
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /** Shows or clears the search box's hint. */
        public void setPlaceholderVisible(boolean visible) {
            // A null hint removes the hint text entirely. The string resource is resolved through
            // the EditText's own context.
            searchInput.setHint(visible ? searchInput.getContext().getString(R.string.str_search_hint) : null);
        }

        /** Enables or disables the list/grid toggle. */
        public void setRefreshEnabled(boolean enabled) {
            // Both toggle views change together, so neither stays clickable while the other is
            // disabled.
            playButton.setEnabled(enabled);
            pauseButton.setEnabled(enabled);
        }

        public void setScanning(boolean start) {
            // Scanning is shown only through the header progress bar.
            setProgressVisible(start);
        }

        /** On shows the switch-off control, off the switch-on control. */
        public void setSwitchState(boolean on) {
            // The two views are always set to opposite states, so the pair never shows both
            // controls or neither.
            switchOnButton.setVisibility(on ? View.GONE : View.VISIBLE);
            switchOffButton.setVisibility(on ? View.VISIBLE : View.GONE);
        }
    }
}
