/*
 * Stand-in for the Nokia UI API's DeviceControl, which no package registry serves. The backlight
 * and the vibrator are the phone's devices, so on the emulator these calls do nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
	public static void setLights(int light, int level) {
	}

	public static void startVibra(int frequency, long duration) {
	}
}
