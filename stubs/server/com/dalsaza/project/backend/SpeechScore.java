// Stand-in for the app's server: a plain stand-in for a speech scorer. It does not recognise
// speech; it scores a recording by how long the voiced part lasts against the length the
// sentence needs, and by how loud the voiced part is.
package com.dalsaza.project.backend;

public final class SpeechScore {

	private SpeechScore() {
	}

	/** Score 0..100 of a WAV (RIFF, 16-bit PCM) or raw 16-bit mono PCM recording of sentence. */
	public static int score(byte[] audio, String sentence) {
		int offset = 0;
		int rate = 16000;
		int channels = 1;
		if (audio.length > 44 && audio[0] == 'R' && audio[1] == 'I' && audio[2] == 'F' && audio[3] == 'F') {
			channels = Math.max(1, le16(audio, 22));
			rate = Math.max(1, le32(audio, 24));
			offset = 12;
			while (offset + 8 <= audio.length) {
				boolean data = audio[offset] == 'd' && audio[offset + 1] == 'a' && audio[offset + 2] == 't' && audio[offset + 3] == 'a';
				int size = le32(audio, offset + 4);
				offset += 8;
				if (data) {
					break;
				}
				offset += size;
			}
		}
		int frame = Math.max(1, rate * channels / 50); // 20 ms
		int voicedFrames = 0;
		double voicedEnergy = 0;
		for (int start = offset; start + frame * 2 <= audio.length; start += frame * 2) {
			double sum = 0;
			for (int i = 0; i < frame; i++) {
				double v = (short) le16(audio, start + i * 2) / 32768.0;
				sum += v * v;
			}
			double rms = Math.sqrt(sum / frame);
			if (rms > 0.02) {
				voicedFrames++;
				voicedEnergy += rms;
			}
		}
		if (voicedFrames == 0) {
			return 0;
		}
		int words = sentence == null ? 1 : Math.max(1, sentence.trim().split("\\s+").length);
		double expected = Math.max(0.6, words * 0.35);
		double spoken = voicedFrames * 0.02;
		double lengthScore = Math.min(spoken, expected) / Math.max(spoken, expected);
		double loudness = Math.min(1.0, (voicedEnergy / voicedFrames) / 0.1);
		return (int) Math.round(100 * (0.7 * lengthScore + 0.3 * loudness));
	}

	private static int le16(byte[] b, int i) {
		return (b[i] & 0xff) | ((b[i + 1] & 0xff) << 8);
	}

	private static int le32(byte[] b, int i) {
		return le16(b, i) | (le16(b, i + 2) << 16);
	}
}
