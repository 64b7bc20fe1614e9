/*
 * Factory type 4, behaving exactly as VolumeSoundPlayer with no additions.
 */
package module.sound;

final class LevelSoundPlayer extends VolumeSoundPlayer {
	LevelSoundPlayer(int count) {
		super(count);
	}
}
