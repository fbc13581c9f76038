/*
 * Checks the static draw queue in Tools on a 40x20 bitmap: the add calls queue rects, clips and
 * sprite frames by layer, and drawAll paints them and then empties the queue. Before each test,
 * setUp sets GMIDlet.context, which openFile needs to reach assets, and zeroes Map.setOffX and
 * setOffY, so the tests can assert queued coordinates as exact pixels. The frame test puts a sheet
 * straight into the private images table in Tools by reflection.
 */
package com.alnebex.xd_jpqk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Hashtable;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The draw queue rules the screens rest on, frames from clip data, and openFile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsTest {
	/**
	 * ARGB ints as Bitmap.getPixel returns them; CLEAR is fully transparent.
	 */
	static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, CLEAR = 0;

	Bitmap screen;
	Canvas canvas;

	@Before
	public void setUp() {
		GMIDlet.context = RuntimeEnvironment.getApplication();
		Map.setOffX = 0;
		Map.setOffY = 0;
		screen = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(screen);
	}

	void draw() {
		// Erasing first means every pixel read shows only what this drawAll painted.
		screen.eraseColor(CLEAR);
		Tools.drawAll(canvas, new Paint());
	}

	@Test
	public void layersAscendCallOrderWithinALayerThenTheQueueEmpties() {
		// Layer 1 (blue) is painted first. Within layer 5, green is queued after red and lands on
		// top. So (2,2) is green, (7,7) is red and (15,5) is blue only. The second draw finds the
		// queue empty.
		Tools.addRect(0, 0, 10, 10, true, (byte) 0, RED, 5);
		Tools.addRect(0, 0, 20, 10, true, (byte) 0, BLUE, 1);
		Tools.addRect(0, 0, 5, 5, true, (byte) 0, GREEN, 5);
		draw();
		assertEquals(GREEN, screen.getPixel(2, 2));
		assertEquals(RED, screen.getPixel(7, 7));
		assertEquals(BLUE, screen.getPixel(15, 5));
		draw();
		assertEquals(CLEAR, screen.getPixel(2, 2));
	}

	@Test
	public void clipHoldsUntilRestoredAndEndsWithTheFrame() {
		// Recorded so the test can check that drawAll undoes its own saves.
		int saves = canvas.getSaveCount();
		Tools.restoreClip(0);// nothing to restore: no-op
		// The clip from layer 1 cuts the red rect, queued before restoreClip(2), to 10x10. The
		// green strip, queued after the restore, spans the full width. The layer-3 clip confines
		// blue to x 30..39, so green survives at (25,17).
		Tools.addClip(0, 0, 10, 10, 1);
		Tools.addRect(0, 0, 20, 20, true, (byte) 0, RED, 2);
		Tools.restoreClip(2);
		Tools.addRect(0, 15, 40, 5, true, (byte) 0, GREEN, 2);
		Tools.addClip(30, 0, 10, 10, 3);// never restored
		Tools.addRect(0, 0, 40, 20, true, (byte) 0, BLUE, 4);
		draw();
		assertEquals(RED, screen.getPixel(5, 5));
		assertEquals(CLEAR, screen.getPixel(15, 5));
		assertEquals(GREEN, screen.getPixel(5, 17));
		assertEquals(BLUE, screen.getPixel(35, 5));
		assertEquals(GREEN, screen.getPixel(25, 17));
		assertEquals(saves, canvas.getSaveCount());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void frameIsComposedFromClipsAnchoredAndMirrored() throws Exception {
		// A red sheet with green columns 150 and 151, so clip 1 reads green and clip 0 reads red.
		Bitmap sheet = Bitmap.createBitmap(160, 2, Bitmap.Config.ARGB_8888);
		sheet.eraseColor(RED);
		for (int x = 150; x < 152; x++)
			for (int y = 0; y < 2; y++)
				sheet.setPixel(x, y, GREEN);
		// The key 12*1000+9 matches the first two arguments given to addFrame.
		Field f = Tools.class.getDeclaredField("images");
		f.setAccessible(true);
		((Hashtable<Integer, Bitmap>) f.get(null)).put(12 * 1000 + 9, sheet);
		// clip 1 starts at x 150, stored as a negative byte
		byte[][] clips = { { 0, 0, 2, 2 }, { (byte) 150, 0, 2, 2 } };
		// box 4x2; part 0 = clip 0 at (0,0), part 1 = clip 1 at (2,0)
		byte[][] frames = { { 0, 0, 4, 2, 0, 0, 0, 0, 0, 0, 1, 2, 0, 0 } };
		// With anchor 2, the 4x2 box covers x 10..13 and y 10..11. Row 10 reads red, red, green,
		// green.
		Tools.addFrame(12, 9, frames, clips, 10, 12, 0, false, (byte) 2, 0);// left-bottom at (10,12)
		// Mirroring swaps the parts, so this row starts green from x 20.
		Tools.addFrame(12, 9, frames, clips, 20, 10, 0, true, (byte) 0, 0);
		// Frame 5 is past the single frame, so nothing is drawn.
		Tools.addFrame(12, 9, frames, clips, 30, 10, 5, false, (byte) 0, 0);// no such frame
		draw();
		assertArrayEquals(new int[] { CLEAR, RED, RED, GREEN, GREEN, CLEAR }, row(9, 10));
		assertArrayEquals(new int[] { CLEAR, GREEN, GREEN, RED, RED, CLEAR }, row(19, 10));
		// Pixels at y 9 and y 12 stay clear, so the box is exactly two rows high.
		assertEquals(CLEAR, screen.getPixel(11, 9));
		assertEquals(CLEAR, screen.getPixel(11, 12));
	}

	int[] row(int x, int y) {
		int[] r = new int[6];
		for (int i = 0; i < 6; i++)
			r[i] = screen.getPixel(x + i, y);
		return r;
	}

	@Test
	public void openFileGivesTheAssetOrNull() throws Exception {
		// A missing asset gives null, not an exception.
		assertNull(Tools.openFile("data/no-such.pak"));
		DataInputStream dis = Tools.openFile("sp.png");
		assertEquals(0x89504e47, dis.readInt());// PNG signature
	}
}
