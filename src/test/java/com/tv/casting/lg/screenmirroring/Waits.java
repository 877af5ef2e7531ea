package com.tv.casting.lg.screenmirroring;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.castsdk.core.Net;

import java.util.function.BooleanSupplier;

/** Runs the main looper until background work has reported back; lays lists out. */
public final class Waits {
    private Waits() {
    }

    /** Lays out a list on a phone-sized screen, so that its rows exist, and returns it. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Whether the cast SDK replacement has no work left and the main looper has run all it posted. A
     * test ends its searches and play-state polls, then waits for this before it ends, so that none of
     * its work posts to a later test's main looper.
     */
    public static boolean castSdkIdle() {
        return Net.isIdle() && shadowOf(Looper.getMainLooper()).isIdle();
    }

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
