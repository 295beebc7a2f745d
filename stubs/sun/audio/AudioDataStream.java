// Stand-in for sun.audio.AudioDataStream (removed from the JDK): a stream over AudioData, played
// once by AudioPlayer.
package sun.audio;

import java.io.ByteArrayInputStream;

public class AudioDataStream extends ByteArrayInputStream {
	final AudioData data;

	public AudioDataStream(AudioData data) {
		super(data.buffer);
		this.data = data;
	}
}
