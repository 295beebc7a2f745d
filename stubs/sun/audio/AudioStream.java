// Stand-in for sun.audio.AudioStream (removed from the JDK): reads a sound file (.au, .wav, ...)
// through javax.sound.sampled.
package sun.audio;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioStream extends FilterInputStream {
	private final AudioInputStream ais;

	public AudioStream(InputStream in) throws IOException {
		super(in);
		try {
			ais = AudioSystem.getAudioInputStream(new BufferedInputStream(in));
		} catch (UnsupportedAudioFileException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/** All the samples of the stream, with their format. */
	public AudioData getData() throws IOException {
		return new AudioData(ais.getFormat(), ais.readAllBytes());
	}
}
