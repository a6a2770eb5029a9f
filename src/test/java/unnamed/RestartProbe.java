package unnamed;

import java.awt.Component;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

/**
 * A second start of the program in a JVM of its own, as a user restarts it: prints what its
 * controls show once it has started, one "name=value" line each, then ends.
 */
class RestartProbe {

	public static void main(String[] args) {
		Visualizer.main(args);
		for (Window w : Window.getWindows()) {
			for (Component c : AppDriver.all(w)) {
				if (c instanceof AbstractButton && c.getName() != null) {
					System.out.println(c.getName() + "=" + ((AbstractButton) c).isSelected());
				} else if (c instanceof AbstractButton) {
					System.out.println(((AbstractButton) c).getText() + "@" + c.getY() + "=" + ((AbstractButton) c).isSelected());
				} else if (c instanceof JTextField) {
					System.out.println("text@" + c.getX() + "," + c.getY() + "=" + ((JTextField) c).getText());
				}
			}
		}
		for (String slider : new String[] {"Contrast", "Exposure", "White Balance", "Focus"}) {
			System.out.println(slider + "=" + AppDriver.slider(slider).getValue());
		}
		System.exit(0);
	}
}
