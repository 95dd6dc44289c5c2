/*
 * Tests the image loading engine through AsyncImageView: keys with a drawable at hand, and a
 * loader registered for test keys that runs on a worker and is then served from memory. They also
 * cover fallback to the error image, a disk cache with no usable folder, reading a JPEG's size
 * past a long header, and the circle transformation. A new TestLoader is added to the ImageLoader
 * engine before each test, and AppTestBase clears the process singletons after each. Tests that
 * wait on worker results use waitFor, which keeps running the main looper while they poll.
 */
package com.syvorix.android.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.app.Activity;
import android.widget.FrameLayout;

import com.syvorix.AppTestBase;
import com.syvorix.android.cache.DiskCacheLoader;
import com.syvorix.android.core.Job;
import com.syvorix.android.core.Key;
import com.syvorix.android.core.LoadException;
import com.syvorix.android.core.LoadResult;
import com.syvorix.android.core.Request;
import com.syvorix.android.core.RequestGroup;
import com.syvorix.android.core.RequestSignature;
import com.syvorix.android.core.ResourceLoader;
import com.syvorix.android.image2.AsyncImageView;
import com.syvorix.android.image2.DataConsumer;
import com.syvorix.android.image2.ImageDecoder;
import com.syvorix.android.resource.DrawableKey;
import com.syvorix.android.transform.CircleTransformation;
import com.syvorix.observable.SimpleValue;
import com.syvorix.util.PooledBufferInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

public class ImageLoaderTest extends AppTestBase {

    /** A key that only {@link TestLoader} serves; a name starting with "bad" fails to load. */
    static final class TestKey extends Key {
        TestKey(String name) {
            super(name);
        }
    }

    /**
     * Each job records the name of its thread. A test can then count how often the loader actually
     * ran, and check on which thread.
     */
    static final class TestLoader extends ResourceLoader {
        final List<String> threads = new CopyOnWriteArrayList<>();

        TestLoader() {
            super(false, true);
        }

        @Override
        public void load(List<Key> keys, List<RequestSignature> load, Request request) {
            // Adds one request signature for each TestKey and none for any other key.
            for (Key k : keys) if (k instanceof TestKey) load.add(new RequestSignature(1, k, null));
        }

