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
	protected static int[] loadStates;
	public int cacheIndex;
	public static final int[][] transforms = { { 0, 2, 1, 3 }, { 5, 4, 7, 6 }, {
			3, 1, 2, 0 }, { 6, 7, 4, 5 } };
	private short flags;
	private Image[] images;

	public static void allocate(int paramInt) {
		instances = new SpriteSet[paramInt];
		loadStates = new int[paramInt];
	}

	protected SpriteSet(DataInputStream paramDataInputStream, int paramInt)
			throws Exception {
		read(paramDataInputStream, paramInt);
	}

	public final int getWidth2(int paramInt) {
		return widths[paramInt];
	}

	public final int getHeight2(int paramInt) {
		return heights[paramInt];
	}

	public static final SpriteSet getInstance(int paramInt) {
		return instances[paramInt];
	}

	public static final void setLoadState(int paramInt1, int paramInt2) {
		if (loadStates[paramInt1] != 1) {
			loadStates[paramInt1] = paramInt2;
		}
	}

	public void drawFrame(Graphics paramGraphics, int paramInt1, int paramInt2,
			int paramInt3, int paramInt4, int paramInt5) {
		try {

			int tileIndex = 0;

			int key = paramInt3;

			int lastNibble;

			// bits 31/15 and 30/14 select mirroring, bits 12-13 the rotation,
			// the low 12 bits the frame index
			if (((paramInt3 >> 31 & 0x1) ^ (paramInt3 >> 15 & 0x1)) != 0) {
				tileIndex = 1;
			}

			if (((paramInt3 >> 30 & 0x1) ^ (paramInt3 >> 14 & 0x1)) != 0) {
				tileIndex = tileIndex > 0 ? 3 : 2;
			}

			paramInt3 &= 4095;

			int tempWidth = widths[paramInt3];

			int tempHeight = heights[paramInt3];

			switch (key & 0x3000) {
			case 4096:
				tempWidth = heights[paramInt3];
				tempHeight = widths[paramInt3];
				lastNibble = transforms[3][tileIndex];
				break;
			case 8192:
				lastNibble = transforms[2][tileIndex];
				break;
			case 12288:
				tempWidth = heights[paramInt3];
				tempHeight = widths[paramInt3];
				lastNibble = transforms[1][tileIndex];
				break;
			default:
				lastNibble = transforms[0][tileIndex];
			}

			if ((key & 0x80000000) != 0)
				paramInt1 -= tempWidth;
			if ((key & 0x40000000) != 0) {
				paramInt2 -= tempHeight;
			}

			paramGraphics.drawRegion(images[paramInt4], regionX[paramInt3],
					regionY[paramInt3], widths[paramInt3], heights[paramInt3],
					lastNibble, paramInt1, paramInt2, paramInt5);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	public void draw(Graphics paramGraphics, int paramInt1, int paramInt2,
			int paramInt3, int paramInt4) {
		drawFrame(paramGraphics, paramInt1, paramInt2, paramInt3, paramInt4, 4 | 16);
	}

	private void read(DataInputStream paramDataInputStream, int paramInt)
			throws Exception {
		this.flags = paramDataInputStream.readShort();
		this.spriteCount = paramDataInputStream.readShort();
		this.regionX = new short[this.spriteCount];
		this.regionY = new short[this.spriteCount];
		this.widths = new short[this.spriteCount];
		this.heights = new short[this.spriteCount];
		for (int i = 0; i < this.spriteCount; i++) {
			this.regionX[i] = paramDataInputStream.readShort();
			this.regionY[i] = paramDataInputStream.readShort();
			this.widths[i] = paramDataInputStream.readByte();
			if (this.widths[i] < 0) {
				short[] arrayOfShort1;
				int j = i;
				(arrayOfShort1 = this.widths)[j] = (short) (arrayOfShort1[j] + 256);
			}
			this.heights[i] = paramDataInputStream.readByte();
			if (this.heights[i] < 0) {
				short[] arrayOfShort2;
				int k = i;
				(arrayOfShort2 = this.heights)[k] = (short) (arrayOfShort2[k] + 256);
			}
		}
		this.imageCount = paramDataInputStream.readByte();
		int m = 0;
		int n = 0;
		byte[] localObject = null;
		this.images = new Image[this.imageCount];
		if (this.imageCount > 1) {
			m = paramDataInputStream.readShort();
			n = paramDataInputStream.readShort();
		}
		byte[] arrayOfByte = ResourceUtils.readBytes("/res/" + "sptpng"
				+ (paramInt / 10) + ".bin", paramInt % 10);
		for (int j = 0; j < this.imageCount; j++) {

			// further images patch n bytes of the base PNG data at offset m
			if (j > 0) {
				if (localObject == null) {
					localObject = new byte[n];
				}

				paramDataInputStream.readFully(localObject);

				System.arraycopy(localObject, 0, arrayOfByte, m, n);
			}

			this.images[j] = Image.createImage(arrayOfByte, 0, arrayOfByte.length);
		}
		localObject = null;
		arrayOfByte = null;

		this.width = this.images[0].getWidth();
		this.height = this.images[0].getHeight();
	}

	public static SpriteSet loadCached(String paramString, int paramInt1,
			int paramInt2) {
		if (instances[paramInt1] != null) {
			setLoadState(paramInt1, paramInt2);
			return instances[paramInt1];
		}
		try {
			DataInputStream localObject = ResourceUtils.openStream(paramString, paramInt1);

			localObject.read();
			instances[paramInt1] = new SpriteSet(localObject, paramInt1);
			localObject.close();
			localObject = null;
			instances[paramInt1].cacheIndex = paramInt1;
			loadStates[paramInt1] = paramInt2;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return instances[paramInt1];
	}
}
