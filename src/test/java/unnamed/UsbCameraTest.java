/*
 * Drives one running copy of the program through its USB camera controls, checking each change
 * both in the window's Swing components and in the values the camera reports through camera(name).
 * Tests run in their Order sequence and share that one program, so each starts from the panels,
 * camera and stream that the test before left behind. Most checks poll with waitFor, because the
 * camera side takes a change some time after the click or slider move.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.AppDriver.*;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The USB camera jobs, on the stand-in camera, in one run of the program. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UsbCameraTest {

	/**
	 * Colour that iconColor must return for the LED button's icon while the light is on; the LED
	 * test compares against it both ways.
	 */
	static final int LED_ON = 0xFADC3C;

	@BeforeAll
	static void startProgram() throws Exception {
		// Started once for the whole class, not per test, which is why state carries from one test
		// to the next.
		start(true, TWO_CAMERAS);
	}

	/**
	 * Matches the component's name rather than its text, and only a button on screen, so a hidden
	 * button with the same name is never picked.
	 */
	static JRadioButton resolution(String name) {
		return find(JRadioButton.class, b -> name.equals(b.getName()) && b.isShowing());
	}

	@Test
	@Order(1)
	void liveViewShowsTheFirstCameraAt1920x1080() {
		assertEquals(2, Visualizer.cameraList.getItemCount());
		assertEquals("Document Camera A", Visualizer.cameraList.getSelectedItem().toString());
		// A frame counts as new once barX of it differs from this reading, which shows the stream
		// is running and not stuck on one picture.
		int bar = barX(frame());
		waitFor("a new frame", () -> barX(frame()) != bar);
		assertEquals(1920, frame().getWidth());
		assertEquals(1080, frame().getHeight());
		JLabel picture = Visualizer.imgLabel;
		assertTrue(onEdt(() -> picture.getWidth() <= Visualizer.mainLayeredContainer.getWidth() && picture.getWidth() > 0));
		// The picture keeps the frame's 16:9 shape, e.g. a 1280-wide label must be 720 high; the
		// delta of 1 allows for rounding.
		assertEquals(picture.getWidth() * 1080 / 1920, picture.getHeight(), 1.0);

		later(() -> Visualizer.demo.setSize(1000, 700));
		// 1000 * 1080 / 1920 is 562.5, so the expected height is 562.
		waitFor("the picture to refit", () -> picture.getWidth() == 1000 && picture.getHeight() == 562);
		later(() -> Visualizer.demo.setSize(1280, 750));
		waitFor("the picture to refit again", () -> picture.getWidth() == 1280);
	}

	@Test
	@Order(2)
	void eachToolbarIconOpensItsOwnPanelAndASecondClickClosesIt() {
		// Panels are listed in toolbar order, with the Close button's panel last at index 7, so
		// icon i must show panel i and no other.
		List<JComponent> panels = new ArrayList<>();
		for (String title : List.of("Select Camera", "Zoom", "Mirror", "Resolution", "Exposure", "White Balance", "Focus")) {
			panels.add((JComponent) find(JLabel.class, l -> title.equals(l.getText())).getParent());
		}
		panels.add((JComponent) find(JButton.class, b -> "Close".equals(b.getText())).getParent());
		// Icon 0 comes last so that the click after the loop is a second click on an open panel,
		// which must close it and leave every panel hidden.
		for (int i : List.of(1, 2, 3, 4, 5, 6, 7, 0)) {
			click(toolbarIcon(i));
			for (int j = 0; j < panels.size(); j++) {
				assertEquals(i == j, panels.get(j).isVisible(), "panel " + j + " after icon " + i);
			}
		}
		click(toolbarIcon(0));
		panels.forEach(p -> assertFalse(p.isVisible()));
	}

	@Test
	@Order(3)
	void imageControlsSetTheCameraAndDefaultRestoresIt() {
		// Reopens the first panel, which the previous test left closed.
		click(toolbarIcon(0));
		later(() -> slider("Contrast").setValue(70));
		waitFor("contrast", () -> camera("Contrast") == 70);
		later(() -> slider("Gamma").setValue(300));
		later(() -> slider("Hue").setValue(-20));
		later(() -> slider("Saturation").setValue(150));
		later(() -> slider("Sharpness").setValue(9));
		waitFor("the other four", () -> camera("Gamma") == 300 && camera("Hue") == -20
				&& camera("Saturation") == 150 && camera("Sharpness") == 9);

		// Default must put all five back, e.g. Contrast from 70 to 50 and Saturation from 150 to
		// 64.
		click(find(JButton.class, b -> "Default".equals(b.getText()) && b.isShowing()));
		waitFor("the defaults", () -> camera("Contrast") == 50 && camera("Gamma") == 100 && camera("Hue") == 0
				&& camera("Saturation") == 64 && camera("Sharpness") == 4);

		// The camera reports 50 Hz as 1 and 60 Hz as 2; the polling test relies on the same
		// mapping.
		click(button(JRadioButton.class, "50Hz"));
		waitFor("50 Hz", () -> camera("Frequency") == 1);
		click(button(JRadioButton.class, "60Hz"));
		waitFor("60 Hz", () -> camera("Frequency") == 2);
	}

	@Test
	@Order(4)
	void exposureSliderButtonsAndLock() {
		click(toolbarIcon(4));
		assertEquals(1, slider("Exposure").getMinimum());
		assertEquals(13, slider("Exposure").getMaximum());
		// The icon labels at positions 3 and 4 of the slider's parent are minus and plus, each
		// moving exposure one step, so 4 goes to 5, 6 and back to 5.
		setUntil("Exposure", 4, "exposure 4", () -> camera("Exposure") == 4);
		JLabel minus = iconButton(slider("Exposure").getParent(), 3), plus = iconButton(slider("Exposure").getParent(), 4);
		clickUntil(plus, "exposure 5", () -> camera("Exposure") == 5);
		clickUntil(plus, "exposure 6", () -> camera("Exposure") == 6);
		clickUntil(minus, "exposure 5 again", () -> camera("Exposure") == 5);
		click(button(JCheckBox.class, "Exp Lock"));
		waitFor("the lock", () -> camera("EVLock") == 1);
		click(button(JCheckBox.class, "Exp Lock"));
		waitFor("no lock", () -> camera("EVLock") == 0);
	}

	@Test
	@Order(5)
	void whiteBalanceSliderTicksTheLockAndButtonsStepBy100WithinRange() {
		click(toolbarIcon(5));
		assertFalse(button(JCheckBox.class, "WB Lock").isSelected());
		// Moving the slider must also tick the lock and set WBLock on the camera.
		setUntil("White Balance", 5000, "WB 5000 and its lock", () -> camera("WB") == 5000 && camera("WBLock") == 1);
		assertTrue(button(JCheckBox.class, "WB Lock").isSelected());
		JLabel minus = iconButton(slider("White Balance").getParent(), 3), plus = iconButton(slider("White Balance").getParent(), 4);
		// The buttons step by 100, so one minus from 5000 gives 4900.
		clickUntil(minus, "WB 4900", () -> camera("WB") == 4900);
		setUntil("White Balance", 6450, "WB 6450", () -> camera("WB") == 6450);
		// From 6450 a plus would give 6550, so reaching 6500 shows the step stops at the maximum.
		clickUntil(plus, "WB at its maximum", () -> camera("WB") == 6500);
		click(button(JCheckBox.class, "WB Lock"));
		waitFor("no WB lock", () -> camera("WBLock") == 0);
	}

	@Test
	@Order(6)
	void focusSliderButtonsTypeAndOneFocusRun() {
		click(toolbarIcon(6));
		// Moving the focus slider switches the camera to manual focus, which the checkbox must
		// then show.
		setUntil("Focus", 100, "focus 100 in manual focus", () -> camera("Focus") == 100 && camera("FocusLock") == 1);
		assertTrue(button(JCheckBox.class, "Manual Focus").isSelected());
		// On this panel minus and plus sit at positions 5 and 6, and each click moves focus by 10.
		JLabel minus = iconButton(slider("Focus").getParent(), 5), plus = iconButton(slider("Focus").getParent(), 6);
		clickUntil(plus, "focus 110", () -> camera("Focus") == 110);
		clickUntil(minus, "focus 100", () -> camera("Focus") == 100);
		clickUntil(minus, "focus 90", () -> camera("Focus") == 90);
		clickUntil(button(JRadioButton.class, "AF-S"), "AF-S", () -> camera("FocusType") == 0);
		clickUntil(button(JRadioButton.class, "AF-C"), "AF-C", () -> camera("FocusType") == 1);

		FocusStatusLabel indicator = find(FocusStatusLabel.class, l -> true);
		// Corner button 3 starts a focus run, which clears manual focus at once and shows the
		// indicator with status 1 while it lasts.
		click(cornerButton(3));
		assertEquals(0, camera("FocusLock"), "the focus run leaves manual focus");
		assertTrue(camera("FocusStatus") == 1 && indicator.isVisible() && indicator.focusStatus == 1);
		// When the run ends the indicator stays visible with status 0 for a while, then hides
		// within the 4000 given to waitFor.
		waitFor("the end of the run", () -> indicator.focusStatus == 0 && indicator.isVisible());
		assertEquals(0, camera("FocusStatus"));
		waitFor("the indicator to hide", () -> !indicator.isVisible(), 4000);
	}

	@Test
	@Order(7)
	void ledButtonTogglesTheLightAndPollingFollowsTheCamera() {
		JLabel led = cornerButton(0);
		assertTrue(led.isVisible());
		click(led);
		waitFor("the LED on", () -> camera("Led") == 1 && iconColor(led.getIcon()) == LED_ON);
		click(led);
		waitFor("the LED off", () -> camera("Led") == 0 && iconColor(led.getIcon()) != LED_ON);
		// Setting the LED on the camera directly, past the button, checks that the icon follows
		// the camera's state and not only clicks.
		HelloJni.ctrlCamera((Camera) Visualizer.cameraList.getSelectedItem(), "setLed", new CameraArg(1, ""));
		waitFor("the icon to follow the camera", () -> iconColor(led.getIcon()) == LED_ON);
	}

	@Test
	@Order(8)
	void pollingMirrorsTheCameraButtonsAndState() throws Exception {
		MyJSlider zoom = slider("Zoom");
		assertEquals(1, zoom.getValue());
		// Writing to ZOOM_BUTTON acts as a press of the camera's zoom button: "1" raises the
		// slider one step, "2" lowers it.
		Files.writeString(ZOOM_BUTTON, "1");
		waitFor("zoom in", () -> zoom.getValue() == 2);
		Files.writeString(ZOOM_BUTTON, "2");
		waitFor("zoom out", () -> zoom.getValue() == 1);

		Camera cam = (Camera) Visualizer.cameraList.getSelectedItem();
		// These calls change only the camera; the radio buttons and slider must catch up on their
		// own, with 1 shown as 50Hz.
		HelloJni.ctrlCamera(cam, "setFrequency", new CameraArg(1, ""));
		HelloJni.ctrlCamera(cam, "setExposure", new CameraArg(11, ""));
		HelloJni.ctrlCamera(cam, "setFocusType", new CameraArg(0, ""));
		waitFor("the controls to follow", () -> button(JRadioButton.class, "50Hz").isSelected()
				&& slider("Exposure").getValue() == 11 && button(JRadioButton.class, "AF-S").isSelected());
	}

	@Test
	@Order(9)
	void switchingCameraStopsTheOldStreamAndShowsTheLedButtonByProductId() {
		later(() -> Visualizer.cameraList.setSelectedIndex(1));
		waitFor("camera B's sizes", () -> find(JRadioButton.class, b -> "1280 x 720".equals(b.getName())).getParent().getComponentCount() == 2);
		// Camera B lists only two sizes, and its product id hides the LED button.
		assertFalse(cornerButton(0).isVisible());
		// No size has been chosen after the switch, so once the last old frames have arrived the
		// picture must stop changing.
		pause(1500);
		int bar = barX(frame());
		pause(1000);
		assertEquals(bar, barX(frame()), "frames still come with no size chosen");

		later(() -> Visualizer.cameraList.setSelectedIndex(0));
		// Switching back must show the LED button again and restart camera A's stream at full
		// size.
		waitFor("camera A's stream", () -> cornerButton(0).isVisible() && barX(frame()) != bar);
		assertEquals(1920, frame().getWidth());
	}

	@Test
	@Order(10)
	void resolutionRestartsTheStreamAndOnlyTheFirstChoiceLoadsDefaults() {
		click(toolbarIcon(3));
		List<String> listed = new ArrayList<>();
		for (var c : resolution("1920 x 1080").getParent().getComponents()) listed.add(c.getName());
		assertEquals(List.of("1920 x 1080", "1280 x 720", "1024 x 768", "640 x 480"), listed);

		later(() -> Visualizer.cameraList.setSelectedIndex(1));
		waitFor("camera B's sizes", () -> resolution("1280 x 720").getParent().getComponentCount() == 2);
		// Contrast is moved off its default before the first size choice so that the defaults that
		// choice loads can be seen.
		later(() -> slider("Contrast").setValue(90));
		click(resolution("640 x 480"));
		waitFor("640 x 480 frames", () -> frame().getWidth() == 640 && frame().getHeight() == 480);
		// The first choice loads camera B's defaults: Contrast back to 50, White Balance from 2800
		// to 6500 and Gamma up to 500.
		waitFor("camera B's defaults", () -> slider("Contrast").getValue() == 50 && slider("White Balance").getMinimum() == 2800
				&& slider("White Balance").getMaximum() == 6500 && slider("Gamma").getMaximum() == 500);

		later(() -> slider("Contrast").setValue(90));
		click(resolution("1280 x 720"));
		waitFor("1280 x 720 frames", () -> frame().getWidth() == 1280 && frame().getHeight() == 720);
		// Gives any default load time to show before checking that Contrast is not back at 50.
		pause(2500);
		assertNotEquals(50, slider("Contrast").getValue(), "a later choice loaded the defaults again");
	}
}
