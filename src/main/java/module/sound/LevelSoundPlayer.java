package module.sound;

final class LevelSoundPlayer extends VolumeSoundPlayer {
	LevelSoundPlayer(int paramInt) {
		super(paramInt);
	}
}
