package module.sound;

import javax.microedition.media.Controllable;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;

class VolumeSoundPlayer extends PreloadSoundPlayer {
	VolumeSoundPlayer(int paramInt) {
		super(paramInt);
	}

	public void play(int paramInt1, int paramInt2) {
		try {
			if (this.volume <= 0) {
				return;
			}
			if (this.currentIndex >= 0) {
				stop2();
			}

			VolumeControl localVolumeControl = (VolumeControl) ((Controllable) this.players[paramInt1])
					.getControl("VolumeControl");
			if (localVolumeControl != null) {
				localVolumeControl.setLevel(this.volume);
			}
			this.players[paramInt1].prefetch();
			this.players[paramInt1].setLoopCount(paramInt2);
			this.players[paramInt1].start();
			this.currentIndex = paramInt1;
		} catch (MediaException localMediaException) {
			localMediaException.printStackTrace();
		}
	}

	public void stop2() {
		try {
			if (isPlaying()) {
				this.players[this.currentIndex].stop();
				while (this.players[this.currentIndex].getState() == 400) {
					System.out.println("wait..");
				}
			}

			if ((this.currentIndex >= 0) && (this.players[this.currentIndex] != null)) {
				this.players[this.currentIndex].deallocate();
			}
			this.currentIndex = -1;
		} catch (MediaException localMediaException) {
			localMediaException.printStackTrace();
		}
	}
}
