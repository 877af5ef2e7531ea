// Replacement for the cast SDK: only what the app calls; it drives the stand-in TV (stubs/tv) over HTTP+JSON.
package com.castsdk.service.capability;

/** Opens the TV's pointer; the result is not reported. */
public interface MouseControl {
    void connectMouse();
}
