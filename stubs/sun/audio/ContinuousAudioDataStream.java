// Stand-in for sun.audio.ContinuousAudioDataStream (removed from the JDK): AudioPlayer plays it
// in a loop until stopped.
package sun.audio;

public class ContinuousAudioDataStream extends AudioDataStream {
	public ContinuousAudioDataStream(AudioData data) {
		super(data);
	}
}
