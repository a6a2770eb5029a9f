package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Starts the program as a user does and drives it through its own window: finds controls in the
 * frame, clicks them with the mouse, waits for what the program does in return.
 */
class AppDriver {

	static final Path CAMERAS = Path.of(System.getenv("HELLOJNI_CAMERAS"));
	static final Path ZOOM_BUTTON = Path.of(System.getenv("HELLOJNI_ZOOM_BUTTON"));
	/** Camera A shows the LED button and offers 1920 x 1080; camera B does neither. */
	static final String TWO_CAMERAS = "Document Camera A;0x1778;0xD020;1;1280x720,1920x1080,640x480,1024x768\n"
			+ "Document Camera B;0x1778;0xD010;2;640x480,1280x720\n";
	static Robot robot;

	/** Starts the program in the working folder as on its first run, and accepts the agreement when asked. */
	static void start(boolean accept, String cameras) throws Exception {
		Files.deleteIfExists(Path.of("config.xml"));
		Files.deleteIfExists(Path.of("camera_config.xml"));
		Files.deleteIfExists(ZOOM_BUTTON);
		Files.writeString(CAMERAS, cameras);
		robot = new Robot();
		robot.setAutoDelay(40);
		Visualizer.main(new String[0]);
		if (accept) {
			acceptAgreement();
			waitFor("the first camera's picture", () -> "Visualizer".equals(Visualizer.demo.getTitle())
					&& Visualizer.imgLabel.getIcon() != null && frame().getWidth() == 1920);
			// the user enlarges the agreement's window to the size of the program's later starts
			later(() -> Visualizer.demo.setSize(1280, 750));
			waitFor("the larger window", () -> Visualizer.mainLayeredContainer.getWidth() == 1280);
		}
	}

	/** Reads the agreement to its end, then clicks Agree. */
	static void acceptAgreement() {
		JButton agree = button(JButton.class, "Agree");
		JScrollBar bar = find(JScrollPane.class, p -> true).getVerticalScrollBar();
		waitFor("Agree to be enabled", () -> {
			bar.setValue(bar.getMaximum());   // scrolling on while the text still loads
			return agree.isEnabled();
		});
		click(agree);
	}

	static void waitFor(String what, BooleanSupplier condition) {
		waitFor(what, condition, 15000);
	}

	static void waitFor(String what, BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!onEdt(condition::getAsBoolean)) {
			assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
			pause(100);
		}
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static <T> T onEdt(Callable<T> job) {
		AtomicReference<T> result = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(job.call());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result.get();
	}

