// Replacement for the cast SDK: only what the app calls; it drives the stand-in TV (stubs/tv) over HTTP+JSON.
package com.castsdk.service.capability;

import com.castsdk.service.capability.listeners.ResponseListener;

/** Switches the TV on or off. */
public interface PowerControl {
    void powerOn(ResponseListener<Object> listener);

    void powerOff(ResponseListener<Object> listener);
}
