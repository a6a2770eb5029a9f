/*
 * Checks that a network camera with its own login shows a login panel when chosen and keeps it
 * after a wrong password. The camera streams and obeys the LED button only after the right
 * password.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.AppDriver.*;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A network camera whose login is not the default one. */
class NetCameraLoginTest {

	static Process netcam;

	@BeforeAll
	static void startProgram() throws Exception {
		// Started first so that the program's discovery finds it beside the two USB cameras.
		netcam = startNetCamera("Locked Cam", "joe", "secret");
		start(true, TWO_CAMERAS);
	}

	@AfterAll
	static void stopNetCamera() {
		netcam.destroy();
	}

	static void login(String password) {
		JTextField user = find(JTextField.class, t -> t.getY() == 35 && t.getX() == 150);
		JTextField pwd = find(JTextField.class, t -> t.getY() == 65 && t.getX() == 150);
		onEdt(() -> {
			user.setText("joe");
			pwd.setText(password);
			return null;
		});
		click(button(JButton.class, "Login"));
		// Lets the event thread handle the Login click before the caller checks the panel.
		onEdt(() -> null);
	}

	@Test
	void loginPanelShowsUntilTheRightPasswordAndThePictureComes() {
		waitFor("the network camera", () -> Visualizer.cameraList.getItemCount() == 3, 10000);
		later(() -> Visualizer.cameraList.setSelectedIndex(2));
		waitFor("the login panel", Visualizer.netCameraLoginPanel::isVisible);
		pause(4000);
		// The USB pattern's bright right edge still showing after 4 s means no network picture
		// came without a login.
		assertTrue(red(frame(), 1900, 540) > 200, "a picture came without a login");

		login("wrong");
		assertTrue(Visualizer.netCameraLoginPanel.isVisible(), "a wrong password was taken");
		click(button(JButton.class, "Cancel"));
		assertTrue(!Visualizer.netCameraLoginPanel.isVisible());

		// After Cancel, the LED corner button asks for the login again.
		click(cornerButton(0));
		waitFor("the login panel again", Visualizer.netCameraLoginPanel::isVisible);
		login("secret");
		waitFor("the camera's picture", () -> red(frame(), 1900, 540) < 50, 30000);
		click(cornerButton(0));
		waitFor("the LED", () -> netCameraStatus()[2] == 1);
		assertTrue(!Visualizer.netCameraLoginPanel.isVisible());
	}
}
