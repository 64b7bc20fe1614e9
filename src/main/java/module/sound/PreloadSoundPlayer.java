package module.sound;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class PreloadSoundPlayer extends SoundPlayer {
	PreloadSoundPlayer(int paramInt) {
		this.count = paramInt;
		this.currentIndex = -1;
		this.players = new Player[paramInt];
	}

	protected boolean prepare(String[] paramArrayOfString) {
		this.packed = false;
		this.names = paramArrayOfString;
		try {
			for (int i = 0; i < this.count; i++) {
				InputStream localInputStream = openStream(i);
				this.players[i] = Manager
						.createPlayer(
								localInputStream,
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
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return false;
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

			this.currentIndex = -1;
		} catch (MediaException localMediaException) {
			localMediaException.printStackTrace();
		}
	}
}
