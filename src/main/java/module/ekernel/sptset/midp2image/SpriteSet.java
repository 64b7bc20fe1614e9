/*
 * Loads sprite sheets from a binary descriptor plus PNG data and draws single frames with optional
 * mirroring and rotation. Loaded sets live in a static table indexed by id. allocate must create
 * that table before loadCached or getInstance is used. read decodes the frame rectangles and
 * builds one or more images, and drawFrame unpacks flag bits from a frame key before drawing that
 * frame's rectangle.
 */
package module.ekernel.sptset.midp2image;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import module.utils.ResourceUtils;

public class SpriteSet {
	protected int imageCount;
	protected int width;
	protected int height;
	protected short spriteCount;
	protected short[] regionX;
	protected short[] regionY;
	protected short[] widths;
	protected short[] heights;
	protected static SpriteSet[] instances;
	/**
	 * Per-id state; setLoadState never overwrites a value of 1, while loadCached writes any value
	 * on first load.
	 */
	protected static int[] loadStates;
	public int cacheIndex;
	/**
	 * The row is chosen by the rotation bits of a frame key, the column by the mirror value 0 to 3
	 * computed in drawFrame.
	 */
	public static final int[][] transforms = { { 0, 2, 1, 3 }, { 5, 4, 7, 6 }, {
			3, 1, 2, 0 }, { 6, 7, 4, 5 } };
	private short flags;
	private Image[] images;

	public static void allocate(int count) {
		instances = new SpriteSet[count];
		loadStates = new int[count];
	}

	protected SpriteSet(DataInputStream in, int id)
			throws Exception {
		read(in, id);
	}

	public final int getWidth(int frame) {
		return widths[frame];
	}

	public final int getHeight(int frame) {
		return heights[frame];
	}

	public static final SpriteSet getInstance(int id) {
		return instances[id];
	}

	public static final void setLoadState(int id, int state) {
		if (loadStates[id] != 1) {
			loadStates[id] = state;
		}
	}

	public void drawFrame(Graphics g, int x, int y,
			int frame, int imageIndex, int anchor) {
		try {

			int mirror = 0;

			int key = frame;

			int transform;

			// bits 31/15 and 30/14 select mirroring, bits 12-13 the rotation,
			// the low 12 bits the frame index
			if (((frame >> 31 & 0x1) ^ (frame >> 15 & 0x1)) != 0) {
				mirror = 1;
			}

			if (((frame >> 30 & 0x1) ^ (frame >> 14 & 0x1)) != 0) {
				// One mirror condition alone gives 1 or 2 and both give 3; e.g. bits 31 and 30 set
				// with bits 15 and 14 clear yields 3.
				mirror = mirror > 0 ? 3 : 2;
			}

			frame &= 4095;

			int drawnWidth = widths[frame];

			int drawnHeight = heights[frame];

			// Quarter-turn cases swap the drawn size. Example: key 0x1005 draws frame 5 with width
			// and height exchanged, using a transform from row 3.
			switch (key & 0x3000) {
			case 4096:
				drawnWidth = heights[frame];
				drawnHeight = widths[frame];
				transform = transforms[3][mirror];
				break;
			case 8192:
				transform = transforms[2][mirror];
				break;
			case 12288:
				drawnWidth = heights[frame];
				drawnHeight = widths[frame];
				transform = transforms[1][mirror];
				break;
			default:
				transform = transforms[0][mirror];
			}

			// Bits 31 and 30 alone move the position left or up by the drawn size, which is
			// already swapped for quarter turns.
			if ((key & 0x80000000) != 0)
				x -= drawnWidth;
			if ((key & 0x40000000) != 0) {
				y -= drawnHeight;
			}

			// The source rectangle always uses the unrotated size, because drawRegion applies the
			// transform itself.
			g.drawRegion(images[imageIndex], regionX[frame],
					regionY[frame], widths[frame], heights[frame],
					transform, x, y, anchor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void draw(Graphics g, int x, int y,
			int frame, int imageIndex) {
		drawFrame(g, x, y, frame, imageIndex, Graphics.LEFT | Graphics.TOP);
	}

	private void read(DataInputStream in, int id)
			throws Exception {
		this.flags = in.readShort();
		this.spriteCount = in.readShort();
		this.regionX = new short[this.spriteCount];
		this.regionY = new short[this.spriteCount];
		this.widths = new short[this.spriteCount];
		this.heights = new short[this.spriteCount];
		for (int i = 0; i < this.spriteCount; i++) {
			this.regionX[i] = in.readShort();
			this.regionY[i] = in.readShort();
			// Sizes are stored as unsigned bytes in the range 0 to 255; adding 256 undoes the sign
			// extension of readByte.
			this.widths[i] = in.readByte();
			if (this.widths[i] < 0) {
				this.widths[i] += 256;
			}
			this.heights[i] = in.readByte();
			if (this.heights[i] < 0) {
				this.heights[i] += 256;
			}
		}
		this.imageCount = in.readByte();
		int patchOffset = 0;
		int patchLength = 0;
		byte[] patch = null;
		this.images = new Image[this.imageCount];
		if (this.imageCount > 1) {
			patchOffset = in.readShort();
			patchLength = in.readShort();
		}
		// Base PNG bytes come from archives grouped by tens: id 23 reads entry 3 of sptpng2.bin.
		byte[] png = ResourceUtils.readBytes("/res/" + "sptpng"
				+ (id / 10) + ".bin", id % 10);
		for (int j = 0; j < this.imageCount; j++) {

			// further images patch patchLength bytes of the base PNG data at patchOffset
			if (j > 0) {
				if (patch == null) {
					patch = new byte[patchLength];
				}

				in.readFully(patch);

				// Patches accumulate in png, so image j carries every patch from 1 to j.
				System.arraycopy(patch, 0, png, patchOffset, patchLength);
			}

			this.images[j] = Image.createImage(png, 0, png.length);
		}
		patch = null;
		png = null;

		// The set size comes from the first image; an imageCount of zero throws here, which
		// loadCached catches.
		this.width = this.images[0].getWidth();
		this.height = this.images[0].getHeight();
	}

	public static SpriteSet loadCached(String path, int id,
			int state) {
		// A cached set only has its state updated, subject to the rule for value 1.
		if (instances[id] != null) {
			setLoadState(id, state);
			return instances[id];
		}
		try {
			DataInputStream in = ResourceUtils.openStream(path, id);

			// One leading byte precedes the sprite data and is discarded.
			in.read();
			instances[id] = new SpriteSet(in, id);
			in.close();
			in = null;
			instances[id].cacheIndex = id;
			loadStates[id] = state;
		} catch (Exception e) {
			// On any failure instances[id] stays null and null is returned.
			e.printStackTrace();
		}
		return instances[id];
	}
}
