// Replacement for the cast SDK: only what the app calls; it drives the stand-in TV (stubs/tv) over HTTP+JSON.
package com.castsdk.service.capability;

import com.castsdk.service.capability.listeners.ResponseListener;

import org.json.JSONException;

/** Controls what one launch is playing; positions and durations are in milliseconds. */
public interface MediaControl {
    void play(ResponseListener<Object> listener) throws JSONException;

    void pause(ResponseListener<Object> listener) throws JSONException;

    void fastForward(ResponseListener<Object> listener) throws JSONException;

    void rewind(ResponseListener<Object> listener) throws JSONException;

    void seek(long position, ResponseListener<Object> listener);

    void getPosition(PositionListener listener);

    void getDuration(DurationListener listener);

    /** Reports the play state now and at each change, until the launch ends or the device disconnects. */
    void subscribePlayState(PlayStateListener listener);

    enum PlayStateStatus { Unknown, Playing, Paused, Buffering, Finished, Idle }

    interface PositionListener extends ResponseListener<Long> {
    }

    interface DurationListener extends ResponseListener<Long> {
    }

    interface PlayStateListener extends ResponseListener<PlayStateStatus> {
    }
}
