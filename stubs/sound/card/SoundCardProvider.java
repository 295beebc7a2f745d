// Stands in for a sound card on machines that have none (servers, CI, Xvfb): a javax.sound.sampled mixer whose
// clips take the audio data and play it out in real time without an output device (frame position, loops and
// START/STOP events as a card's clip gives them). Java Sound lists the JDK's own devices first, so a real card wins.
package sound.card;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SoundCardProvider extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("Stand-in sound card", "seis", "plays without an output device", "1") { };
    static final Line.Info CLIP_INFO = new Line.Info(Clip.class);

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { INFO };
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != null && info != INFO)
            throw new IllegalArgumentException("unknown mixer " + info);
        return new CardMixer();
    }

    abstract static class BaseLine implements Line {
        final List<LineListener> listeners = new ArrayList<LineListener>();
        boolean open;
        public boolean isOpen() { return open; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException("no control " + control); }
        public synchronized void addLineListener(LineListener l) { listeners.add(l); }
        public synchronized void removeLineListener(LineListener l) { listeners.remove(l); }
        void fire(LineEvent.Type type, long pos) {
            List<LineListener> ls;
            synchronized (this) { ls = new ArrayList<LineListener>(listeners); }
            for (LineListener l : ls)
                l.update(new LineEvent(this, type, pos));
        }
    }

    static class CardMixer extends BaseLine implements Mixer {
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public void open() { open = true; }
        public void close() { open = false; }
        public Mixer.Info getMixerInfo() { return INFO; }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[] { CLIP_INFO }; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
        public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0]; }
        public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
        public boolean isLineSupported(Line.Info info) { return info.getLineClass() == Clip.class; }
        public Line getLine(Line.Info info) throws LineUnavailableException {
            if (!isLineSupported(info))
                throw new IllegalArgumentException("no line " + info);
            return new CardClip();
        }
        public int getMaxLines(Line.Info info) { return AudioSystem.NOT_SPECIFIED; }
        /**
         * Always empty here, even while clips are open, whereas a Java Sound mixer lists the
         * source lines currently open on it.
         */
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("no synchronization"); }
        public void unsynchronize(Line[] lines) { }
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
    }

    /** Plays the frames at the format's frame rate; position, loop points and events as a card's clip. */
    static class CardClip extends BaseLine implements Clip, Runnable {
        AudioFormat format;
        byte[] data = new byte[0];
        int frames, position, loopStart, loopEnd = -1, loopsLeft;
        Thread player;

        public Line.Info getLineInfo() { return CLIP_INFO; }
        public void open() throws LineUnavailableException { throw new IllegalStateException("a clip opens with its data"); }
        public void open(AudioFormat format, byte[] data, int offset, int bufferSize) {
            this.format = format;
            this.data = java.util.Arrays.copyOfRange(data, offset, offset + bufferSize);
            // A bufferSize that is not a whole number of frames is accepted here and its partial
            // last frame is left out of frames, while Java Sound's Clip throws
            // IllegalArgumentException.
            frames = bufferSize / format.getFrameSize();
            position = 0;
            open = true;
            fire(LineEvent.Type.OPEN, 0);
        }
        public void open(AudioInputStream stream) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = stream.read(buf)) > 0; )
                out.write(buf, 0, n);
            open(stream.getFormat(), out.toByteArray(), 0, out.size());
        }
        public void close() {
            stop();
            if (open) {
                open = false;
                fire(LineEvent.Type.CLOSE, position);
            }
        }
        public synchronized void start() {
            if (!open || player != null)
                return;
            player = new Thread(this, "stand-in sound card");
            player.setDaemon(true);
            player.start();
        }
        public void stop() {
            Thread t;
            synchronized (this) { t = player; player = null; loopsLeft = 0; }
            if (t != null) {
                t.interrupt();
                try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            }
        }
        public void loop(int count) {
            synchronized (this) { loopsLeft = count; }
            start();
        }
        public void run() {
            fire(LineEvent.Type.START, position);
            float rate = format.getFrameRate() > 0 ? format.getFrameRate() : 8000;
            long t0 = System.nanoTime(), played = 0;
            try {
                while (true) {
                    Thread.sleep(10);
                    long due = (long) ((System.nanoTime() - t0) * 1e-9 * rate);
                    synchronized (this) {
                        for (; played < due; played++) {
                            int end = loopEnd < 0 ? frames : loopEnd;
                            if (position >= end) {
                                // With loopEnd set before the clip's end, playback stops at
                                // loopEnd here once the loops run out; Java Sound's Clip goes on
                                // to the end of the clip after its last loop.
                                if (loopsLeft == 0 || end <= loopStart)
                                    break;
                                if (loopsLeft != LOOP_CONTINUOUSLY)
                                    loopsLeft--;
                                position = loopStart;
                            }
                            position++;
                        }
                        if (player != Thread.currentThread() || played < due)
                            break;
                    }
                }
            } catch (InterruptedException e) {
                // stopped
            }
            synchronized (this) {
                if (player == Thread.currentThread())
                    player = null;
            }
            fire(LineEvent.Type.STOP, position);
        }
        public void drain() {
            Thread t;
            synchronized (this) { t = player; }
            if (t != null && loopsLeft != LOOP_CONTINUOUSLY)
                try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        public void flush() { }
        public synchronized boolean isRunning() { return player != null; }
        public boolean isActive() { return isRunning(); }
        public AudioFormat getFormat() { return format; }
        public int getBufferSize() { return data.length; }
        public int available() { return 0; }
        public synchronized int getFramePosition() { return position; }
        public long getLongFramePosition() { return getFramePosition(); }
        public long getMicrosecondPosition() { return (long) (getFramePosition() * 1e6 / format.getFrameRate()); }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        public int getFrameLength() { return frames; }
        public long getMicrosecondLength() { return (long) (frames * 1e6 / format.getFrameRate()); }
        public synchronized void setFramePosition(int frames) { position = frames; }
        public void setMicrosecondPosition(long microseconds) { setFramePosition((int) (microseconds * format.getFrameRate() / 1e6)); }
        /**
         * There are no range checks here, while Java Sound's Clip throws IllegalArgumentException
         * when end comes before start or a point falls outside the clip.
         */
        public synchronized void setLoopPoints(int start, int end) { loopStart = start; loopEnd = end; }
    }
}
