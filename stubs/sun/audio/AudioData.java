// Stand-in for sun.audio.AudioData (removed from the JDK): the samples of a sound and their
// javax.sound.sampled format.
package sun.audio;

import javax.sound.sampled.AudioFormat;

public class AudioData {
	final AudioFormat format;
	final byte[] buffer;

	AudioData(AudioFormat format, byte[] buffer) {
		this.format = format;
		this.buffer = buffer;
	}
}
