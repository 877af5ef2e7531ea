// Replacement for the cast SDK: only what the app calls; it drives the stand-in TV (stubs/tv) over HTTP+JSON.
package com.castsdk.service.command;

/** A failed command or connection; the message is the TV's answer or the network failure. */
public class ServiceCommandError extends Exception {
    private static final long serialVersionUID = 1L;

    public ServiceCommandError(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
