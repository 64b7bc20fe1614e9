/*
 * Preloaded player, factory type 2, that prefetches on each play and deallocates on stop. This
 * releases resources between plays while keeping each player realized for reuse. It is the base of
 * the clip, level and tone types.
 */
package module.sound;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class VolumeSoundPlayer extends PreloadSoundPlayer {
	VolumeSoundPlayer(int count) {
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
			// Prefetches again because stop's deallocate drops the player back to realized.
			this.players[index].prefetch();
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
				this.players[this.currentIndex].stop();
				// Waits in a busy loop until the stop takes effect before deallocating.
				while (this.players[this.currentIndex].getState() == Player.STARTED) {
					System.out.println("wait..");
				}
			}

			if ((this.currentIndex >= 0) && (this.players[this.currentIndex] != null)) {
				this.players[this.currentIndex].deallocate();
			}
			this.currentIndex = -1;
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}
}
