package module.sound;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

class StreamSoundPlayer extends SoundPlayer {
	StreamSoundPlayer(int paramInt) {
		this.count = paramInt;
		this.currentIndex = -1;
		this.players = new Player[paramInt];
	}

	protected boolean prepare(String[] paramArrayOfString) {
		this.names = paramArrayOfString;
		this.packed = false;
		return true;
	}

	public void play(int paramInt1, int paramInt2) {
		if (this.volume <= 0) {
			return;
		}
		if (this.currentIndex >= 0) {
			stop2();
		}
		try {
			InputStream localInputStream = openStream(paramInt1);

			if (this.packed)
				this.players[paramInt1] = Manager.createPlayer(localInputStream,
						"audio/midi");
			else {
				this.players[paramInt1] = Manager
						.createPlayer(
								localInputStream,
								this.names[paramInt1].indexOf(".mid") < 0 ? this.names[paramInt1]
										.indexOf(".wav") < 0 ? this.names[paramInt1]
										.indexOf(".amr") < 0 ? this.names[paramInt1]
										.indexOf(".mp3") < 0 ? "audio/unknow"
										: "audio/mpeg"
										: "audio/amr"
										: "audio/x-wav"
										: "audio/midi");
			}
			this.currentIndex = paramInt1;

			this.players[paramInt1].realize();
			this.players[paramInt1].prefetch();

			VolumeControl localVolumeControl = (VolumeControl) ((Controllable) this.players[paramInt1])
					.getControl("VolumeControl");
			if (localVolumeControl != null) {
				localVolumeControl.setLevel(this.volume);
			}
			this.players[paramInt1].setLoopCount(paramInt2);
			this.players[paramInt1].start();
		} catch (Exception localException) {
			localException.printStackTrace();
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
				this.players[this.currentIndex].close();
				this.players[this.currentIndex] = null;
			}
			this.currentIndex = -1;
		} catch (MediaException localMediaException) {
			localMediaException.printStackTrace();
		}
	}
}
