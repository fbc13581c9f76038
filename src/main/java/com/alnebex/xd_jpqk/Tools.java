package com.alnebex.xd_jpqk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;

/**
 * Layered draw queue, images by (group, id), asset files and small helpers.
 * Positions are map coordinates (the camera Map.setOffX/Y is taken off when an item is queued);
 * anchor = 3 * h + v (h: 0 left, 1 centre, 2 right; v: 0 top, 1 middle, 2 bottom);
 * trans bit 0 mirrors x, bit 1 flips y.
 */
public final class Tools {
	/** Map tile layer k is image group mapGroup + k; groups 0 to 12 are the game's own. */
	static final int mapGroup = 13;

	private static final Hashtable<Integer, Bitmap> images = new Hashtable<Integer, Bitmap>();
	private static final ArrayList<Cmd> queue = new ArrayList<Cmd>();
	private static final Random random = new Random();
	private static int saveBase;
	private static final int TEXT_SIZE = 14;//GCanvas.strWidth: the layouts count 14 px a character

	private abstract static class Cmd {
		int layer;
		abstract void draw(Canvas c, Paint p);
	}

	/** Keeps the queue sorted by layer, call order within a layer. */
	private static void add(int layer, Cmd cmd) {
		cmd.layer = layer;
		synchronized (queue) {
			int i = queue.size();
			// The scan runs from the end, so an item goes after all items of its layer and call
			// order holds.
			while (i > 0 && queue.get(i - 1).layer > layer)
				i--;
			queue.add(i, cmd);
		}
	}

	/** Draws everything queued since the last call, lowest layer first, then empties the queue. */
	static void drawAll(Canvas c, Paint p) {
		Cmd[] list;
		synchronized (queue) {
			// The queue is copied under the lock and drawn outside it, so the game thread can
			// queue the next frame meanwhile.
			list = queue.toArray(new Cmd[queue.size()]);
			queue.clear();
		}
		// restoreClip never restores below this count.
		saveBase = c.getSaveCount();
		try {
			for (Cmd cmd : list)
				cmd.draw(c, p);
		} finally {
			c.restoreToCount(saveBase);// clips left open end with the frame
		}
	}

	private static void drawRegion(Canvas c, Bitmap b, int sx, int sy, int w, int h, int x, int y, int anchor, int trans) {
		// The anchor moves the box by halves of w and h. Anchor 4 (centre, middle) with w 40 gives
		// l = x - 20; anchor 8 gives l = x - w.
		int l = x - anchor / 3 * w / 2, t = y - anchor % 3 * h / 2;
		c.save();
		c.clipRect(l, t, l + w, t + h);// a region outside the bitmap draws nothing
		if ((trans & 1) != 0)
			c.scale(-1, 1, l + w / 2f, 0);
		if ((trans & 2) != 0)
			c.scale(1, -1, 0, t + h / 2f);
		// The bitmap is shifted so source point (sx, sy) lands on (l, t).
		c.drawBitmap(b, l - sx, t - sy, null);
		c.restore();
	}

	/** Draws at once (the map buffer); key = group * 1000 + id. */
	static void drawClipImage(Canvas c, int key, int x, int y, int sx, int sy, int w, int h, int anchor, int trans) {
		Bitmap b = images.get(key);
		if (b != null)
			drawRegion(c, b, sx, sy, w, h, x, y, anchor, trans);
	}

	static void addImage(int group, int id, int x, int y, byte anchor, byte trans, int layer) {
		Bitmap b = getImage(group, id);
		if (b != null)
			addImage(group, id, x, y, 0, 0, b.getWidth(), b.getHeight(), anchor, trans, layer);
	}

	static void addImage(int group, int id, int x, int y, byte[] clip, byte anchor, byte trans, int layer) {
		// Byte clips read unsigned, 0 to 255.
		addImage(group, id, x, y, clip[0] & 0xff, clip[1] & 0xff, clip[2] & 0xff, clip[3] & 0xff, anchor, trans, layer);
	}

	static void addImage(int group, int id, int x, int y, short[] clip, byte anchor, byte trans, int layer) {
		addImage(group, id, x, y, clip[0], clip[1], clip[2], clip[3], anchor, trans, layer);
	}

