// Replacement for the cast SDK: only what the app calls; it drives the stand-in TV (stubs/tv) over HTTP+JSON.
package com.castsdk.core;

/** State of the TV's keyboard; the stand-in TV reports none. */
public class TextInputStatusInfo {
}
