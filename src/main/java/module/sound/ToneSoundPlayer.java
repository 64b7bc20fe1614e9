package module.sound;

final class ToneSoundPlayer extends VolumeSoundPlayer {
	ToneSoundPlayer(int paramInt) {
		super(paramInt);
	}
}
