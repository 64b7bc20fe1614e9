package module.sound;

/**
 * Type 6 in SoundPlayer.create; behaves exactly like VolumeSoundPlayer.
 */
final class ToneSoundPlayer extends VolumeSoundPlayer {
	ToneSoundPlayer(int count) {
		super(count);
	}
}
