/*
 * Creates and realizes one player per sound name up front, then reuses them for each play. It is
 * factory type 0 and the base of the rewinding and deallocating variants. play stops the current
 * sound before starting the requested player, and stop only halts it, leaving it realized for the
 * next play.
 */
package module.sound;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class PreloadSoundPlayer extends SoundPlayer {
	PreloadSoundPlayer(int count) {
		this.count = count;
		this.currentIndex = -1;
		this.players = new Player[count];
	}

	protected boolean prepare(String[] names) {
		this.packed = false;
		this.names = names;
		try {
			for (int i = 0; i < this.count; i++) {
				InputStream in = openStream(i);
				// The content type follows the first extension found in the order .mid, .wav,
				// .amr, .mp3; e.g. bgm.amr gives audio/amr, and other names get a fallback string.
				this.players[i] = Manager
						.createPlayer(
								in,
								this.names[i].indexOf(".mid") < 0 ? this.names[i]
										.indexOf(".wav") < 0 ? this.names[i]
										.indexOf(".amr") < 0 ? this.names[i]
										.indexOf(".mp3") < 0 ? "audio/unknow"
										: "audio/mpeg"
										: "audio/amr"
										: "audio/x-wav"
										: "audio/midi");
				this.players[i].realize();
			}
			return true;
		} catch (Exception e) {
			// A failure ends the loop, so later players stay null and false is returned.
			e.printStackTrace();
		}
		return false;
	}

	public void play(int index, int loopCount) {
		try {
			if (this.volume <= 0) {
				return;
			}
			if (this.currentIndex >= 0) {
				stop();
			}
			VolumeControl volumeControl = (VolumeControl) this.players[index]
					.getControl("VolumeControl");
			if (volumeControl != null) {
				volumeControl.setLevel(this.volume);
			}
			this.players[index].setLoopCount(loopCount);
			this.players[index].start();
			this.currentIndex = index;
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		try {
			if (isPlaying()) {
				// Stopping keeps the media position, so a later start resumes rather than
				// restarting.
				this.players[this.currentIndex].stop();
				while (this.players[this.currentIndex].getState() == Player.STARTED) {
					System.out.println("wait..");
				}
			}

			this.currentIndex = -1;
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}
}
