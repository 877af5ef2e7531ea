// Replacement for the cast SDK: only what the app calls; it drives the stand-in TV (stubs/tv) over HTTP+JSON.
package com.castsdk.core;

/** One app installed on the TV. */
public class AppInfo {
    private final String id;
    private final String name;

    public AppInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name + " (" + id + ")";
    }
}
