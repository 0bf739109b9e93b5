package com.rennelia.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.application.firebase.SplashActivityV3;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Starts screens the way the system does and follows the activities they start.
 */
public class StartTestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Empties a static field (a singleton) that would outlive the test's application. */
    public static void clearStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * FileProvider keeps the storage roots it read first in a static cache, but every test has its
     * own external storage folder.
     */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity any screen started, or null. */
    public static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Idles the main looper until a screen starts an activity (FetchData works on real threads). */
    public static Intent awaitNext() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            idle();
            Intent intent = next();
            if (intent != null) {
                return intent;
            }
        }
        throw new AssertionError("no activity started");
    }

    /** Builds the activity the intent names, checking it is the expected one. */
    public static <T extends Activity> T start(Intent intent, Class<T> cls) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** The launcher started as the device starts it, followed to the main screen. */
    public static MainActivityLauncher launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertTrue(start(launcher, SplashActivityV3.class).isFinishing());
        return start(next(), MainActivityLauncher.class);
    }
}
