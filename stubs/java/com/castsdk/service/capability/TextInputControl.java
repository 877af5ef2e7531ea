// Replacement for the cast SDK: only what the app calls; it drives the stand-in TV (stubs/tv) over HTTP+JSON.
package com.castsdk.service.capability;

import com.castsdk.core.TextInputStatusInfo;
import com.castsdk.service.capability.listeners.ResponseListener;

/** Types into the TV's focused text field; results are not reported. */
public interface TextInputControl {
    void sendText(String input);

    void sendEnter();

    void sendDelete();

    /** The stand-in TV has no keyboard to report on, so the listener is never called. */
    void subscribeTextInputStatus(TextInputStatusListener listener);

    interface TextInputStatusListener extends ResponseListener<TextInputStatusInfo> {
    }
}
