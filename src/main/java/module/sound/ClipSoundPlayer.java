package module.sound;

final class ClipSoundPlayer extends VolumeSoundPlayer {
	ClipSoundPlayer(int paramInt) {
		super(paramInt);
	}
}
