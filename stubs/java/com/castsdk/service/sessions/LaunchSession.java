// Replacement for the cast SDK: only what the app calls; it drives the stand-in TV (stubs/tv) over HTTP+JSON.
package com.castsdk.service.sessions;

import com.castsdk.service.capability.listeners.ResponseListener;

/** What a launch left on the TV's screen; close() takes it off. */
public abstract class LaunchSession {
    public abstract void close(ResponseListener<Object> listener);
}
