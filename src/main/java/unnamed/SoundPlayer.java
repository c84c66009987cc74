/*
 * Wraps one Sound built from bytes read off a stream, with a volume shared by all players. A
 * listener tracks the sound currently in progress, so starting another one stops it first. Every
 * play path goes through prepare, which makes playback a no-op when loading failed or volume is
 * zero or below.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

import java.io.DataInputStream;

public class SoundPlayer implements SoundListener {
	private static Sound playingSound;
	public static int volume = 255;
	private Sound sound;

	public SoundPlayer(DataInputStream input, int dataLength, int soundType) {
		try {
			byte[] soundData = new byte[dataLength];
			input.readFully(soundData);

			sound = new Sound(soundData, soundType);
			sound.setSoundListener(this);
		} catch (Exception e) {
			sound = null;
		}
	}

	public static void stopPlayingSound() {
		if (playingSound == null) {
			return;
		}

		if (playingSound.getState() == 0) {
			try {
				playingSound.stop();
			} catch (Exception e) {
				playingSound = null;
			}
		}
	}

	/**
	 * Prepares the sound for playback by checking volume and stopping any current sound.
	 */
	private boolean prepare() {
		if (sound == null) {
			return false;
		}

		// The clamp writes back to the shared volume, so 300 becomes 255 for every player.
		if (volume > 255) {
			volume = 255;
		}

		if (volume <= 0) {
			return false;
		}

		stopPlayingSound();
		sound.setGain(volume);
		return true;
	}

	public void play() {
		if (!prepare()) {
			return;
		}

		try {
			sound.play(0) ;
		} catch (Exception e) {
		}
	}

	public void soundStateChanged(Sound src, int newState) {
		switch (newState) {
		default:
			break;
		case 0:
			playingSound = src;
			break;
		case 1:
			playingSound = null;
		}
	}

	public void playOnce() {
		if (!prepare()) {
			return;
		}

		try {
			sound.play(1);
		} catch (Exception e) {
		}
	}

}
