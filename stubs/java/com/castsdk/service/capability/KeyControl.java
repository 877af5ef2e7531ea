// Replacement for the cast SDK: only what the app calls; it drives the stand-in TV (stubs/tv) over HTTP+JSON.
package com.castsdk.service.capability;

import com.castsdk.service.capability.listeners.ResponseListener;

/** Presses a remote-control key on the TV. */
public interface KeyControl {
    void sendKeyCode(KeyCode keyCode, ResponseListener<Object> listener);

    enum KeyCode { NUM_0, NUM_1, NUM_2, NUM_3, NUM_4, NUM_5, NUM_6, NUM_7, NUM_8, NUM_9 }
}
