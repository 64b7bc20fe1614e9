/*
 * Opens a fresh stream and creates a new player on every play, then tears it down completely on
 * stop, so at most one player exists at a time. It is factory type 1 and the base of
 * LoopSoundPlayer, and prepare only records the names.
 */
package module.sound;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class StreamSoundPlayer extends SoundPlayer {
	StreamSoundPlayer(int count) {
		this.count = count;
		this.currentIndex = -1;
		this.players = new Player[count];
	}

	protected boolean prepare(String[] names) {
		this.names = names;
		this.packed = false;
		return true;
	}

	public void play(int index, int loopCount) {
		if (this.volume <= 0) {
			return;
		}
		if (this.currentIndex >= 0) {
			stop();
		}
		try {
			InputStream in = openStream(index);

			// Packed data is always treated as MIDI; named resources pick their type by extension,
			// as in PreloadSoundPlayer.
			if (this.packed)
				this.players[index] = Manager.createPlayer(in,
						"audio/midi");
			else {
				this.players[index] = Manager
						.createPlayer(
								in,
								this.names[index].indexOf(".mid") < 0 ? this.names[index]
										.indexOf(".wav") < 0 ? this.names[index]
										.indexOf(".amr") < 0 ? this.names[index]
										.indexOf(".mp3") < 0 ? "audio/unknow"
										: "audio/mpeg"
										: "audio/amr"
										: "audio/x-wav"
										: "audio/midi");
			}
			// Set before realize so that a failure in the steps below still lets the next stop
			// close the new player.
			this.currentIndex = index;

			this.players[index].realize();
			this.players[index].prefetch();

			VolumeControl volumeControl = (VolumeControl) this.players[index]
					.getControl("VolumeControl");
			if (volumeControl != null) {
				volumeControl.setLevel(this.volume);
			}
			this.players[index].setLoopCount(loopCount);
			this.players[index].start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		try {
			if (isPlaying()) {
				this.players[this.currentIndex].stop();
				while (this.players[this.currentIndex].getState() == Player.STARTED) {
					System.out.println("wait..");
				}
			}

			// Deallocating, closing and nulling the slot frees the player for good; the next play
			// builds a new one.
			if ((this.currentIndex >= 0) && (this.players[this.currentIndex] != null)) {
				this.players[this.currentIndex].deallocate();
				this.players[this.currentIndex].close();
				this.players[this.currentIndex] = null;
			}
			this.currentIndex = -1;
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}
}