        @Override
        public Job createJob() {
            return new Job() {
                @Override
                protected LoadResult run(ImageLoaderEngine engine, RequestSignature sig) throws LoadException {
                    threads.add(Thread.currentThread().getName());
                    // A "bad" name throws LoadException and a "broken" name throws
                    // IllegalStateException, so both kinds of failure can be tested.
                    if (sig.key.key.startsWith("bad")) throw new LoadException("no such image");
                    if (sig.key.key.startsWith("broken")) throw new IllegalStateException("decoder broke");
                    // A 40x20 blue bitmap. The two sides differ so the circle test can see the
                    // result reduced to 20x20.
                    final Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.BLUE);
                    return new LoadResult(sig, new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap));
                }
            };
        }
    }

    private TestLoader loader;

    @Before
    public void registerLoader() {
        loader = new TestLoader();
        ImageLoader.getInstance().getEngine().addLoader(loader);
    }

    /** A view laid out in a shown activity, as the app's tiles are. */
    private static AsyncImageView measuredView() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AsyncImageView view = new AsyncImageView(activity);
        final FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(48, 48));
        activity.setContentView(root);
        // Running the looper lets layout happen, so the view has its 48x48 size before any image
        // is set.
        ShadowLooper.idleMainLooper();
        return view;
    }

    @Test
    public void drawableKeyIsShownAtOnce() {
        final AsyncImageView view = measuredView();
        final ColorDrawable red = new ColorDrawable(Color.RED);
        // A DrawableKey already holds its drawable, so the assertion needs no wait for a worker.
        view.setMainImage(new RequestGroup(new DrawableKey(red)));
        assertSame(red, shown(view));
    }

    @Test
    public void registeredLoaderServesItsKeyOnAWorkerThenFromMemory() {
        final AsyncImageView first = measuredView();
        first.setMainImage(new RequestGroup(new TestKey("blue")));
        // Loading runs on a worker and the result is applied on the main thread, so the test polls
        // while the looper runs.
        waitFor(() -> shown(first) instanceof BitmapDrawable);
        assertEquals(1, loader.threads.size());
        // The worker's name starts with "ImageLoader thread".
        assertTrue(loader.threads.get(0).startsWith("ImageLoader thread"));

        // the memory cache answers on the caller's thread, and the loader is not asked again
        final AsyncImageView second = measuredView();
        second.setMainImage(new RequestGroup(new TestKey("blue")));
        assertTrue(shown(second) instanceof BitmapDrawable);
        // Both views show the very same Bitmap object, taken from the memory cache.
        assertSame(((BitmapDrawable) shown(first)).getBitmap(), ((BitmapDrawable) shown(second)).getBitmap());
        assertEquals(1, loader.threads.size());

        // the application's low-memory hook reaches the image loader, which empties its caches
        RuntimeEnvironment.getApplication().onLowMemory();
        final AsyncImageView third = measuredView();
        third.setMainImage(new RequestGroup(new TestKey("blue")));
        // After low memory the cached image is gone, so the loader runs a second time and the
        // count reaches 2.
        waitFor(() -> loader.threads.size() == 2 && shown(third) instanceof BitmapDrawable);
    }

    @Test
    public void failedLoadEndsInTheErrorImage() {
        final AsyncImageView view = measuredView();
        final ColorDrawable error = new ColorDrawable(Color.MAGENTA);
        // The error image is set before the main image, so it is in place when the load fails.
        view.setOnErrorImage(new RequestGroup(new DrawableKey(error)));
        view.setMainImage(new RequestGroup(new TestKey("bad one")));
        waitFor(() -> shown(view) == error);

        // a loader that throws any other exception fails the same way
        final AsyncImageView broken = measuredView();
        broken.setOnErrorImage(new RequestGroup(new DrawableKey(error)));
        broken.setMainImage(new RequestGroup(new TestKey("broken one")));
        waitFor(() -> shown(broken) == error);
    }

    @Test
    public void diskCacheThatCannotOpenFailsInsteadOfWaiting() throws Exception {
        // A plain temporary file stands where the cache folder should be.
        final File notAFolder = File.createTempFile("cache", null);
        final DataConsumer fetcher = new DiskCacheLoader(new SimpleValue<>(1000L), notAFolder)
                .createFetcher(new RequestSignature(1, new TestKey("blue"), null));
        // start runs on its own thread, so a hang would end in a 20-second timeout instead of
        // blocking the test. The expected ExecutionException wraps an IllegalStateException.
        final Future<?> start = Executors.newSingleThreadExecutor().submit(() -> {
            fetcher.start();
            return null;
        });
        final ExecutionException e = assertThrows(ExecutionException.class, () -> start.get(20, TimeUnit.SECONDS));
        assertTrue(e.getCause() instanceof IllegalStateException);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageSizeIsReadPastALongHeader() throws Exception {
        final Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        final Random random = new Random(1);
        // Random opaque pixels with seed 1 make a fixed image. The OR with 0xFF000000 sets alpha
        // to full.
        for (int x = 0; x < 300; x++) for (int y = 0; y < 200; y++) bitmap.setPixel(x, y, random.nextInt() | 0xFF000000);
        final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Wrapped in PooledBufferInputStream, the stream can go back to its start after the size
        // is read, as the decode below needs.
        final InputStream stream = new PooledBufferInputStream(new ByteArrayInputStream(withLongHeader(jpeg.toByteArray())));

        final TestKey key = new TestKey("photo");
        ImageDecoder.readImageSize(stream, key);
        // At a sample size of 1, the size read is the full 300x200.
        assertEquals(300, key.getSampledWidth(1));
        assertEquals(200, key.getSampledHeight(1));
        // the stream is back at its start for the decode
        assertEquals(300, BitmapFactory.decodeStream(stream).getWidth());
    }

    /** The JPEG with a 20 kB comment segment after its start marker, as metadata would sit. */
    private static byte[] withLongHeader(byte[] jpeg) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the 2-byte start marker, then writes a comment marker, 0xFF 0xFE.
        out.write(jpeg, 0, 2);
        final int length = 20_000;
        out.write(0xFF);
        out.write(0xFE);
        // Big-endian length: 20000 >> 8 is 78 and 20000 & 0xFF is 32, and 78 × 256 + 32 = 20000.
        out.write(length >> 8);
        out.write(length & 0xFF);
        // The length counts its own two bytes, so 19998 zero bytes follow before the rest of the
        // original JPEG from byte 2.
        out.write(new byte[length - 2], 0, length - 2);
        out.write(jpeg, 2, jpeg.length - 2);
        return out.toByteArray();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void circleTransformationTurnsTheBitmapRound() {
        final AsyncImageView view = measuredView();
        // The transformation is set before the image, so the loaded bitmap passes through it.
        view.setMainTransformation(new CircleTransformation());
        view.setMainImage(new RequestGroup(new TestKey("round")));
        waitFor(() -> shown(view) instanceof BitmapDrawable);
        final Bitmap round = ((BitmapDrawable) shown(view)).getBitmap();
        // The 40x20 source becomes 20x20. Its centre pixel (10,10) stays blue, and its corner
        // (0,0) lies outside the circle with alpha 0.
        assertEquals(20, round.getWidth());
        assertEquals(20, round.getHeight());
        assertEquals(Color.BLUE, round.getPixel(10, 10));
        assertNotEquals(Color.BLUE, round.getPixel(0, 0));
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
    }
}
