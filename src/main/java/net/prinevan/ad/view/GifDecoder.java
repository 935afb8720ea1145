package net.prinevan.ad.view;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import net.prinevan.ad.bean.GifFrameBean;

/**
 * Decodes GIF bytes (GIF87a/GIF89a, LZW) into a linked list of GifFrameBean frames. Each frame is
 * the whole picture as it stands after that image, with the delay of its graphic control
 * extension in milliseconds. Calls GifAction.parseOk(true, n) after the n-th frame, then
 * parseOk(true, -1) once all are decoded, or parseOk(false, -1) when the data is no GIF or
 * holds no frame.
 */
class GifDecoder implements Runnable {

	private final byte[] data;
	private final GifAction action;
	private int pos = 0;

	private int width;
	private int height;
	private int[] globalColors = null;

	// graphic control extension of the next image
	private int delay = 0;
	private int dispose = 0;
	private int transIndex = -1;

	private GifFrameBean firstFrame = null;
	private GifFrameBean lastFrame = null;
	private int frameCount = 0;

	GifDecoder(byte[] data, GifAction action) {
		this.data = data;
		this.action = action;
	}

	@Override
	public void run() {
		boolean ok;
		try {
			ok = decode();
		} catch (RuntimeException e) { // truncated or corrupt data
			ok = false;
		}
		// Always called once at the end. A decode that throws reports false even when frames were
		// already added and announced.
		action.parseOk(ok && frameCount > 0, -1);
	}

	GifFrameBean getFrames() {
		return firstFrame;
	}

	int getFrameCount() {
		return frameCount;
	}