	static void addImage(int group, int id, int x, int y, int[] clip, byte anchor, byte trans, int layer) {
		addImage(group, id, x, y, clip[0], clip[1], clip[2], clip[3], anchor, trans, layer);
	}

	static void addImage(int group, int id, int x, int y, final int sx, final int sy, final int w, final int h,
			final byte anchor, final byte trans, int layer) {
		final Bitmap b = getImage(group, id);
		if (b == null)
			return;
		// The camera is taken off now, so a later Map.setOff does not move queued items.
		final int px = x - Map.setOffX, py = y - Map.setOffY;
		add(layer, new Cmd() {
			void draw(Canvas c, Paint p) {
				drawRegion(c, b, sx, sy, w, h, px, py, anchor, trans);
			}
		});
	}

	/** Cell (col, row) of the image cut into cols x rows equal cells. */
	static void addGridImage(int group, int id, int x, int y, int cols, int rows, int col, int row, byte anchor, byte trans, int layer) {
		Bitmap b = getImage(group, id);
		if (b == null)
			return;
		// Integer division; leftover pixels at the right and bottom are never used.
		int cw = b.getWidth() / cols, ch = b.getHeight() / rows;
		addImage(group, id, x, y, col * cw, row * ch, cw, ch, anchor, trans, layer);
	}

	/**
	 * frames[frame] = {x0, y0, w, h} (the frame box, x0/y0 signed, w/h unsigned), then per part
	 * {clipHi, clipLo, dx, dy, trans}: clips[clipHi << 8 | clipLo] = {sx, sy, w, h} placed at (x0 + dx, y0 + dy)
	 * of the box, dx/dy signed. The anchor aligns the box; mirror flips the whole frame inside its box.
	 */
	static void addFrame(int group, int id, byte[][] frames, byte[][] clips, int x, int y, int frame, boolean mirror, byte anchor, int layer) {
		if (frames == null || clips == null || frame < 0 || frame >= frames.length || frames[frame] == null)
			return;
		byte[] f = frames[frame];
		int w = f[2] & 0xff, h = f[3] & 0xff;
		int ox = x - anchor / 3 * w / 2 - f[0], oy = y - anchor % 3 * h / 2 - f[1];
		// Each part is 5 bytes starting at index 4; an incomplete tail is ignored.
		for (int i = 4; i + 4 < f.length; i += 5) {
			// The clip index is 16 bits, high byte first.
			int ci = (f[i] & 0xff) << 8 | f[i + 1] & 0xff;
			if (ci >= clips.length || clips[ci] == null)
				continue;
			// The part is reflected inside the box: x0 0, w 40, dx 5 and clip width 10 give 25.
			// Its own trans bit 0 is flipped to match.
			int px = mirror ? 2 * f[0] + w - f[i + 2] - (clips[ci][2] & 0xff) : f[i + 2];
			addImage(group, id, ox + px, oy + f[i + 3], clips[ci], (byte) 0, (byte) (f[i + 4] ^ (mirror ? 1 : 0)), layer);
		}
	}

	/** The digits of num from a strip of cells equal cells (0 to 9 first), space pixels apart. */
	static void addNum(int num, int group, int id, int x, int y, int cells, int space, byte anchor, int layer) {
		Bitmap b = getImage(group, id);
		if (b == null)
			return;
		// The sign is not drawn.
		String s = String.valueOf(Math.abs(num));
		int n = s.length(), cw = b.getWidth() / cells, h = b.getHeight();
		// Total width is n * cw + (n - 1) * space; 3 digits with cw 8 and space 1 give 26.
		x -= anchor / 3 * (n * cw + (n - 1) * space) / 2;
		y -= anchor % 3 * h / 2;
		for (int i = 0; i < n; i++)
			addImage(group, id, x + i * (cw + space), y, (s.charAt(i) - '0') * cw, 0, cw, h, (byte) 0, (byte) 0, layer);
	}

