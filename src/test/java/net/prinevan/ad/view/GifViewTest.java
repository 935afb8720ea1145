/*
 * Checks GifView and GifDecoder against a two-frame GIF resource. The view decodes on its own
 * thread, so the first test polls until a drawable appears and then advances the main looper's
 * clock to step through the frame delays, reading pixels after each step. The second test runs
 * GifDecoder on the test thread and records each parseOk callback, including how broken input is
 * reported.
 */
package net.prinevan.ad.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GifViewTest {

	/**
	 * two_frames.gif: a 4x4 picture (red, green / blue, white quarters) shown 100 ms, then a 2x2
	 * blue image over its top left corner shown 300 ms.
	 */
	static byte[] twoFrameGif() throws Exception {
		// The resource sits beside this class, and a missing file makes the read fail.
		InputStream in = GifViewTest.class.getResourceAsStream("two_frames.gif");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[256];
		// The loop ends when read returns -1 at end of stream.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static int pixel(GifView view, int x, int y) {
		// This assumes the view's drawable is a BitmapDrawable.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(x, y);
	}

	@Test
	public void playsBothFramesInTurnEachForItsDelay() throws Exception {
		GifView view = new GifView(RuntimeEnvironment.getApplication());
		view.setGifImage(twoFrameGif());
		// Each pass sleeps 10 ms and then runs whatever has been posted to the main looper, for up
		// to 10 s.
		long end = System.currentTimeMillis() + 10000; // decoding runs on its own thread
		while (view.getDrawable() == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		// The first frame's quarters: (0,0) red, (3,0) green, (3,3) white.
		assertEquals(Color.RED, pixel(view, 0, 0));
		assertEquals(Color.GREEN, pixel(view, 3, 0));
		assertEquals(Color.WHITE, pixel(view, 3, 3));

		// After the first frame's 100 ms, the 2x2 blue image covers the top left, and (3,3) keeps
		// the first frame's white.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(Color.BLUE, pixel(view, 0, 0)); // second image drawn over the first
		assertEquals(Color.WHITE, pixel(view, 3, 3));

		// At 299 ms the second frame is still up; one more millisecond completes its 300 ms delay.
		ShadowLooper.idleMainLooper(299, TimeUnit.MILLISECONDS);
		assertEquals(Color.BLUE, pixel(view, 0, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals(Color.RED, pixel(view, 0, 0)); // and round again
	}

	@Test
	public void decoderReportsEachFrameAndFailsOnBrokenData() throws Exception {
		final List<String> calls = new ArrayList<String>();
		GifAction action = new GifAction() {
			@Override
			public void parseOk(boolean parseStatus, int frameIndex) {
				calls.add(parseStatus + ":" + frameIndex);
			}
		};
		GifDecoder decoder = new GifDecoder(twoFrameGif(), action);
		decoder.run();
		// There is one callback for each frame with its index, then a final one with -1 when
		// decoding ends.
		assertEquals(Arrays.asList("true:1", "true:2", "true:-1"), calls);
		// The frames form a linked list: 100 ms, then 300 ms, then null.
		assertEquals(100, decoder.getFrames().delay);
		assertEquals(300, decoder.getFrames().nextFrame.delay);
		assertNull(decoder.getFrames().nextFrame.nextFrame);

		calls.clear();
		new GifDecoder("PNG not a gif".getBytes(), action).run();
		// Cutting the file to 40 bytes breaks it inside the first image.
		new GifDecoder(Arrays.copyOf(twoFrameGif(), 40), action).run(); // cut inside the first image
		// Each broken input gives a single false:-1 callback, with no callbacks for individual
		// frames.
		assertEquals(Arrays.asList("false:-1", "false:-1"), calls);
	}
}
