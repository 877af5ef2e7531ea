// Replacement for the cast SDK: only what the app calls; it drives the stand-in TV (stubs/tv) over HTTP+JSON.
package com.castsdk.service.capability;

import com.castsdk.core.AppInfo;
import com.castsdk.service.capability.listeners.ResponseListener;

import java.util.List;

/** Lists the TV's apps. */
public interface Launcher {
    void getAppList(AppListListener listener);

    interface AppListListener extends ResponseListener<List<AppInfo>> {
    }
}
