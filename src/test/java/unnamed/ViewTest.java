/*
 * Checks the view features on one running program: freezing the picture, the grid overlay, zoom
 * with panning in both the picture and the small overview window, mirroring, and the periodic
 * pointer nudge. Tests run in Order sequence and share the program, so each inherits the panels
 * and view state the previous one left.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.AppDriver.*;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JCheckBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The view jobs: freeze, grid, zoom and pan, mirror, and keeping the machine awake. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ViewTest {

	@BeforeAll
	static void startProgram() throws Exception {
		start(true, TWO_CAMERAS);
		click(toolbarIcon(0));
	}

	@Test
	@Order(1)
	void freezeHoldsThePictureUntilUnfrozen() {
		// Corner button 1 toggles freeze; while frozen, barX of the frame must not change over a
		// second.
		click(cornerButton(1));
		int bar = barX(frame());
		pause(1000);
		assertEquals(bar, barX(frame()));
		click(cornerButton(1));
		waitFor("the picture to move again", () -> barX(frame()) != bar);
	}

	@Test
	@Order(2)
	void gridCyclesThroughItsTypesOverThePictureArea() {
		GridPanel grid = find(GridPanel.class, g -> true);
		int top = Visualizer.imgLabelPanel.getY(), height = Visualizer.imgLabelPanel.getHeight();
		assertTrue(top > 0, "the picture has bars above and below");
		// Each click on corner button 2 moves to the next grid type, wrapping from 4 back to 0.
		int[] expected = {1, 2, 3, 4, 0};
		for (int type : expected) {
			click(cornerButton(2));
			assertEquals(type, grid.grid_type);
			if (type == 3) {
				// The grid is painted on the event thread into a transparent image so its lines
				// can be read pixel by pixel.
				BufferedImage drawn = onEdt(() -> {
					BufferedImage img = new BufferedImage(grid.getWidth(), grid.getHeight(), BufferedImage.TYPE_INT_ARGB);
					grid.paint(img.getGraphics());
					return img;
				});
				// Alpha above zero a third of the way down the picture, and zero a third of the
				// way down the whole panel, shows lines follow the picture area; top > 0 makes
				// these two rows differ.
				int lineY = top + height / 3, x = grid.getWidth() / 5;
				assertTrue((drawn.getRGB(x, lineY) >>> 24) > 0, "no line a third down the picture");
				assertEquals(0, drawn.getRGB(x, grid.getHeight() / 3) >>> 24, "a line a third down the window");
			}
		}
	}

	@Test
	@Order(3)
	void zoomKeepsTheCentreAndPanningMovesTheViewWithinItsBounds() {
		click(toolbarIcon(1));
		MyJSlider zoom = slider("Zoom");
		int w = Visualizer.imgLabelPanel.getWidth(), h = Visualizer.imgLabelPanel.getHeight();
		// Position 3 of the slider's parent is the plus button, taking zoom from 1 to 2.
		click(iconButton(zoom.getParent(), 3));
		assertEquals(2, zoom.getValue());
		ZoomSmallWindow overview = Visualizer.zoomSmallWindow;
		waitFor("the overview", overview::isShowing);
		assertEquals(2 * w, Visualizer.imgLabel.getWidth());
		// At 2x the label is twice the panel's size and shifted back by half of it so the centre
		// stays put, e.g. w = 1280 puts it at x = -640; the overview's shift is then a quarter of
		// its width.
		assertEquals(new Point(-w / 2, -h / 2), Visualizer.imgLabel.getLocation());
		assertEquals(overview.getWidth() / 4, overview.origin_shift_x);

		drag(Visualizer.imgLabel, w / 2 + w / 2, h / 2 + h / 2, 100, 50);
		// the keep-awake nudge may move the pointer by a pixel during a drag
		assertEquals(-w / 2 + 100, Visualizer.imgLabel.getX(), 2);
		assertEquals(-h / 2 + 50, Visualizer.imgLabel.getY(), 2);
		// An oversized drag stops at the top-left edge, 0,0, and the overview shift follows to 0.
		drag(Visualizer.imgLabel, w / 2 + w / 2, h / 2 + h / 2, 2000, 2000);
		assertEquals(new Point(0, 0), Visualizer.imgLabel.getLocation());
		assertEquals(0, overview.origin_shift_x);

		drag(overview, 20, 20, 40, 0);
		assertEquals(40, overview.origin_shift_x, 2);
		// A shift in the overview moves the label the other way by shift * 2w / overview width.
		assertEquals(-(overview.origin_shift_x * 2 * w) / overview.getWidth(), Visualizer.imgLabel.getX(), 1);

		// Starting 5 pixels inside the view's bottom-right corner, a large drag stops at -w,-h,
		// the farthest a 2w by 2h label can go.
		drag(Visualizer.imgLabel, -Visualizer.imgLabel.getX() + w - 5, h - 5, -w - 100, -h - 100);
		assertEquals(new Point(-w, -h), Visualizer.imgLabel.getLocation());
		later(() -> zoom.setValue(3));
		waitFor("3x", () -> Visualizer.imgLabel.getWidth() == 3 * w);
		// At x = -w the view's centre is at 1.5w on the 2w label, three quarters across; on a 3w
		// label that point is at 2.25w, so x = -(2.25w - 0.5w) = -7w/4.
		assertEquals(new Point(-w * 7 / 4, -h * 7 / 4), Visualizer.imgLabel.getLocation(), "the view's centre moved");

		later(() -> zoom.setValue(1));
		waitFor("1x without the overview", () -> !overview.isShowing() && Visualizer.imgLabel.getWidth() == w);
	}

	@Test
	@Order(4)
	void mirrorFlipsThePictureAndDefaultClearsIt() {
		click(toolbarIcon(2));
		BufferedImage img = frame();
		int right = img.getWidth() - 5, bottom = img.getHeight() - 5;
		// Unmirrored, the left edge is not red and the top edge not green; the horizontal mirror
		// brings red to the left, the vertical one green to the top.
		assertTrue(red(img, 5, 100) < 50 && green(img, 100, 5) < 50);
		click(button(JCheckBox.class, "Horizontal"));
		waitFor("a horizontal mirror", () -> red(frame(), 5, 100) > 200 && green(frame(), 100, 5) < 50);
		click(button(JCheckBox.class, "Vertical"));
		waitFor("both mirrors", () -> red(frame(), 5, 100) > 200 && green(frame(), 100, 5) > 200);
		click(button(JCheckBox.class, "Horizontal"));
		waitFor("a vertical mirror", () -> red(frame(), 5, 100) < 50 && green(frame(), 100, 5) > 200);
		click(find(JButton.class, b -> "Default".equals(b.getText()) && b.isShowing()));
		// Default clears both mirrors, shown by red back in the bottom-right corner and the
		// Vertical box unticked.
		waitFor("no mirror", () -> red(frame(), 5, 100) < 50 && red(frame(), right, bottom) > 200
				&& green(frame(), 100, 5) < 50);
		assertFalse(button(JCheckBox.class, "Vertical").isSelected());
	}

	@Test
	@Order(5)
	void thePointerIsNudgedEveryTenSeconds() {
		robot.mouseMove(700, 400);
		// 12000 allows a little over the ten-second interval for the pointer to leave where it was
		// put.
		waitFor("a nudge", () -> !MouseInfo.getPointerInfo().getLocation().equals(new Point(700, 400)), 12000);
	}
}
