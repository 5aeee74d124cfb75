package com.obrelia.common.util.bean;

/**
 * Voice settings for one spoken text. A volume below 1 keeps the current media volume; the stop
 * flags are 1 for on and 0 for off.
 */
public class TTSDetailsBean {

	private final float voicePitch;
	private final float voiceSpeed;
	private final int volume;
	private final int isStopOnProximityNear;
	/** No caller sets shake-to-stop, so it stays off. */
	private final int isStopOnDeviceShaked = 0;

	public TTSDetailsBean(float voicePitch, float voiceSpeed, int volume, int isStopOnProximityNear) {
		this.voicePitch = voicePitch;
		this.voiceSpeed = voiceSpeed;
		this.volume = volume;
		this.isStopOnProximityNear = isStopOnProximityNear;
	}

	public float getVoicePitch() {
		return voicePitch;
	}

	public float getVoiceSpeed() {
		return voiceSpeed;
	}

	public int getVolume() {
		return volume;
	}

	public int getIsStopOnProximityNear() {
		return isStopOnProximityNear;
	}

	public int getIsStopOnDeviceShaked() {
		return isStopOnDeviceShaked;
	}
}
