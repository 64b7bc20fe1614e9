/*
 * Preloaded player, factory type 7, that rewinds each sound to its start before playing; stop
 * keeps players realized, as in PreloadSoundPlayer.
 */
package module.sound;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class RewindSoundPlayer extends PreloadSoundPlayer {
	RewindSoundPlayer(int count) {
		super(count);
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
			// Prefetching first lets setMediaTime seek; if seeking fails the error is ignored and
			// playback continues from the current position.
			this.players[index].prefetch();
			try {
				this.players[index].setMediaTime(0L);
			} catch (Exception e) {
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
				// Busy-waits until the player leaves STARTED before clearing currentIndex.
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
