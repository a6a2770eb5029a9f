/*
 * Drives the running program through its capture controls and checks the files it writes into a
 * freshly emptied captures folder, along with the sounds it plays. The tests run in their Order
 * numbers on one program start, so each inherits the settings the one before left, such as the
 * naming format, the folder option and the audio device. New files are found by comparing folder
 * listings before and after an action, and sounds by a stub mixer provider's counter.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.AppDriver.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioSystem;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Snapshots, video recording, the audio devices and the sounds that go with them. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CaptureTest {

	static final File FOLDER = new File("captures").getAbsoluteFile();

	@BeforeAll
	static void startProgram() throws Exception {
		start(true, TWO_CAMERAS);
		FOLDER.mkdirs();
		// Removes files left by an earlier run so that listings hold only this run's captures.
		Arrays.stream(FOLDER.listFiles()).forEach(File::delete);
		click(toolbarIcon(7));
		// The text-less radio button at y 185 picks the folder typed into the field on the same
		// row.
		click(find(JRadioButton.class, b -> "".equals(b.getText()) && b.getY() == 185));
		find(JTextField.class, t -> t.getY() == 185).setText(FOLDER.toString());
	}

	/** Playback lines that the program has opened on the sound devices so far. */
	static int soundsPlayed() {
		try {
			// Read reflectively by class name, so this test compiles without the stub; a missing
			// class or field fails the test.
			return ((AtomicInteger) Class.forName("stub.sound.StubMixerProvider").getField("PLAYBACK_LINES_OPENED").get(null)).get();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Playback lines that are open on the sound devices now. */
	static int playbackLinesOpen() {
		return Arrays.stream(AudioSystem.getMixerInfo()).filter(i -> i.getName().contains("[plughw:"))
				.mapToInt(i -> AudioSystem.getMixer(i).getSourceLines().length).sum();
	}

	static Set<String> files() {
		return new HashSet<>(Arrays.asList(FOLDER.list()));
	}

	/** Clicks a capture button and returns the one file it made. */
	static File newFileAfter(Runnable action) {
		Set<String> before = files();
		action.run();
		// Waits, up to the driver's default 15 s, for exactly one new name; the set difference
		// below then holds only that name.
		waitFor("a new file", () -> files().size() == before.size() + 1);
		Set<String> after = files();
		after.removeAll(before);
		return new File(FOLDER, after.iterator().next());
	}

	@Test
	@Order(1)
	void audioTabListsAutoNoneAndTheCaptureDevice() {
		assertEquals(List.of("Auto", "None", "Stub Audio Device, tone capture", "Stub Mono Microphone, tone capture"),
				List.of(Visualizer.audioDeviceList.getItemAt(0), Visualizer.audioDeviceList.getItemAt(1),
						Visualizer.audioDeviceList.getItemAt(2), Visualizer.audioDeviceList.getItemAt(3)));
		assertEquals(4, Visualizer.audioDeviceList.getItemCount());
	}

	@Test
	@Order(2)
	void snapshotIsNamedByTheFormatNeverOverwritesAndPlaysItsSound() throws Exception {
		int sounds = soundsPlayed();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		File shot = newFileAfter(() -> click(captureButton(0)));
		// The default name is the date as yyyy-MM-dd, a dash and six digits.
		assertTrue(shot.getName().matches(today + "-\\d{6}\\.png"), shot.getName());
		BufferedImage png = ImageIO.read(shot);
		assertEquals(1920, png.getWidth());
		// Red rises left to right and green top to bottom in the test pattern, so these probes
		// show the full 1920-pixel frame saved the right way round.
		assertTrue(red(png, 5, 500) < 10 && red(png, 1914, 500) > 245 && green(png, 5, 5) < 10 && green(png, 5, 1074) > 245);
		assertEquals(sounds + 1, soundsPlayed());
		assertEquals(0, playbackLinesOpen(), "the sound's line is left open");

		click(button(JRadioButton.class, "YYYY-MM-DD_5 Digit"));
		JTextField counter = find(JTextField.class, t -> t.getY() == 350 && t.getX() == 405);
		counter.setText("7");
		// With the counter at 7, the 5-digit format writes the date, an underscore and 00007, then
		// advances the field to 8 and saves it.
		assertEquals(today + "_00007.png", newFileAfter(() -> click(captureButton(0))).getName());
		assertEquals("8", counter.getText());
		assertTrue(read("config.xml").contains("digitCounter=\"8\""));

		// The text-less radio button at y 350 picks the custom name, whose field starts as
		// CustomName.
		click(find(JRadioButton.class, b -> "".equals(b.getText()) && b.getY() == 350));
		find(JTextField.class, t -> "CustomName".equals(t.getText())).setText("Shot");
		counter.setText("1");
		// Occupying the next name makes the program append -1 rather than overwrite the file.
		Files.writeString(new File(FOLDER, "Shot_00001.png").toPath(), "taken before");
		// Unticks the snapshot sound, so of these three snapshots only the first two are counted.
		click(button(JCheckBox.class, "Snapshot"));
		assertEquals("Shot_00001-1.png", newFileAfter(() -> click(captureButton(0))).getName());
		assertEquals("taken before", Files.readString(new File(FOLDER, "Shot_00001.png").toPath()));
		assertEquals(sounds + 2, soundsPlayed(), "a sound with its box unticked");
	}

	@Test
	@Order(3)
	void zoomedSnapshotHoldsTheVisibleRegion() throws Exception {
		MyJSlider zoom = slider("Zoom");
		later(() -> zoom.setValue(2));
		waitFor("2x", () -> Visualizer.zoomSmallWindow.isShowing());
		pause(500);
		BufferedImage png = ImageIO.read(newFileAfter(() -> click(captureButton(0))));
		later(() -> zoom.setValue(1));
		// At 2x the visible region is half of 1920 x 1080, centred, so it spans columns 480 to
		// 1439.
		assertEquals(960, png.getWidth());
		assertEquals(540, png.getHeight());
		// Red at column x is about x*255/1919: 63 at column 480 and 191 at column 1439, within 3.
		assertEquals(480 * 255 / 1919, red(png, 0, 270), 3);
		assertEquals(1439 * 255 / 1919, red(png, 959, 270), 3);
	}

	@Test
	@Order(4)
	void alwaysAskWritesNothingWhenTheFolderDialogIsCancelled() {
		click(button(JRadioButton.class, "Always ask"));
		click(toolbarIcon(7));
		Set<String> before = files();
		// Clicked from its own thread, leaving this one free to wait for the chooser and cancel
		// it.
		new Thread(() -> click(captureButton(0))).start();
		waitFor("the folder dialog", AppDriver::dialogShown);
		JFileChooser chooser = find(JFileChooser.class, c -> c.isShowing());
		later(chooser::cancelSelection);
		waitFor("the dialog to close", () -> !chooser.isShowing());
		pause(500);
		assertEquals(before, files());
	}

	@Test
	@Order(5)
	void focusButtonPlaysItsSoundOnlyWhenTicked() {
		int sounds = soundsPlayed();
		click(cornerButton(3));
		assertTrue(soundsPlayed() > sounds);
		FocusStatusLabel indicator = find(FocusStatusLabel.class, l -> true);
		// Waiting for the indicator to hide keeps the next focus run from overlapping this one.
		waitFor("the end of the run", () -> !indicator.isVisible(), 10000);

		click(toolbarIcon(7));
		click(button(JCheckBox.class, "Focus"));
		click(toolbarIcon(7));
		sounds = soundsPlayed();
		click(cornerButton(3));
		waitFor("the end of the run", () -> !indicator.isVisible(), 10000);
		assertEquals(sounds, soundsPlayed());
	}

	/**
	 * Records for millis once the timer shows capture under way, and returns a started grabber on
	 * the new .mp4, which the caller closes.
	 */
	static FFmpegFrameGrabber record(long millis) throws Exception {
		File[] made = new File[1];
		made[0] = newFileAfter(() -> {
			click(captureButton(1));
			JLabel timer = find(JLabel.class, l -> l.getText() != null && l.getText().matches("\\d\\d:\\d\\d:\\d\\d"));
			waitFor("the timer", () -> timer.isVisible() && !"00:00:00".equals(timer.getText()));
			pause(millis);
			click(captureButton(1));
			// Returns only after the event thread has handled what was queued before it, including
			// the stop click.
			onEdt(() -> null);
		});
		assertTrue(made[0].getName().endsWith(".mp4"));
		FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(made[0]);
		grabber.start();
		return grabber;
	}

	/** A thread that runs the program's audio capture task. */
	static boolean capturesAudio(Thread t) {
		List<StackTraceElement> stack = Arrays.asList(t.getStackTrace());
		return stack.stream().anyMatch(f -> f.getClassName().startsWith("unnamed.Visualizer$"))
				&& stack.stream().anyMatch(f -> f.getClassName().startsWith("java.util.concurrent.ScheduledThreadPoolExecutor"));
	}

	/** Seconds of sound and of picture in a recording, from their last frames. */
	static double[] lengths(FFmpegFrameGrabber video) throws Exception {
		double[] last = new double[2];
		// Frames with samples are sound (slot 0) and the others are picture (slot 1); each slot
		// keeps its last timestamp, in seconds.
		for (Frame f; (f = video.grab()) != null; ) last[f.samples != null ? 0 : 1] = f.timestamp / 1e6;
		return last;
	}

	@Test
	@Order(6)
	void recordingWritesH264WithSoundFromTheChosenDevice() throws Exception {
		click(toolbarIcon(7));
		click(button(JRadioButton.class, "Default"));
		click(find(JRadioButton.class, b -> "".equals(b.getText()) && b.getY() == 185));
		click(toolbarIcon(7));
		try (FFmpegFrameGrabber video = record(2500)) {
			assertEquals(27, video.getVideoCodec());
			assertEquals(1920, video.getImageWidth());
			assertEquals(1080, video.getImageHeight());
			assertEquals(2, video.getAudioChannels());
			Frame sound;
			while ((sound = video.grabSamples()) != null && sound.samples == null) {}
			assertTrue(sound != null, "no sound in the recording");
		}
		// Lets the first recording's audio task thread end before the device changes.
		waitFor("the audio capture to end", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(CaptureTest::capturesAudio), 5000);
		later(() -> Visualizer.audioDeviceList.setSelectedIndex(3));
		try (FFmpegFrameGrabber video = record(2500)) {
			assertEquals(2, video.getAudioChannels());
			double[] seconds = lengths(video);
			// For example, with 2.5 s of picture the mono sound must last more than 1.75 s.
			assertTrue(seconds[0] > 0.7 * seconds[1], "the mono microphone's sound lasts " + seconds[0] + " s of " + seconds[1]);
		}
		// Index 1 is None: the file keeps its video and has no audio channels.
		later(() -> Visualizer.audioDeviceList.setSelectedIndex(1));
		try (FFmpegFrameGrabber video = record(1500)) {
			assertEquals(27, video.getVideoCodec());
			assertEquals(0, video.getAudioChannels());
		}
	}

	@Test
	@Order(7)
	void zoomedRecordingHoldsTheVisibleRegionScaledToTheFrame() throws Exception {
		click(toolbarIcon(3));
		click(find(JRadioButton.class, b -> "1024 x 768".equals(b.getName())));
		waitFor("1024 x 768 frames", () -> frame().getWidth() == 1024);
		later(() -> slider("Zoom").setValue(2));
		waitFor("2x", () -> Visualizer.zoomSmallWindow.isShowing());
		pause(500);
		try (FFmpegFrameGrabber video = record(1500)) {
			assertEquals(1024, video.getImageWidth());
			BufferedImage frame = new Java2DFrameConverter().convert(video.grabImage());
			// At 2x the visible columns 256 to 767 are scaled back up to 1024, so red reads about
			// 63 at the left and 191 at the right, within 5.
			assertEquals(256 * 255 / 1023, red(frame, 4, 384), 5);
			assertEquals(767 * 255 / 1023, red(frame, 1019, 384), 5);
			// Green rises over the 768 rows; the expected rows 194 to 574 give about 64 at the top
			// and 190 at the bottom.
			assertEquals(194 * 255 / 767, green(frame, 512, 4), 5, "top of the visible region, zoomed right after a 16:9 picture");
			assertEquals(574 * 255 / 767, green(frame, 512, 763), 5);
		}
	}

	@Test
	@Order(8)
	void recordingThatCannotStartIsNotShownAsRunning() {
		click(toolbarIcon(7));
		// Pointing the folder at a subfolder that does not exist keeps the recording from
		// starting.
		find(JTextField.class, t -> t.getY() == 185).setText(new File(FOLDER, "missing").toString());
		click(toolbarIcon(7));
		click(captureButton(1));
		pause(1500);
		assertFalse(Visualizer.videoRecording);
		assertFalse(find(JLabel.class, l -> l.getText() != null && l.getText().matches("\\d\\d:\\d\\d:\\d\\d")).isVisible());
	}
}