	/** Nine-slice panel: corners of image (group, id) kept, edges and centre stretched. */
	static void addPane(int group, int id, int x, int y, int w, int h, final boolean fill, int layer) {
		final Bitmap b = getImage(group, id);
		if (b == null)
			return;
		int l = x - Map.setOffX, t = y - Map.setOffY, bw = b.getWidth(), bh = b.getHeight();
		final int[] sx = { 0, bw / 3, bw - bw / 3, bw }, dx = { l, l + bw / 3, l + w - bw / 3, l + w };
		final int[] sy = { 0, bh / 3, bh - bh / 3, bh }, dy = { t, t + bh / 3, t + h - bh / 3, t + h };
		add(layer, new Cmd() {
			void draw(Canvas c, Paint p) {
				for (int i = 0; i < 3; i++)
					for (int j = 0; j < 3; j++)
						if (fill || i != 1 || j != 1)
							c.drawBitmap(b, new Rect(sx[i], sy[j], sx[i + 1], sy[j + 1]), new Rect(dx[i], dy[j], dx[i + 1], dy[j + 1]), null);
			}
		});
	}

	private static void setPaint(Paint p, int color, boolean fill) {
		p.setColor(color);
		p.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
		// Width 0 is a one-pixel hairline.
		p.setStrokeWidth(0);
	}

	/** Box (x, y, w, h) on screen after the anchor; outlines cover w + 1 by h + 1 pixels as J2ME drawRect. */
	private static RectF box(int x, int y, int w, int h, boolean fill, int anchor) {
		// Outlines move half a pixel so the line falls on pixel centres.
		float l = x - Map.setOffX - anchor / 3 * w / 2, t = y - Map.setOffY - anchor % 3 * h / 2, d = fill ? 0 : .5f;
		return new RectF(l + d, t + d, l + w + d, t + h + d);
	}

	static void addRect(int x, int y, int w, int h, final boolean fill, byte anchor, final int color, int layer) {
		final RectF r = box(x, y, w, h, fill, anchor);
		add(layer, new Cmd() {
			void draw(Canvas c, Paint p) {
				setPaint(p, color, fill);
				c.drawRect(r, p);
			}
		});
	}

	/** arcW, arcH are diameters as in J2ME. */
	static void addRoundRect(int x, int y, int w, int h, final int arcW, final int arcH, final boolean fill, byte anchor, final int color, int layer) {
		final RectF r = box(x, y, w, h, fill, anchor);
		add(layer, new Cmd() {
			void draw(Canvas c, Paint p) {
				setPaint(p, color, fill);
				// Android takes corner radii, so the J2ME diameters are halved.
				c.drawRoundRect(r, arcW / 2f, arcH / 2f, p);
			}
		});
	}

	/** J2ME arc: degrees counter-clockwise from 3 o'clock; filled arcs are pie slices. */
	static void addARC(int x, int y, int w, int h, final int startAngle, final int arcAngle, final boolean fill, byte anchor, final int color, int layer) {
		final RectF r = box(x, y, w, h, fill, anchor);
		add(layer, new Cmd() {
			void draw(Canvas c, Paint p) {
				setPaint(p, color, fill);
				// Negated because Android measures angles clockwise.
				c.drawArc(r, -startAngle, -arcAngle, fill, p);
			}
		});
	}

	static void addMask(int x, int y, int w, int h, int alpha, int layer) {
		// alpha goes in the top byte over black; alpha 128 gives 0x80000000.
		addRect(x, y, w, h, true, (byte) 0, alpha << 24, layer);
	}

	private static void drawText(Canvas c, Paint p, String s, float x, float y, int anchor, int color, int size) {
		setPaint(p, color, true);
		p.setTextSize(size);
		Paint.FontMetrics fm = p.getFontMetrics();
		// drawText takes a baseline; subtracting the negative ascent makes y the top, and the
		// vertical anchor then moves by half the text height.
		c.drawText(s, x - anchor / 3 * p.measureText(s) / 2, y - fm.ascent - anchor % 3 * (fm.descent - fm.ascent) / 2, p);
	}

	static void addString(final String s, int x, int y, final byte anchor, final int color, int layer, final int size) {
		final int px = x - Map.setOffX, py = y - Map.setOffY;
		add(layer, new Cmd() {
			void draw(Canvas c, Paint p) {
				drawText(c, p, s, px, py, anchor, color, size);
			}
		});
	}

