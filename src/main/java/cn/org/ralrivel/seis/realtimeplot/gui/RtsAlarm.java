/*
 * Plays an alarm sound from a URL on whatever thread runs it and shows a modal dialog with the
 * event and alarm time. Mu-law or A-law audio is first decoded to signed PCM, then loaded into a
 * Clip that plays once or loops. Closing the dialog stops and closes the clip, and any failure is
 * only logged.
 */
package cn.org.ralrivel.seis.realtimeplot.gui;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class RtsAlarm implements Runnable, LineListener {

	static Logger logger = Logger.getLogger(RtsAlarm.class);

	Clip clip = null;

	URL completeURL;

	boolean looping = false;

	long alarmTime;

	String event_id = "";

	public RtsAlarm(URL baseURL, boolean looping) {
		completeURL = baseURL;
		this.looping = looping;
	}

	public RtsAlarm(URL baseURL) {
		this(baseURL, false);
	}

	public void run() {

		// Taken when run starts, so the dialog shows when the alarm fired, not when it was
		// dismissed.
		alarmTime = System.currentTimeMillis();
		try {
			AudioInputStream ais = AudioSystem.getAudioInputStream(completeURL);
			// extract format of audio stream and collect necessary information
			// for buffering
			AudioFormat format = ais.getFormat();
			if (format.getEncoding() == AudioFormat.Encoding.ULAW
					|| format.getEncoding() == AudioFormat.Encoding.ALAW) {
				// Each 8-bit companded sample becomes a 16-bit big-endian sample, so sample and
				// frame sizes double; for example, 1-byte mono frames become 2-byte frames.
				AudioFormat tmp = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
						format.getSampleRate(), format.getSampleSizeInBits() * 2,
						format.getChannels(),
						format.getFrameSize() * 2, format.getFrameRate(), true);
				ais = AudioSystem.getAudioInputStream(tmp, ais);
				format = tmp;
			}
			// The buffer holds the whole stream, frame count times frame size in bytes.
			DataLine.Info info = new DataLine.Info(Clip.class, format,
					(int)(ais.getFrameLength() * format.getFrameSize()));

			clip = (Clip) AudioSystem.getLine(info);

			Thread.sleep(1000);
			clip.open(ais);
			clip.addLineListener(this);
			if (looping)
				clip.loop(Clip.LOOP_CONTINUOUSLY);
			else
				clip.start();

			// Blocks this thread until the user dismisses the dialog, so the sound keeps playing
			// until then.
			JOptionPane.showMessageDialog(null, event_id + " alarm at "
					+ new Date(this.alarmTime), "Event Alarm",
					JOptionPane.ERROR_MESSAGE);

			clip.stop();
			clip.close();

		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
		}
	}

	public void update(LineEvent event) {
		if (event.getType() != LineEvent.Type.STOP)
			return;
	}

	/**
	 * A malformed URL is logged and leaves the URL null.
	 */
	public static void main(String[] args) {
		URL codeBase = null;
		try {
			codeBase = new URL(
					"file:/usr/home/user/projects/RTS/audio/spacemusic.au");
		} catch (MalformedURLException e) {
			logger.warn(e.getMessage());
		}
		new RtsAlarm(codeBase, true);
	}

}
