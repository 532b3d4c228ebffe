package com.milavia.joga.start;

import static com.milavia.joga.AppDriver.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.funny.joga.R;
import com.milavia.joga.view.TRRefreshRecycleView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.JogaServer;

/**
 * Not a test: `mvn -B -Pstart test` runs this to start the app as a user does. The server stand-in
 * starts, Robolectric starts the manifest's application and its launcher activity, the launcher
 * hands over to the main screen, and once the home feed has loaded each main tab is opened and
 * drawn to target/screens/&lt;tab&gt;.png; the app's log goes to target/screens/log.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final File SCREENS = new File("target/screens");

    /** Before Robolectric creates the application, so that no request of the app's start meets a closed port. */
    @BeforeClass
    public static void startServer() throws Exception {
        SCREENS.mkdirs();
        ShadowLog.stream = new PrintStream(new FileOutputStream(new File(SCREENS, "log.txt")), true);
        JogaServer.startOnce();
    }

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> launcherClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcherClass, launch).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> mainClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(mainClass, next).setup().visible().get();
        waitFor(() -> {
            TRRefreshRecycleView list = main.findViewById(R.id.xd);
            return list != null && list.getAdapter() != null && list.getAdapter().getDataCount() > 3;
        });
        int[] tabs = {R.id.nt, R.id.np, R.id.ny, R.id.nv};
        String[] names = {"home", "explore", "messages", "me"};
        for (int i = 0; i < tabs.length; i++) {
            tap(main.findViewById(tabs[i]));
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            Thread.sleep(1500);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            screenshot(main.getWindow().getDecorView(), new File(SCREENS, names[i] + ".png"));
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static void screenshot(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
