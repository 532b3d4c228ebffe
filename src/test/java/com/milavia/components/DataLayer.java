package com.milavia.components;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.milavia.components.analytics.Analytics;
import com.milavia.components.api.ApiUrls;
import com.milavia.components.core.ComponentInitializer;
import com.milavia.components.network.NetworkManager;
import com.milavia.components.utils.AppState;
import com.milavia.components.utils.ReloadManager;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the data layer the way the application's onCreate does (test server URLs, error handler,
 * HTTP client, analytics, database), and waits for work that the app hands to its main thread.
 */
public final class DataLayer {
    private DataLayer() {
    }

    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        AppState.init(app, false);
        ApiUrls.testMode = true;
        ReloadManager.setInstance(new ReloadManager());
        NetworkManager.getInstance();
        Analytics.init(app);
        ComponentInitializer.init(app);
        return app;
    }

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
