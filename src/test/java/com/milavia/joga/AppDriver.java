package com.milavia.joga;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.funny.joga.R;
import com.milavia.components.data.SharedClient;
import com.milavia.joga.activity.TRMainActivity;
import com.milavia.joga.activity.TRSplashActivity;
import com.milavia.joga.view.TRRefreshRecycleView;
import com.squareup.otto.Bus;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app as a user does: starts it from the launcher, waits, finds and opens views. */
public final class AppDriver {
    private AppDriver() {
    }

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Screens that earlier tests in this JVM started stay subscribed to the app's event bus (one per
     * process) and would answer this test's events too; a new process has none of them.
     */
    @SuppressWarnings("unchecked")
    private static void dropEarlierScreens() {
        try {
            Field handlers = Bus.class.getDeclaredField("handlersByType");
            handlers.setAccessible(true);
            Field target = Class.forName("com.squareup.otto.EventHandler").getDeclaredField("target");
            target.setAccessible(true);
            for (Set<Object> set : ((Map<Class<?>, Set<Object>>) handlers.get(SharedClient.getClient())).values()) {
                set.removeIf(handler -> {
                    try {
                        Object screen = target.get(handler);
                        return screen instanceof Activity || screen instanceof android.support.v4.app.Fragment;
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                });
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Splash, then the main screen once its home feed holds at least minPosts posts. */
    public static TRMainActivity startApp(int minPosts) {
        dropEarlierScreens();
        Activity splash = Robolectric.buildActivity(TRSplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        TRMainActivity main = Robolectric.buildActivity(TRMainActivity.class, next).setup().visible().get();
        await(() -> {
            TRRefreshRecycleView list = main.findViewById(R.id.xd);
            return list != null && list.getAdapter() != null && list.getAdapter().getDataCount() >= minPosts;
        });
        return main;
    }

    /** The activity the given one started last, created and shown. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().visible().get();
    }

    /** The first view under root, depth first, that the predicate accepts. */
    public static View find(View root, Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A shown text view whose text holds the given text. */
    public static Predicate<View> text(String text) {
        return v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text);
    }

    /** The first post row on screen (one with a title view) in a list. */
    public static View firstPostRow(Activity main) {
        View row = find(main.getWindow().getDecorView(), v -> v.getParent() instanceof RecyclerView
                && v.getGlobalVisibleRect(new android.graphics.Rect()) && v.findViewById(R.id.ky) != null
                && ((TextView) v.findViewById(R.id.ky)).length() > 0);
        if (row == null) {
            throw new AssertionError("no post row on screen");
        }
        return row;
    }

    /** Scrolls the visible post list until a row shows the given text, and returns that row. */
    public static View postRowShowing(Activity main, String title) {
        RecyclerView list = (RecyclerView) find(main.getWindow().getDecorView(),
                v -> v instanceof RecyclerView && v.getGlobalVisibleRect(new android.graphics.Rect()) && ((RecyclerView) v).getChildCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            View row = find(list, v -> v.getParent() == list && find(v, text(title)) != null);
            if (row != null) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + title);
    }

    /** Scrolls the home feed row by row until a view in it passes the test, and returns that view. */
    public static View inFeed(TRMainActivity main, Predicate<View> test) {
        RecyclerView list = (RecyclerView) ((TRRefreshRecycleView) main.findViewById(R.id.xd)).getScrollView();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            View found = find(list, test);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("nothing in the feed passes the test");
    }

    /** Taps a view as a user does: it must be shown, have a size and draw something. */
    public static void tap(View view) {
        mustShow(view);
        view.performClick();
    }

    /** Touches a view that answers touches rather than clicks (down, then up at its corner); it must show, as for tap. */
    public static void touch(View view) {
        mustShow(view);
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static void mustShow(View view) {
        // A user taps what the last frame drew.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        if (!shows(view)) {
            throw new AssertionError("nothing shows to tap: " + view + " " + view.getWidth() + "x" + view.getHeight());
        }
    }

    /** Shown with a size, and drawing text, an image, a visible background or a child that shows. */
    private static boolean shows(View v) {
        if (!v.isShown() || v.getWidth() == 0 || v.getHeight() == 0) {
            return false;
        }
        if (draws(v.getBackground())) {
            return true;
        }
        if (v instanceof TextView) {
            for (android.graphics.drawable.Drawable d : ((TextView) v).getCompoundDrawables()) {
                if (draws(d)) {
                    return true;
                }
            }
            return ((TextView) v).length() > 0;
        }
        if (v instanceof android.widget.ImageView) {
            return draws(((android.widget.ImageView) v).getDrawable());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private static boolean draws(android.graphics.drawable.Drawable d) {
        return d != null && !(d instanceof android.graphics.drawable.ColorDrawable
                && (((android.graphics.drawable.ColorDrawable) d).getColor() >>> 24 == 0 || d.getAlpha() == 0));
    }

    public static String textOf(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Logs in through the Me tab's login dialog and the operation login, then goes back home. */
    public static void loginAsOperator(TRMainActivity main) {
        // Tabs drop taps less than half a second apart.
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        tap(main.findViewById(R.id.nv));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        signInAsOperator(main, find(main.getWindow().getDecorView(), v -> v.getId() == R.id.h3 && v.isShown()));
        tap(main.findViewById(R.id.nt));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Back on the home tab once its rows are on screen again.
        await(() -> !postsOnScreen(main, R.id.xd).isEmpty());
    }

    /** Taps a view that opens the login dialog, and logs in there through the operation login. */
    public static void signInAsOperator(TRMainActivity main, View opensLogin) {
        tap(opensLogin);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("login_tag");
        tap(dialog.getDialog().findViewById(R.id.mw));
        com.milavia.joga.activity.TROperationLoginActivity login = open(main, com.milavia.joga.activity.TROperationLoginActivity.class);
        ((android.widget.EditText) login.findViewById(R.id.ey)).setText("operator");
        ((android.widget.EditText) login.findViewById(R.id.ew)).setText("operator-pass");
        tap(login.findViewById(R.id.sq));
        await(login::isFinishing);
    }

    /** Logs out from the Me tab (already shown) through settings and its confirm dialog. */
    public static void logOutInSettings(TRMainActivity main) throws InterruptedException {
        Thread.sleep(600);
        tap(find(main.getWindow().getDecorView(), v -> v.getId() == R.id.rq && v.isShown()));
        com.milavia.joga.activity.TRSettingUserActivity settings = open(main, com.milavia.joga.activity.TRSettingUserActivity.class);
        tap(settings.findViewById(R.id.kj));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        android.support.v4.app.DialogFragment confirm = (android.support.v4.app.DialogFragment)
                settings.getSupportFragmentManager().findFragmentByTag("login-out");
        tap(confirm.getDialog().findViewById(R.id.u1));
        await(() -> !com.milavia.joga.manager.UserSession.isLoggedIn());
    }

    /** A session of the operator (user 101) on the server stand-in. */
    public static String operatorToken() {
        return server("user/v1/login-admin?username=operator&password=operator-pass").optJSONObject("data").optString("token");
    }

    /** A minute tick as the system delivers it, with the periodic check due. */
    public static void minuteTick() {
        com.milavia.components.utils.PreferenceStore.setLiveInterval(1000);
        com.milavia.components.utils.PreferenceStore.setLiveLastCheckTime(0);
        Robolectric.buildService(com.milavia.joga.service.TRNotificationService.class).create().startCommand(0, 1);
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
    }

    /** A reply of the server stand-in, read directly as a client would. */
    public static org.json.JSONObject server(String path) {
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:90/zento/" + path).openStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The posts of the rows on screen within a view, after drawing a frame (pagers slide while frames are drawn). */
    public static java.util.List<com.milavia.components.entry.TRPostContentEntry> postsOnScreen(Activity activity, int within) {
        View screen = activity.getWindow().getDecorView();
        screen.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        java.util.List<com.milavia.components.entry.TRPostContentEntry> posts = new java.util.ArrayList<>();
        find(find(screen, v -> v.getId() == within && v.isShown()), v -> {
            if (v.getParent() instanceof RecyclerView && v.getGlobalVisibleRect(new android.graphics.Rect())
                    && v.findViewById(R.id.jd) != null && v.findViewById(R.id.jd).getTag() instanceof com.milavia.components.entry.TRPostContentEntry) {
                posts.add((com.milavia.components.entry.TRPostContentEntry) v.findViewById(R.id.jd).getTag());
            }
            return false;
        });
        return posts;
    }
}
