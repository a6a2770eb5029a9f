/*
 * Changes general and per-camera settings through the running program, then checks what a second
 * start of the program shows. Each restart runs RestartProbe in a new JVM with this JVM's java
 * command, library path and classpath. It reads the probe's name=value lines into a map keyed by
 * button name, text@y, text@x,y or slider label. The two tests run in order, and the second relies
 * on the config.xml the first saved.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.AppDriver.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Settings and camera settings are kept across a restart of the program. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SettingsTest {

	@BeforeAll
	static void startProgram() throws Exception {
		start(true, TWO_CAMERAS);
	}

	/** Starts the program again in a JVM of its own and reads what its controls show. */
	static Map<String, String> restart() throws Exception {
		Process p = new ProcessBuilder(ProcessHandle.current().info().command().get(),
				"-Djava.library.path=" + System.getProperty("java.library.path"),
				"-cp", System.getProperty("java.class.path"), RestartProbe.class.getName()).redirectErrorStream(true).start();
		Map<String, String> shown = new HashMap<>();
		try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			for (String line; (line = out.readLine()) != null;) {
				// Splits at the first '=', so a value may itself contain '='. A line without '=',
				// or starting with one, is skipped, a repeated key keeps its last value, and
				// Focus@37=false gives the key Focus@37.
				int eq = line.indexOf('=');
				if (eq > 0) shown.put(line.substring(0, eq), line.substring(eq + 1));
			}
		}
		// The probe ends with System.exit(0), so any other exit code means it failed.
		assertEquals(0, p.waitFor());
		return shown;
	}

	@Test
	@Order(1)
	void generalSettingsAreSavedOnCloseAndShownAfterARestart() throws Exception {
		File folder = new File("chosen").getAbsoluteFile();
		folder.mkdirs();
		click(toolbarIcon(7));
		// Each click flips a box; after the restart all three read false.
		click(button(JCheckBox.class, "Focus"));
		click(button(JCheckBox.class, "Snapshot"));
		click(button(JCheckBox.class, "Keep camera settings"));
		click(find(JRadioButton.class, b -> "".equals(b.getText()) && b.getY() == 185));
		// Browse is clicked from another thread so that this one can wait for the chooser dialog
		// and choose in it.
		new Thread(() -> click(button(JButton.class, "Browse"))).start();
		waitFor("the folder dialog", AppDriver::dialogShown);
		JFileChooser chooser = find(JFileChooser.class, c -> c.isShowing());
		later(() -> {
			chooser.setSelectedFile(folder);
			chooser.approveSelection();
		});
		JTextField location = find(JTextField.class, t -> t.getY() == 185);
		waitFor("the chosen folder", () -> folder.toString().equals(location.getText()));
		click(button(JRadioButton.class, "YYYY-MM-DD_5 Digit"));
		find(JTextField.class, t -> t.getY() == 350 && t.getX() == 405).setText("42");

		JTabbedPane tabs = find(JTabbedPane.class, t -> true);
		// Visiting the About tab and back checks its version label; Close must then write the
		// counter to config.xml.
		later(() -> tabs.setSelectedIndex(2));
		waitFor("the About tab", () -> find(JLabel.class, l -> ("Acme Visualizer v" + Visualizer.appVer).equals(l.getText())).isShowing());
		later(() -> tabs.setSelectedIndex(0));
		click(button(JButton.class, "Close"));
		assertTrue(read("config.xml").contains("digitCounter=\"42\""));

		Map<String, String> shown = restart();
		assertEquals("false", shown.get("Focus@37"));
		assertEquals("false", shown.get("Snapshot@37"));
		assertEquals("false", shown.get("Keep camera settings@75"));
		// @185 is the text-less folder option, and text@35,185 is its folder field.
		assertEquals("true", shown.get("@185"));
		assertEquals(folder.toString(), shown.get("text@35,185"));
		assertEquals("true", shown.get("YYYY-MM-DD_5 Digit@320"));
		assertEquals("42", shown.get("text@405,350"));
	}

	@Test
	@Order(2)
	void cameraSettingsAreRestoredForTheSameCameraOnlyWhileKept() throws Exception {
		// Ticks Keep camera settings again, since the first test left it off.
		click(toolbarIcon(7));
		click(button(JCheckBox.class, "Keep camera settings"));
		click(button(JButton.class, "Close"));
		click(toolbarIcon(0));
		// Power frequency and focus type are retried until camera_config.xml holds them, because
		// status polling can undo a click.
		clickUntil(button(JRadioButton.class, "50Hz"), "50 Hz kept", () -> read("camera_config.xml").contains("uvc_powerFrequency=\"50Hz\""));
		later(() -> slider("Contrast").setValue(77));
		click(toolbarIcon(4));
		click(button(JCheckBox.class, "Exp Lock"));
		click(toolbarIcon(2));
		click(button(JCheckBox.class, "Horizontal"));
		click(toolbarIcon(6));
		clickUntil(button(JRadioButton.class, "AF-S"), "AF-S kept", () -> read("camera_config.xml").contains("focus_type=\"afs\""));
		click(toolbarIcon(3));
		click(find(JRadioButton.class, b -> "1280 x 720".equals(b.getName())));
		waitFor("1280 x 720 frames", () -> frame().getWidth() == 1280);
		assertTrue(read("camera_config.xml").contains("resolution=\"1280 x 720\""));

		// With the same camera A connected, every change made above must come back.
		Map<String, String> shown = restart();
		assertEquals("true", shown.get("50Hz@80"));
		assertEquals("77", shown.get("Contrast"));
		assertEquals("true", shown.get("Exp Lock@15"));
		assertEquals("true", shown.get("Horizontal@35"));
		assertEquals("true", shown.get("AF-S@15"));
		assertEquals("true", shown.get("1280 x 720"));

		String saved = read("camera_config.xml");
		// Renaming the stored camera to B makes the file belong to another camera, so A starts
		// with defaults: contrast 50, no mirror, 1920 x 1080.
		Files.writeString(Path.of("camera_config.xml"), saved.replace("Document Camera A", "Document Camera B"));
		shown = restart();
		assertEquals("50", shown.get("Contrast"));
		assertEquals("false", shown.get("Horizontal@35"));
		assertEquals("true", shown.get("1920 x 1080"));

		Files.writeString(Path.of("camera_config.xml"), saved);
		// Restores the file for A but turns keeping off in config.xml, so saved camera settings
		// are not applied.
		Files.writeString(Path.of("config.xml"), read("config.xml").replace("keepCameraSetting=\"True\"", "keepCameraSetting=\"False\""));
		shown = restart();
		assertEquals("50", shown.get("Contrast"));
		assertEquals("false", shown.get("Exp Lock@15"));
	}
}
