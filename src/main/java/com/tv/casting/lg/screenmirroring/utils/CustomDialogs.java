/*
 * Builds two full-screen-styled dialogs: one sets the image slideshow interval, the other asks
 * whether to stop casting. Both reuse one static Dialog field, so opening either dismisses
 * whichever is showing. Touch listeners move the selected state between the two buttons for
 * highlighting. Click listeners either save the chosen interval or hand the dialog to a
 * StopCastListener.
 */
package com.tv.casting.lg.screenmirroring.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tv.casting.lg.screenmirroring.R;
import com.tv.casting.lg.screenmirroring.app.MyApplication;

import adapter.SpinnerItemAdapter;
import ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomDialogs {
    /**
     * Static and shared by both dialog methods and all instances, so at most one of these dialogs
     * is tracked at a time.
     */
    static Dialog dialog;
    public static Bundle bundle;
    /**
     * Written by the spinner listener and read when Submit is pressed.
     */
    int selectedIndex = -1;

    public CustomDialogs(Context context) {
    }

    public void showSlideShowSettingsDialog(Context context) {
        Log.e("CustomDialogs", "showSlideShowSettingsDialog: ");
        if (dialog != null && dialog.isShowing()) {
            Log.e("CustomDialogs", "showSlideShowSettingsDialog already showed : ");

            dialog.dismiss();

        }

        dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_slide_show);
        // The slideshow dialog cannot be cancelled with back or outside taps; only Cancel or
        // Submit close it.
        dialog.setCancelable(false);
        Spinner timerSpinner = dialog.findViewById(R.id.timer_spinner_array);
        TextView btnSubmit = dialog.findViewById(R.id.btnSubmit);
        TextView btnCancel = dialog.findViewById(R.id.btnCancel);
        // Durations are shown with an "s" suffix, and Submit strips the suffix before storing the
        // number of seconds.
        List<String> durationList = new ArrayList<>();
        durationList.add("5s");
        durationList.add("8s");
        durationList.add("10s");
        durationList.add("15s");

        btnSubmit.setSelected(true);
        btnCancel.setSelected(false);

        SpinnerItemAdapter timerAdapter = new SpinnerItemAdapter((Activity) context, R.layout.item_spinner, R.id.title, durationList);

        timerSpinner.setAdapter(timerAdapter);
        // The shared slideshowInterval is refreshed from storage each time the dialog opens.
        AppState.slideshowInterval = MyApplication.Companion.getInstance().getStorage().getImageSlideShowDuration();
        // Example: a stored value of 10 gives "10s", which matches index 2, so the spinner opens
        // on that entry.
        for (int i = 0; i < durationList.size(); i++) {
            // List entries carry an "s" suffix, the stored duration does not.
            if (durationList.get(i).equalsIgnoreCase(AppState.slideshowInterval + "s")) {
                timerSpinner.setSelection(i);
            }
        }

        timerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                selectedIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                btnSubmit.setSelected(false);
                btnCancel.setSelected(true);
                // Returning false leaves the touch unconsumed, so the click listener still runs
                // after the highlight changes.
                return false;
            }
        });

        btnSubmit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                btnSubmit.setSelected(true);
                btnCancel.setSelected(false);
                return false;
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSubmit.setSelected(false);
                btnCancel.setSelected(true);
                dialog.dismiss();

            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSubmit.setSelected(true);
                btnCancel.setSelected(false);
                // Example: choosing "15s" gives "15", which is parsed to 15 and stored as the
                // slideshow duration.
                String slideDurationStr = durationList.get(selectedIndex);
                int durationSeconds = Integer.parseInt(slideDurationStr.replace("s", ""));
                MyApplication.Companion.getInstance().getStorage().setImageSlideShowDuration(durationSeconds);
                dialog.dismiss();
            }
        });

        // The slideshow dialog fills the screen both ways, while the stop-cast dialog below fills
        // only the width.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();

    }

    @SuppressLint("SetTextI18n")
    public void showStopCastDialog(Context context, StopCastListener listener) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.stop_cast_dialog);
        FrameLayout btnNo = dialog.findViewById(R.id.btnNo);
        FrameLayout dialogYes = dialog.findViewById(R.id.dialogYes);

        // Both buttons are made focusable so they can be reached by focus navigation as well as by
        // touch.
        ViewUtils.makeFocusable(btnNo);
        ViewUtils.makeFocusable(dialogYes);

        btnNo.setSelected(false);
        // Yes starts out highlighted.
        dialogYes.setSelected(true);

        btnNo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                btnNo.setSelected(true);
                dialogYes.setSelected(false);
                return false;
            }
        });

        dialogYes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                btnNo.setSelected(false);
                dialogYes.setSelected(true);
                return false;
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnNo.setSelected(true);
                dialogYes.setSelected(false);
                if (listener != null) {
                    // The dialog does not dismiss itself on either button, so closing it is left
                    // to the listener.
                    listener.onCancel(dialog);
                }
            }
        });

        dialogYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnNo.setSelected(false);
                dialogYes.setSelected(true);
                if (listener != null) {
                    listener.onConfirm(dialog);
                }
            }
        });


        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Receives the stop-cast dialog so that the caller decides whether to close it after a choice.
     */
    public interface StopCastListener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

}
