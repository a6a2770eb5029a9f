/*
 * A JSlider built from orientation, range and starting value only.
 */
package unnamed;

import javax.swing.JSlider;

class MyJSlider extends JSlider {
	public MyJSlider(int orientation, int min, int max, int value) {
		super(orientation, min, max, value);
	}
}