	/** Text outlined in c1, filled with c2. */
	static void addColorString(final String s, int x, int y, final byte anchor, final int c1, final int c2, int layer) {
		final int px = x - Map.setOffX, py = y - Map.setOffY;
		add(layer, new Cmd() {
			void draw(Canvas c, Paint p) {
				for (int i = 0; i < 4; i++)
					drawText(c, p, s, px + (i - 1) % 2, py + (i - 2) % 2, anchor, c1, TEXT_SIZE);
				drawText(c, p, s, px, py, anchor, c2, TEXT_SIZE);
			}
		});
	}

	static void addChars(char[][] text, int x, int y, int cellW, int cellH, int cols, byte anchor, int layer) {
		addChars(text, x, y, cellW, cellH, 0, text[0].length, cols, anchor, layer);
	}

	/**
	 * text[0] the characters, text[1] their colour codes (GameUI.changeString); chars start..end-1 fill a grid cols
	 * wide, glyphs cellW pixels. y is the baseline of the first row, as the callers place it (info box, talk box).
	 */
	static void addChars(char[][] text, int x, int y, final int cellW, final int cellH, int start, int end, final int cols, byte anchor, int layer) {
		final int n = end - start;
		if (n <= 0)
			return;
		final String s = new String(text[0], start, n);
		final int[] colors = new int[n];
		for (int i = 0; i < n; i++)
			colors[i] = getColor(text[1][start + i]);
		final int l = x - Map.setOffX - anchor / 3 * Math.min(n, cols) * cellW / 2;
		// Rows are rounded up; 10 characters in 4 columns give 3 rows.
		final int t = y - Map.setOffY - anchor % 3 * ((n + cols - 1) / cols) * cellH / 2;
		add(layer, new Cmd() {
			void draw(Canvas c, Paint p) {
				p.setTextSize(cellW);
				for (int i = 0; i < n; i++) {
					setPaint(p, colors[i], true);
					// Drawn one character at a time so each gets its own colour.
					c.drawText(s, i, i + 1, l + i % cols * cellW, t + i / cols * cellH, p);
				}
			}
		});
	}

	/** Clips what is drawn after it (in draw order) until restoreClip or the end of the frame. */
	static void addClip(int x, int y, final int w, final int h, int layer) {
		final int l = x - Map.setOffX, t = y - Map.setOffY;
		add(layer, new Cmd() {
			void draw(Canvas c, Paint p) {
				c.save();
				c.clipRect(l, t, l + w, t + h);
			}
		});
	}

	static void restoreClip(int layer) {
		add(layer, new Cmd() {
			void draw(Canvas c, Paint p) {
				if (c.getSaveCount() > saveBase)
					c.restore();
			}
		});
	}

	/** Loads assets img/group/id.png for every id not loaded yet; a missing file is skipped. */
	private static void load(int group, int id, String path) {
		// Loaded keys are skipped, so reloading a group keeps existing bitmaps.
		if (images.containsKey(group * 1000 + id))
			return;
		try {
			InputStream is = GMIDlet.context.getAssets().open(path);
			Bitmap b = BitmapFactory.decodeStream(is);
			is.close();
			if (b != null)
				images.put(group * 1000 + id, b);
		} catch (IOException e) {
			Log.v("Tools", "no image " + path);
		}
	}

	static void loadImages(int group) throws IOException {
		String[] files = GMIDlet.context.getAssets().list("img/" + group);
		for (int i = 0; files != null && i < files.length; i++)
			if (files[i].endsWith(".png"))
				loadImages(group, new String[] { files[i].substring(0, files[i].length() - 4) });
	}

	static void loadImages(int group, String[] names) throws IOException {
		for (int i = 0; i < names.length; i++)
			load(group, Integer.parseInt(names[i]), "img/" + group + "/" + names[i] + ".png");
	}

	static void loadRepeatImages(int group, int id) throws IOException {
		load(group, id, "img/" + group + "/" + id + ".png");
	}

