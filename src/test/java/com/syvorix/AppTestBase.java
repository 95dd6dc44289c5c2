package com.syvorix;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.syvorix.android.drawable.TransitionImageDrawable;
import com.syvorix.android.image.ImageLoader;
import com.syvorix.android.network.InternetMonitor;
import com.syvorix.android.views.ContextRegistry;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.threeten.bp.zone.ZoneRulesInitializer;

/**
 * Robolectric starts a new Application for every test in the same JVM, while the app's
 * process-wide singletons may be created only once: they are cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public final void clearProcessSingletons() throws Exception {
        setStatic(ContextRegistry.class, "instance", null);
        setStatic(ImageLoader.class, "instance", null);
        setStatic(InternetMonitor.class, "instance", null);
        ((AtomicBoolean) getStatic(ZoneRulesInitializer.class, "INITIALIZED")).set(false);
        ((AtomicReference<?>) getStatic(ZoneRulesInitializer.class, "INITIALIZER")).set(null);
    }

    /** Runs the main looper while the app's worker threads go on, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The image a view shows, looking through a cross-fade to its incoming image. */
    protected static Drawable shown(ImageView view) {
        final Drawable d = view.getDrawable();
        return d instanceof TransitionImageDrawable ? ((TransitionImageDrawable) d).getDrawable(1) : d;
    }

    protected static Object getStatic(Class<?> type, String name) throws Exception {
        final Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        final Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
