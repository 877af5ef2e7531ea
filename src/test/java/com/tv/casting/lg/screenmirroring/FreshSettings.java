package com.tv.casting.lg.screenmirroring;

import com.tv.casting.lg.screenmirroring.app.MyApplication;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Before each test's application is made, drops the settings that MyApplication keeps in a static
 * field: they would still be the last test's, whatever order the tests run in.
 */
public final class FreshSettings implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Field storage = MyApplication.class.getDeclaredField("storage");
            storage.setAccessible(true);
            storage.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