	/** The map's tiles: names[k][j] is assets map/name.png, image (mapGroup + k, j). */
	static void createImage(String[][] names) throws IOException {
		// Old tiles go first, because load skips taken keys and a reused id would otherwise keep
		// the previous map's bitmap.
		freeTranImage();
		for (int k = 0; k < names.length; k++)
			for (int j = 0; j < names[k].length; j++)
				load(mapGroup + k, j, "map/" + names[k][j] + ".png");
	}

	static Bitmap getImage(int group, int id) {
		return images.get(group * 1000 + id);
	}

	static void removeImage(int group, int id) {
		images.remove(group * 1000 + id);
	}

	private static void removeImages(int from, int to) {
		// Holding the Hashtable's own lock blocks puts while the iterator removes entries.
		synchronized (images) {
			for (Iterator<Integer> it = images.keySet().iterator(); it.hasNext();) {
				int key = it.next();
				if (key >= from && key < to)
					it.remove();
			}
		}
	}

	static void removeImageGroup(int group) {
		// Keys are group * 1000 + id, so ids must stay below 1000: (2, 5) is 2005.
		removeImages(group * 1000, group * 1000 + 1000);
	}

	/** Drops the map tile images. */
	static void freeTranImage() {
		// Everything from mapGroup up, i.e. every tile layer.
		removeImages(mapGroup * 1000, Integer.MAX_VALUE);
	}

	/** The whole asset read into memory, or null when it does not exist. */
	static DataInputStream openFile(String path) throws IOException {
		InputStream is;
		try {
			is = GMIDlet.context.getAssets().open(path);
		} catch (FileNotFoundException e) {
			Log.v("Tools", "no file " + path);
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[4096];
		// Reading stops when read returns 0 or -1.
		for (int n; (n = is.read(buff)) > 0;)
			out.write(buff, 0, n);
		is.close();
		return new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
	}

	/** 0..max, both ends included. */
	static int nextInt(int max) {
		return nextInt(0, max);
	}

	/** a..b, both ends included, in either order. */
	static int nextInt(int a, int b) {
		// nextInt(5, 3) also gives 3 to 5.
		return Math.min(a, b) + random.nextInt(Math.abs(b - a) + 1);
	}

	static boolean hit(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	static boolean percent(int p) {
		// p 0 or below is never true, and 100 or above is always true.
		return nextInt(1, 100) <= p;
	}

	static int conversionRatio(int value, int ratio) {
		// The long product avoids int overflow, e.g. 30,000,000 times 100.
		return (int) ((long) value * ratio / 100);
	}

	static int simpleFormula(int base, int perLevel, int level) {
		return base + perLevel * level;
	}

	/** Column col of a 7-byte motion row; frame index (0) and duration (2) read unsigned. */
	static int getMotionValue(byte[] row, int col) {
		return col == 0 || col == 2 ? row[col] & 0xff : row[col];
	}

	static boolean getProperties(int prop, int bit) {
		return ((prop >> bit) & 1) != 0;
	}

	static int getDigitCounter(int num) {
		// Widened before abs, so Integer.MIN_VALUE counts 10 digits.
		return String.valueOf(Math.abs((long) num)).length();
	}

	/** s padded with spaces to a multiple of n characters. */
	static String fillString(String s, int n) {
		StringBuffer sb = new StringBuffer(s);
		// An empty string stays empty.
		while (sb.length() % n != 0)
			sb.append(' ');
		return sb.toString();
	}

	/** sin(degrees) * 1024. */
	static int Sin_LKV2(int degrees) {
		// 90 degrees gives 1024.
		return (int) (Math.sin(Math.toRadians(degrees)) * 1024);
	}

	/** Text colour codes ('#X' in game text); unknown codes are white. */
	static int getColor(char code) {
		switch (code) {
		case 'B':
			return 0xffffff00;
		case 'C':
			return 0xffffd200;
		case 'D':
			return 0xff66ccff;
		case 'G':
			return 0xffff6600;
		case 'H':
			return 0xff3a1a00;
		case 'I':
			return 0xff000000;
		case 'J':
			return 0xfffff8a9;
		case 'K':
			return 0xffe8e8e8;
		default:
			return 0xffffffff;
		}
	}
}
