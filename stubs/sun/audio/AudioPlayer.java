// Stand-in for sun.audio.AudioPlayer (removed from the JDK): plays AudioDataStreams on a
// javax.sound.sampled Clip; without a sound device it says so on stderr and plays nothing.
package sun.audio;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

public class AudioPlayer {
	public static final AudioPlayer player = new AudioPlayer();

	private final Map<InputStream, Clip> clips = new HashMap<InputStream, Clip>();

	public synchronized void start(InputStream in) {
		// Unlike sun.audio, a plain AudioStream is refused here with ClassCastException.
		AudioData d = ((AudioDataStream) in).data;
		try {
			Clip clip = AudioSystem.getClip();
			clip.open(d.format, d.buffer, 0, d.buffer.length);
			if (in instanceof ContinuousAudioDataStream)
				clip.loop(Clip.LOOP_CONTINUOUSLY);
			else
				clip.start();
			clips.put(in, clip);
		} catch (Exception e) {
			System.err.println("AudioPlayer: cannot play sound: " + e);
		}
	}

	public synchronized void stop(InputStream in) {
		Clip clip = clips.remove(in);
		if (clip != null) {
			clip.stop();
			clip.close();
		}
	}
}
