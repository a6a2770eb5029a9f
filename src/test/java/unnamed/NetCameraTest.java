package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.AppDriver.*;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** A network camera beside the USB cameras: discovery, hot-plug around it, its view and controls. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NetCameraTest {

	/**
	 * The list shows the camera's reported name after this prefix.
	 */
	static final String NAME = "NetCamera: Desk Cam";
	static Process netcam;

	@BeforeAll
	static void startProgram() throws Exception {
		netcam = startNetCamera("Desk Cam");
		start(true, TWO_CAMERAS);
	}

	@AfterAll
	static void stopNetCamera() {
		netcam.destroy();
	}

	static List<String> listed() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < Visualizer.cameraList.getItemCount(); i++) names.add(Visualizer.cameraList.getItemAt(i).toString());
		return names;
	}

	static void press(String button) throws IOException {
		netcam.getOutputStream().write((button + "\n").getBytes());
		netcam.getOutputStream().flush();
	}

	@Test
	@Order(1)
	void discoveredCameraIsListedOnce() {
		waitFor("the network camera", () -> listed().contains(NAME));
		// Three more seconds give repeated discovery rounds a chance to add the camera a second
		// time.
		pause(3000);
		assertEquals(1, listed().stream().filter(NAME::equals).count());
	}

	@Test
	@Order(2)
	void hotPlugAddsAndDropsUsbCamerasOnly() throws Exception {
		Files.writeString(CAMERAS, TWO_CAMERAS + "Document Camera C;0x1778;0xD021;3;1280x720\n");
		waitFor("camera C", () -> listed().contains("Document Camera C"), 8000);
		// Drops A's line, the first in TWO_CAMERAS, keeping B and adding C.
		Files.writeString(CAMERAS, TWO_CAMERAS.substring(TWO_CAMERAS.indexOf('\n') + 1) + "Document Camera C;0x1778;0xD021;3;1280x720\n");
		waitFor("camera A to go", () -> !listed().contains("Document Camera A"), 8000);
		// A was the shown camera, so its removal clears the picture.
		waitFor("the picture to be cleared", () -> Visualizer.image == null);
		assertTrue(listed().containsAll(List.of("Document Camera B", "Document Camera C", NAME)), listed().toString());
	}

	@Test
	@Order(3)
	void networkCameraStreamsAndIsDrivenOverHttp() throws Exception {
		later(() -> Visualizer.cameraList.setSelectedItem(Visualizer.cameraList.getItemAt(listed().indexOf(NAME))));
		waitFor("its RTSP picture", () -> Visualizer.image != null && frame().getWidth() == 1920, 30000);
		List<String> sizes = new ArrayList<>();
		for (var c : find(JRadioButton.class, b -> "1600 x 900".equals(b.getName())).getParent().getComponents()) sizes.add(c.getName());
		assertEquals(List.of("1920 x 1080", "1600 x 900", "1280 x 720", "1024 x 576"), sizes);
		for (String usbOnly : List.of("Contrast", "Gamma", "Hue", "Saturation", "Sharpness")) {
			assertFalse(slider(usbOnly).isEnabled(), usbOnly);
		}

		// Each change is retried up to three times against the status fields: the low four bits of
		// field 3 for exposure, field 6 for white balance, and field 1 for focus, with bit 0x4000
		// set beside the manual value.
		setUntil("Exposure", 3, "exposure 3", () -> (netCameraStatus()[3] & 0xF) == 3);
		setUntil("White Balance", 5000, "WB 5000 locked", () -> netCameraStatus()[6] == 5000);
		setUntil("Focus", 400, "manual focus 400", () -> netCameraStatus()[1] == (400 | 0x4000));
		click(toolbarIcon(6));
		// Choosing AF-S must clear that 0x4000 bit.
		clickUntil(button(JRadioButton.class, "AF-S"), "AF-S", () -> (netCameraStatus()[1] & 0x4000) == 0);
		JComponent led = cornerButton(0);
		assertTrue(led.isVisible());
		click(led);
		waitFor("the LED on", () -> netCameraStatus()[2] == 1);

		FocusStatusLabel indicator = find(FocusStatusLabel.class, l -> true);
		click(cornerButton(3));
		// Bit 0x2000 of field 1 must be set right after the click, before the run ends.
		assertTrue((netCameraStatus()[1] & 0x2000) != 0, "no focus run");
		waitFor("the end of the run", () -> indicator.focusStatus == 0 && indicator.isVisible());

		// A change made on the camera directly, through its private page with basic
		// authentication, must reach the exposure slider through the program's polling.
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1/private.fcgi?%7B%22ev%22:12%7D").openConnection();
		http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes()));
		assertEquals(200, http.getResponseCode());
		waitFor("the camera's own exposure in the slider", () -> slider("Exposure").getValue() == 12);

		press("in");
		waitFor("zoom in from the camera's button", () -> slider("Zoom").getValue() == 2);
		press("out");
		waitFor("zoom out from the camera's button", () -> slider("Zoom").getValue() == 1);

		click(toolbarIcon(3));
		click(find(JRadioButton.class, b -> "1280 x 720".equals(b.getName())));
		waitFor("1280 x 720 over RTSP", () -> frame().getWidth() == 1280 && frame().getHeight() == 720, 30000);
	}

	@Test
	@Order(4)
	void cameraThatReportsNoNameIsNotListedAndHotPlugGoesOn() throws Exception {
		Files.writeString(CAMERAS, "");
		waitFor("the USB cameras to go", () -> listed().equals(List.of(NAME)), 8000);
		// A camera line with an empty name must stay unlisted for 6 s, and camera A added
		// afterwards must still appear.
		Files.writeString(CAMERAS, ";0x1778;0xD030;4;640x480\n");
		pause(6000);
		assertEquals(List.of(NAME), listed());
		Files.writeString(CAMERAS, TWO_CAMERAS);
		waitFor("camera A after the one with no name", () -> listed().contains("Document Camera A"), 8000);
	}
}
