/*
 * Base for the sound players: create maps a numeric type to a subclass and calls prepare, after
 * which play and stop drive one current sound at a time. Subclasses share the players array,
 * currentIndex (which is -1 when idle) and volume. They fetch data through openStream, which reads
 * either a named resource or one entry of a packed file.
 */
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

	/**
	 * Passed to VolumeControl.setLevel on its 0 to 100 scale; a value of 0 or less makes play
	 * return at once in each subclass.
	 */
	protected int volume = 60;

	protected int currentIndex;

	protected Player[] players;

	public static final SoundPlayer create(int type,
			String[] names) {
		SoundPlayer player = null;
		// type must be 0 to 7; any other value leaves player null before prepare is called.
		switch (type) {


		case 0:
			player = new PreloadSoundPlayer(names.length);

			break;
		case 5:
			player = new ClipSoundPlayer(names.length);

			break;
		case 4:
			player = new LevelSoundPlayer(names.length);

			break;
		case 3:
			player = new LoopSoundPlayer(names.length);

			break;
		case 1:
			player = new StreamSoundPlayer(names.length);

			break;
		case 6:
			player = new ToneSoundPlayer(names.length);

			break;
		case 7:
			player = new RewindSoundPlayer(names.length);

			break;
		case 2:
			player = new VolumeSoundPlayer(names.length);
		}

		player.prepare(names);

		return player;
	}

	/**
	 * Reads little-endian and sign-extends only the top byte, so length 2 with bytes 0x00, 0xFF
	 * gives -256, while length 4 gives the plain 32-bit value.
	 */
	protected final int readInt(byte[] data, int offset,
			int length) {
		int value = 0;
		for (int j = length - 1; j >= 0; j--) {
			value <<= 8;
			if (j == length - 1)
				value |= data[(j + offset)];
			else
				value |= data[(j + offset)] & 0xFF;
		}
		return value;
	}

	protected final InputStream openStream(int index) {
		InputStream in = null;
		try {
			if (this.packed) {
				// packed file: entry count, then one start offset per entry, then the data
				DataInputStream packedIn = new DataInputStream(getClass()
						.getResourceAsStream(this.resourcePath));

				byte[] bytes = new byte[4];

				int start = 0;
				int length = 0;

				packedIn.readFully(bytes);

				int entryCount = readInt(bytes, 0, 4);

				// The entry at index gives the start offset, and the next entry's offset minus it
				// gives the length, both counted from the end of the table.
				for (int entry = 0; entry < entryCount; entry++) {
					packedIn.readFully(bytes);
					if (entry == index) {
						start = readInt(bytes, 0, 4);
					} else if (entry == index + 1) {
						length = readInt(bytes, 0, 4) - start;
					}
				}

				packedIn.skipBytes(start);

				bytes = new byte[length];

				packedIn.readFully(bytes);

				packedIn.close();

				in = new ByteArrayInputStream(bytes);

				packedIn = null;
				bytes = null;
			} else {
				in = getClass().getResourceAsStream(this.names[index]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return in;
	}

	protected abstract boolean prepare(String[] names);

	public final boolean isPlaying() {
		return (this.currentIndex >= 0)
				&& (this.players[this.currentIndex] != null)
				&& (this.players[this.currentIndex].getState() == Player.STARTED);
	}

	public abstract void play(int index, int loopCount);

	public abstract void stop();
}
