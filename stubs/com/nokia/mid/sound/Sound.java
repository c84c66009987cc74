/*
 * Stand-in for the Nokia UI API's Sound, which no package registry serves. The speaker is the
 * phone's device, so nothing is heard; the sound only keeps its state, 0 playing after play and 1
 * stopped after stop, and tells its listener of each change.
 */
package com.nokia.mid.sound;

public class Sound {
	private int state = 1;
	private SoundListener listener;

	public Sound(byte[] data, int type) {
	}

	public void setSoundListener(SoundListener soundListener) {
		listener = soundListener;
	}

	public void play(int loop) {
		setState(0);
	}

	public void stop() {
		setState(1);
	}

	public int getState() {
		return state;
	}

	public void setGain(int gain) {
	}

	private void setState(int newState) {
		state = newState;
		if (listener != null) {
			listener.soundStateChanged(this, newState);
		}
	}
}
