package module.sound;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Player;

public abstract class SoundPlayer {
	protected boolean packed;

	protected int count;

	protected String resourcePath;

	protected String[] names;

	protected int volume = 60;

	protected int currentIndex;

	protected Player[] players;

	public static final SoundPlayer create(int paramInt,
			String[] paramArrayOfString) {
		SoundPlayer localSoundPlayer = null;
		switch (paramInt) {


		case 0:
			localSoundPlayer = new PreloadSoundPlayer(paramArrayOfString.length);

			break;
		case 5:
			localSoundPlayer = new ClipSoundPlayer(paramArrayOfString.length);

			break;
		case 4:
			localSoundPlayer = new LevelSoundPlayer(paramArrayOfString.length);

			break;
		case 3:
			localSoundPlayer = new LoopSoundPlayer(paramArrayOfString.length);

			break;
		case 1:
			localSoundPlayer = new StreamSoundPlayer(paramArrayOfString.length);

			break;
		case 6:
			localSoundPlayer = new ToneSoundPlayer(paramArrayOfString.length);

			break;
		case 7:
			localSoundPlayer = new RewindSoundPlayer(paramArrayOfString.length);

			break;
		case 2:
			localSoundPlayer = new VolumeSoundPlayer(paramArrayOfString.length);
		}

		localSoundPlayer.prepare(paramArrayOfString);

		return localSoundPlayer;
	}

	protected final int readInt(byte[] paramArrayOfByte, int paramInt1,
			int paramInt2) {
		int i = 0;
		for (int j = paramInt2 - 1; j >= 0; j--) {
			i <<= 8;
			if (j == paramInt2 - 1)
				i |= paramArrayOfByte[(j + paramInt1)];
			else
				i |= paramArrayOfByte[(j + paramInt1)] & 0xFF;
		}
		return i;
	}

	protected final InputStream openStream(int paramInt) {
		InputStream localInputStream = null;
		try {
			if (this.packed) {
				// packed file: entry count, then one start offset per entry, then the data
				DataInputStream localInputStream2 = new DataInputStream(getClass()
						.getResourceAsStream(this.resourcePath));

				byte[] arrayOfByte1 = new byte[4];

				int i = 0;
				int j = 0;

				localInputStream2.readFully(arrayOfByte1);

				int k = readInt(arrayOfByte1, 0, 4);

				for (int m = 0; m < k; m++) {
					localInputStream2.readFully(arrayOfByte1);
					if (m == paramInt) {
						i = readInt(arrayOfByte1, 0, 4);
					} else if (m == paramInt + 1) {
						j = readInt(arrayOfByte1, 0, 4) - i;
					}
				}

				localInputStream2.skipBytes(i);

				arrayOfByte1 = new byte[j];

				localInputStream2.readFully(arrayOfByte1);

				localInputStream2.close();

				localInputStream = new ByteArrayInputStream(arrayOfByte1);

				localInputStream2 = null;
				arrayOfByte1 = null;
			} else {
				StringBuffer localStringBuffer = new StringBuffer(this.names[paramInt]);

				localInputStream = getClass().getResourceAsStream(
						localStringBuffer.toString());
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return localInputStream;
	}

	protected abstract boolean prepare(String[] paramArrayOfString);

	public final boolean isPlaying() {
		return (this.currentIndex >= 0)
				&& (this.players[this.currentIndex] != null)
				&& (this.players[this.currentIndex].getState() == 400);
	}

	public abstract void play(int paramInt1, int paramInt2);

	public abstract void stop2();
}
