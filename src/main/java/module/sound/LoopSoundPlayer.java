package module.sound;

final class LoopSoundPlayer extends StreamSoundPlayer {
	LoopSoundPlayer(int paramInt) {
		super(paramInt);
	}
}
