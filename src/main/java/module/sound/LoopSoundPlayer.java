/*
 * Factory type 3, behaving exactly as StreamSoundPlayer with no additions.
 */
package module.sound;

final class LoopSoundPlayer extends StreamSoundPlayer {
	LoopSoundPlayer(int count) {
		super(count);
	}
}
