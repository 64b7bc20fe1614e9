/*
 * Factory type 5, behaving exactly as VolumeSoundPlayer with no additions.
 */
package module.sound;

final class ClipSoundPlayer extends VolumeSoundPlayer {
	ClipSoundPlayer(int count) {
		super(count);
	}
}