	private boolean decode() {
		// 13 bytes is the 6-byte signature plus the 7-byte screen descriptor. Only "GIF" is
		// checked, not the version.
		if (data == null || data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			return false;
		}
		// Skips the three version bytes.
		pos = 6;
		width = readShort();
		height = readShort();
		int packed = read();
		pos += 2; // background colour index, pixel aspect ratio
		if ((packed & 0x80) != 0) {
			// The table size is 2 << n: n = 0 gives 2 colours and n = 7 gives 256. Each colour
			// takes 3 bytes.
			globalColors = readColors(2 << (packed & 7));
		}
		// Zero is fully transparent ARGB. A 320x50 screen gives 16000 ints.
		int[] canvas = new int[width * height]; // transparent
		int[] saved = null; // picture to restore for disposal 3
		int lastDispose = 0;
		int[] lastRect = null;
		while (pos < data.length) {
			int block = read();
			if (block == 0x21) { // extension
				int label = read();
				if (label == 0xF9) { // graphic control
					read(); // block size 4
					int flags = read();
					// Disposal method is bits 2 to 4 of the flags.
					dispose = (flags >> 2) & 7;
					// GIF delays are in hundredths of a second: 10 becomes 100 ms.
					delay = readShort() * 10;
					int index = read();
					// The transparent index counts only when flag bit 0 is set.
					transIndex = (flags & 1) != 0 ? index : -1;
				}
				// Also consumes the terminator after a graphic control block. Any other extension
				// is skipped whole.
				skipBlocks();
			} else if (block == 0x2C) { // image
				int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
				int flags = read();
				// A local table takes the place of the global one for this image only.
				int[] colors = (flags & 0x80) != 0 ? readColors(2 << (flags & 7)) : globalColors;
				if (colors == null) {
					return false;
				}
				int minCodeSize = read();
				// Always yields iw*ih indexes. Where the data runs short, the rest stay 0, which
				// draws colour 0.
				byte[] pixels = decodeLzw(readBlocks(), minCodeSize, iw * ih);
				int[] lines = lineOrder(ih, (flags & 0x40) != 0);

				// dispose of the previous image
				if (lastDispose == 2) {
					fill(canvas, lastRect, 0);
				} else if (lastDispose == 3 && saved != null) {
					System.arraycopy(saved, 0, canvas, 0, canvas.length);
				}
				if (dispose == 3) {
					// Taken after the previous disposal and before drawing, so disposal 3 brings
					// back the picture this image was drawn on.
					saved = canvas.clone();
				}
				for (int row = 0; row < ih; row++) {
					int y = iy + lines[row];
					// readShort is unsigned, so only the right and bottom edges need clipping.
					if (y >= height) {
						continue;
					}
					for (int col = 0; col < iw && ix + col < width; col++) {
						int index = pixels[row * iw + col] & 0xff;
						// A transparent pixel leaves what was underneath. Indexes past the table
						// are skipped as well.
						if (index != transIndex && index < colors.length) {
							canvas[y * width + ix + col] = colors[index];
						}
					}
				}
				// Each frame is a full copy: width*height*4 bytes, 64000 for 320x50.
				addFrame(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888), delay);
				lastDispose = dispose;
				lastRect = new int[] { ix, iy, iw, ih };
				// A graphic control extension applies only to the next image, so its values are
				// reset here.
				delay = 0;
				dispose = 0;
				transIndex = -1;
			} else { // 0x3B trailer, or data this decoder does not know
				break;
			}
		}
		return frameCount > 0;
	}

	private void addFrame(Bitmap image, int frameDelay) {
		GifFrameBean frame = new GifFrameBean(image, frameDelay);
		if (firstFrame == null) {
			firstFrame = frame;
		} else {
			lastFrame.nextFrame = frame;
		}
		lastFrame = frame;
		frameCount++;
		// n counts from 1.
		action.parseOk(true, frameCount);
	}

	/**
	 * Variable-length-code LZW as GIF uses it: codes are read least significant bit first, the
	 * code size grows up to 12 bits, and a clear code resets the table.
	 */
	private static byte[] decodeLzw(byte[] in, int minCodeSize, int count) {
		byte[] out = new byte[count];
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		// GIF codes have at most 12 bits, so the table has 4096 entries.
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		// The longest string is 4096 bytes, plus one for the first byte pushed for a code not yet
		// in the table.
		byte[] stack = new byte[4097];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		int codeSize = minCodeSize + 1;
		// The first free code follows clear and end. For minCodeSize 2: clear 4, end 5, next 6,
		// and codes start at 3 bits.
		int next = clear + 2;
		int old = -1;
		int first = 0;
		int bits = 0, datum = 0, p = 0, n = 0;
		while (n < count) {
			while (bits < codeSize) {
				if (p >= in.length) {
					// When the data ends early, the bytes decoded so far are returned.
					return out;
				}
				datum |= (in[p++] & 0xff) << bits;
				bits += 8;
			}
			int code = datum & ((1 << codeSize) - 1);
			datum >>>= codeSize;
			bits -= codeSize;
			if (code == clear) {
				codeSize = minCodeSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == end) {
				break;
			}
			// The first code after a clear is written as it is. A code at or above clear in that
			// place is ignored.
			if (old == -1) {
				if (code < clear) {
					out[n++] = (byte) code;
					old = first = code;
				}
				continue;
			}
			int current = code;
			int top = 0;
			if (code >= next) { // the string of old plus its own first byte
				stack[top++] = (byte) first;
				code = old;
			}
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			stack[top++] = (byte) first;
			// Once the table is full, no entries are added and codes stay 12 bits until a clear.
			if (next < 4096) {
				prefix[next] = (short) old;
				suffix[next] = (byte) first;
				next++;
				// The code size grows as soon as next reaches 1 << codeSize. With 3-bit codes that
				// happens when next becomes 8.
				if (next == (1 << codeSize) && codeSize < 12) {
					codeSize++;
				}
			}
			old = current;
			// Output stops at count, and the rest of a longer string is dropped.
			while (top > 0 && n < count) {
				out[n++] = stack[--top];
			}
		}
		return out;
	}

	/**
	 * The picture line of each stored row: an interlaced image stores every 8th line from 0, then
	 * every 8th from 4, every 4th from 2 and every 2nd from 1.
	 */
	private static int[] lineOrder(int rows, boolean interlaced) {
		int[] lines = new int[rows];
		if (!interlaced) {
			for (int i = 0; i < rows; i++) {
				lines[i] = i;
			}
			return lines;
		}
		int n = 0;
		int[] start = { 0, 4, 2, 1 };
		int[] step = { 8, 8, 4, 2 };
		for (int pass = 0; pass < 4; pass++) {
			for (int y = start[pass]; y < rows; y += step[pass]) {
				lines[n++] = y;
			}
		}
		return lines;
	}

	private void fill(int[] canvas, int[] rect, int color) {
		// Clipped to the screen like the drawing loop.
		for (int y = rect[1]; y < rect[1] + rect[3] && y < height; y++) {
			for (int x = rect[0]; x < rect[0] + rect[2] && x < width; x++) {
				canvas[y * width + x] = color;
			}
		}
	}

	private int[] readColors(int count) {
		int[] colors = new int[count];
		for (int i = 0; i < count; i++) {
			// Java evaluates left to right, so the bytes are red, green, blue. Alpha is always
			// opaque.
			colors[i] = 0xff000000 | (read() << 16) | (read() << 8) | read();
		}
		return colors;
	}

	/**
	 * Reads data sub-blocks up to the empty block that ends them.
	 */
	private byte[] readBlocks() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size;
		// A size of 0 ends the list. Data past the end throws, and run() treats that as corrupt.
		while ((size = read()) > 0) {
			out.write(data, pos, size);
			pos += size;
		}
		return out.toByteArray();
	}

	private void skipBlocks() {
		int size;
		while ((size = read()) > 0) {
			pos += size;
		}
	}

	private int read() {
		// Reading past the end throws ArrayIndexOutOfBoundsException, which run() reports as a
		// failed decode.
		return data[pos++] & 0xff;
	}

	private int readShort() {
		// Little-endian: bytes 0x40 0x01 give 320.
		return read() | (read() << 8);
	}
}