	static boolean dialogShown() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) return true;
		}
		return false;
	}

	/** Runs a user's action on the event thread without waiting for it to finish. */
	static void later(Runnable action) {
		SwingUtilities.invokeLater(action);
	}

	static List<Component> all(Container root) {
		List<Component> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			found.add(c);
			if (c instanceof Container) found.addAll(all((Container) c));
		}
		return found;
	}

	static <T extends Component> T find(Class<T> type, Predicate<T> which) {
		for (Window w : Window.getWindows()) {
			for (Component c : all(w)) {
				if (type.isInstance(c) && which.test(type.cast(c))) return type.cast(c);
			}
		}
		throw new AssertionError("no such " + type.getSimpleName());
	}

	static <T extends AbstractButton> T button(Class<T> type, String text) {
		return find(type, b -> text.equals(b.getText()));
	}

	/** The slider beside a label, or the one slider in the labelled panel. */
	static MyJSlider slider(String label) {
		JLabel title = find(JLabel.class, l -> label.equals(l.getText()));
		MyJSlider only = null;
		for (Component c : title.getParent().getComponents()) {
			if (c instanceof MyJSlider) {
				if (c.getY() == title.getY()) return (MyJSlider) c;
				only = (MyJSlider) c;
			}
		}
		return only;
	}

	/** The label that clicks like a button and shows this icon. */
	static JLabel iconButton(Container panel, int index) {
		return (JLabel) panel.getComponent(index);
	}

	/** Left toolbar: 0 camera, 1 zoom, 2 mirror, 3 resolution, 4 exposure, 5 WB, 6 focus, 7 settings. */
	static JLabel toolbarIcon(int index) {
		Container toolbar = find(JLabel.class, l -> l.getIcon() != null && l.getParent().getComponentCount() == 8
				&& l.getParent().getComponent(0) == l).getParent();
		return iconButton(toolbar, index);
	}

	/** Bottom right: 0 LED, 1 freeze, 2 grid, 3 focus. */
	static JLabel cornerButton(int index) {
		return iconButton(find(DrawRectPanel.class, p -> true), index);
	}

	/** Below the picture: 0 snapshot, 1 record. */
	static JLabel captureButton(int index) {
		Container row = find(JLabel.class, l -> l.getText() != null && l.getText().matches("\\d\\d:\\d\\d:\\d\\d")).getParent();
		return iconButton(row, index);
	}

	/** A mouse click in the middle of a component, as a user makes it. */
	static void click(Component c) {
		waitFor("something to click", c::isShowing);
		Point p = onEdt(c::getLocationOnScreen);
		robot.mouseMove(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		pause(300);
	}

	/**
	 * Does a user's action again until what it does holds, three times at most. The program's
	 * status polling can undo an action that comes between its reading the camera and its
	 * showing what it read (it also shares one ignoreEvent flag with the user's changes); a user
	 * then does it again.
	 */
	static void until(String what, Runnable action, BooleanSupplier done) {
		for (int tries = 0; tries < 3; tries++) {
			action.run();
			long end = System.currentTimeMillis() + 3000;
			while (System.currentTimeMillis() < end) {
				if (done.getAsBoolean()) return;
				pause(100);
			}
		}
		throw new AssertionError("no " + what);
	}

	static void clickUntil(Component c, String what, BooleanSupplier done) {
		until(what, () -> click(c), done);
	}

	static void setUntil(String slider, int value, String what, BooleanSupplier done) {
		until(what, () -> later(() -> slider(slider).setValue(value)), done);
	}

	/** Presses at one point of a component, drags by (dx, dy) and lets go. */
	static void drag(Component c, int x, int y, int dx, int dy) {
		Point p = onEdt(c::getLocationOnScreen);
		robot.mouseMove(p.x + x, p.y + y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		pause(200);
		for (int i = 1; i <= 10; i++) robot.mouseMove(p.x + x + dx * i / 10, p.y + y + dy * i / 10);
		pause(200);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		pause(300);
	}

	/** The camera's own value of a control, as the USB camera reports it. */
	static int camera(String control) {
		CameraArg arg = new CameraArg(0, "cur");
		HelloJni.ctrlCamera((Camera) Visualizer.cameraList.getSelectedItem(), "get" + control, arg);
		return arg.intValue;
	}

	/** The picture the program shows; a stream thread replaces it, null for a moment, on a new size. */
	static BufferedImage frame() {
		for (int i = 0; i < 200 && Visualizer.image == null; i++) pause(10);
		return Visualizer.image;
	}

	/** x of the test pattern's moving blue bar on the middle row, or -1. */
	static int barX(BufferedImage img) {
		int y = img.getHeight() / 2;
		for (int x = 0; x < img.getWidth(); x++) {
			if ((img.getRGB(x, y) & 0xFF) > 200 && (img.getRGB(x, y) >> 16 & 0xFF) < 200) return x;
		}
		return -1;
	}

	static int red(BufferedImage img, int x, int y) {
		return img.getRGB(x, y) >> 16 & 0xFF;
	}

	static int green(BufferedImage img, int x, int y) {
		return img.getRGB(x, y) >> 8 & 0xFF;
	}

	/** The colour at the middle of an icon. */
	static int iconColor(Icon icon) {
		BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
		icon.paintIcon(null, img.getGraphics(), 0, 0);
		return img.getRGB(img.getWidth() / 2, img.getHeight() / 2) & 0xFFFFFF;
	}

	/** Starts the network camera stand-in beside the program; its standard input presses buttons. */
	static Process startNetCamera(String... nameUserPassword) throws IOException {
		List<String> command = new ArrayList<>(List.of("/usr/bin/python3", System.getProperty("netcam.script")));
		command.addAll(List.of(nameUserPassword));
		Process netcam = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String ready = new java.io.BufferedReader(new java.io.InputStreamReader(netcam.getInputStream())).readLine();
		assertTrue(ready != null && ready.startsWith("netcam ready"), "the network camera did not start");
		return netcam;
	}

	/** The network camera's key_status fields, as its public page reports them. */
	static int[] netCameraStatus() {
		try (java.io.InputStream in = new java.net.URL("http://127.0.0.1/public.fcgi?%7B%22key_status%22:1%7D").openStream()) {
			String body = new String(in.readAllBytes());
			String[] fields = body.replaceAll(".*\"key_status\": *\"([^\"]*)\".*", "$1").split(";");
			return java.util.Arrays.stream(fields).mapToInt(f -> Integer.parseInt(f, 16)).toArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static String read(String file) {
		try {
			return Files.readString(new File(file).toPath());
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}
}
