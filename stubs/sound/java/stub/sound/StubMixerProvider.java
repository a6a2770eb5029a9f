package stub.sound;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound card, registered with Java Sound by its services file. It offers two mixers
 * whose names hold "[plughw:", each with a playback line that takes any PCM data it is given and a
 * capture line that produces a 440 Hz tone in real time: a stereo device, and a microphone that
 * takes mono only. Lines stay listed by the mixer while they are open, as a real mixer's do, and
 * refuse to open in a format their device does not take. PLAYBACK_LINES_OPENED counts the sounds
 * played, for the tests.
 */
public class StubMixerProvider extends MixerProvider {

	@Override
	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { MIXER.getMixerInfo(), MONO_MIC.getMixerInfo() };
	}

	@Override
	public Mixer getMixer(Mixer.Info info) {
		if (info == null || info.equals(MIXER.getMixerInfo())) {
			return MIXER;
		}
		if (info.equals(MONO_MIC.getMixerInfo())) {
			return MONO_MIC;
		}
		throw new IllegalArgumentException("not this provider's mixer: " + info);
	}

	/** Signed 16-bit PCM, either byte order, at any rate and channel count. */
	static final AudioFormat[] FORMATS = {
		new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16,
				AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false),
		new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16,
				AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, true),
	};

	/** Signed 16-bit PCM with one channel, either byte order, at any rate. */
	static final AudioFormat[] MONO = {
		new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16, 1, 2,
				AudioSystem.NOT_SPECIFIED, false),
		new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16, 1, 2,
				AudioSystem.NOT_SPECIFIED, true),
	};

	static final StubMixer MIXER = new StubMixer("Stub Audio [plughw:0,0]", "Stub Audio Device, tone capture", FORMATS);
	static final StubMixer MONO_MIC = new StubMixer("Stub Mic [plughw:1,0]", "Stub Mono Microphone, tone capture", MONO);

	public static final AtomicInteger PLAYBACK_LINES_OPENED = new AtomicInteger();

	static class StubMixer implements Mixer {
		private final Mixer.Info info;
		private final Line.Info sourceInfo;
		private final Line.Info targetInfo;
		final List<Line> openLines = new ArrayList<>();

		StubMixer(String name, String description, AudioFormat[] formats) {
			info = new Mixer.Info(name, "stub", description, "1.0") {};
			sourceInfo = new DataLine.Info(SourceDataLine.class, formats, 4, 1 << 20);
			targetInfo = new DataLine.Info(TargetDataLine.class, formats, 4, 1 << 20);
		}

		public Mixer.Info getMixerInfo() { return info; }
		public Line.Info[] getSourceLineInfo() { return new Line.Info[] { sourceInfo }; }
		public Line.Info[] getTargetLineInfo() { return new Line.Info[] { targetInfo }; }
		public Line.Info[] getSourceLineInfo(Line.Info wanted) {
			return wanted.matches(sourceInfo) ? getSourceLineInfo() : new Line.Info[0];
		}
		public Line.Info[] getTargetLineInfo(Line.Info wanted) {
			return wanted.matches(targetInfo) ? getTargetLineInfo() : new Line.Info[0];
		}
		public boolean isLineSupported(Line.Info wanted) {
			return wanted.matches(sourceInfo) || wanted.matches(targetInfo);
		}
		public Line getLine(Line.Info wanted) throws LineUnavailableException {
			AudioFormat format = null;
			if (wanted instanceof DataLine.Info && ((DataLine.Info) wanted).getFormats().length > 0) {
				format = ((DataLine.Info) wanted).getFormats()[0];
			}
			if (wanted.matches(sourceInfo)) return new PlaybackLine(this, sourceInfo, format);
			if (wanted.matches(targetInfo)) return new CaptureLine(this, targetInfo, format);
			throw new IllegalArgumentException("line not supported: " + wanted);
		}
		public int getMaxLines(Line.Info wanted) { return isLineSupported(wanted) ? AudioSystem.NOT_SPECIFIED : 0; }
		public synchronized Line[] getSourceLines() { return lines(SourceDataLine.class); }
		public synchronized Line[] getTargetLines() { return lines(TargetDataLine.class); }
		private Line[] lines(Class<?> kind) {
			return openLines.stream().filter(kind::isInstance).toArray(Line[]::new);
		}
		public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("no synchronization"); }
		public void unsynchronize(Line[] lines) { throw new IllegalArgumentException("no synchronization"); }
		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }

		public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
		public void open() {}
		public void close() {}
		public boolean isOpen() { return true; }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type control) { return false; }
		public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls"); }
		public void addLineListener(LineListener listener) {}
		public void removeLineListener(LineListener listener) {}
	}

	/** What the two lines share: format, open state, buffer and the count of frames passed. */
	abstract static class StubLine implements DataLine {
		final StubMixer mixer;
		final Line.Info lineInfo;
		AudioFormat format;
		int bufferSize;
		boolean open, running;
		long frames;

		StubLine(StubMixer mixer, Line.Info lineInfo, AudioFormat format) {
			this.mixer = mixer;
			this.lineInfo = lineInfo;
			this.format = format != null && format.getSampleRate() > 0 ? format
					: new AudioFormat(44100f, 16, 2, true, false);
		}

		public void open(AudioFormat format, int bufferSize) {
			if (!((DataLine.Info) lineInfo).isFormatSupported(format)) {
				throw new IllegalArgumentException("format not supported by the device: " + format);
			}
			if (!open && this instanceof SourceDataLine) PLAYBACK_LINES_OPENED.incrementAndGet();
			this.format = format;
			// a quarter of a second unless asked otherwise
			int frameSize = format.getFrameSize();
			this.bufferSize = bufferSize > 0 ? bufferSize - bufferSize % frameSize
					: frameSize * (int) (format.getSampleRate() / 4);
			synchronized (mixer) {
				if (!open) mixer.openLines.add(this);
			}
			open = true;
		}
		public void open(AudioFormat format) { open(format, AudioSystem.NOT_SPECIFIED); }
		public void open() { open(format); }
		public void close() {
			synchronized (mixer) {
				mixer.openLines.remove(this);
			}
			open = false;
			running = false;
		}
		public boolean isOpen() { return open; }
		public void start() { running = true; }
		public void stop() { running = false; }
		public boolean isRunning() { return running; }
		public boolean isActive() { return running; }
		public void drain() {}
		public void flush() {}
		public AudioFormat getFormat() { return format; }
		public int getBufferSize() { return bufferSize; }
		public int getFramePosition() { return (int) frames; }
		public long getLongFramePosition() { return frames; }
		public long getMicrosecondPosition() { return (long) (frames * 1000000L / format.getFrameRate()); }
		public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
		public Line.Info getLineInfo() { return lineInfo; }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type control) { return false; }
		public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls"); }
		public void addLineListener(LineListener listener) {}
		public void removeLineListener(LineListener listener) {}
	}

	/** Takes whatever PCM data it is written at once, as a speaker with nothing plugged in. */
	static class PlaybackLine extends StubLine implements SourceDataLine {
		PlaybackLine(StubMixer mixer, Line.Info info, AudioFormat format) { super(mixer, info, format); }

		public int write(byte[] b, int off, int len) {
			int whole = len - len % format.getFrameSize();
			frames += whole / format.getFrameSize();
			return whole;
		}
		public int available() { return bufferSize; }
	}

	/**
	 * Produces a 440 Hz tone in real time, in the format it was opened with, a period of 50 ms at
	 * a time, as a sound card delivers what it captures.
	 */
	static class CaptureLine extends StubLine implements TargetDataLine {
		private long startNanos;

		CaptureLine(StubMixer mixer, Line.Info info, AudioFormat format) { super(mixer, info, format); }

		@Override
		public void start() {
			if (!running) startNanos = System.nanoTime() - (long) (frames * 1e9 / format.getFrameRate());
			super.start();
		}

		/** Frames produced by now that have not been read, at most a buffer's worth. */
		private long framesWaiting() {
			if (!running) return 0;
			long produced = (long) ((System.nanoTime() - startNanos) * (double) format.getFrameRate() / 1e9);
			produced -= produced % (long) (format.getFrameRate() / 20);
			long waiting = produced - frames;
			long capacity = bufferSize / format.getFrameSize();
			if (waiting > capacity) {
				// the oldest frames are lost when nobody reads them in time
				frames = produced - capacity;
				waiting = capacity;
			}
			return waiting;
		}

		public synchronized int available() { return (int) framesWaiting() * format.getFrameSize(); }

		public synchronized int read(byte[] b, int off, int len) {
			int frameSize = format.getFrameSize();
			int wanted = len / frameSize;
			int done = 0;
			while (done < wanted && open && running) {
				long n = Math.min(framesWaiting(), wanted - done);
				if (n == 0) {
					try {
						wait(5);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						break;
					}
					continue;
				}
				for (int i = 0; i < n; i++, frames++, done++) {
					double t = frames / (double) format.getFrameRate();
					short sample = (short) (Math.sin(2 * Math.PI * 440 * t) * 8000);
					for (int c = 0; c < format.getChannels(); c++) {
						int p = off + done * frameSize + c * 2;
						b[format.isBigEndian() ? p + 1 : p] = (byte) sample;
						b[format.isBigEndian() ? p : p + 1] = (byte) (sample >> 8);
					}
				}
			}
			return done * frameSize;
		}
	}
}
