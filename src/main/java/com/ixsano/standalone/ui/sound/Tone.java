package com.ixsano.standalone.ui.sound;

/**
 * Sine tone as PCM samples for AudioFormat(8000 Hz, 8 bits, mono, signed).
 */
class Tone {

	static final float SAMPLE_RATE = 8000f;

	private final byte[] buffer;

	Tone(int frequency, int durationMs) {
		// Sample count is 8000 per second, so 250 ms gives 8000 * 250 / 1000 = 2000 bytes.
		buffer = new byte[(int) (SAMPLE_RATE * durationMs / 1000)];
		for (int i = 0; i < buffer.length; i++) {
			// The amplitude of 100 keeps every sample within the signed byte range of -128 to 127.
			buffer[i] = (byte) (Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE) * 100);
		}
	}

	byte[] getBuffer() {
		return buffer;
	}
}
