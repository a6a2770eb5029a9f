package unnamed;

import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * The picture label. Its icon wraps the full-size frame buffer while the label itself is sized to
 * the fitted, zoomed picture, so the icon's image is painted scaled to the label's own size.
 */
class ScaledImageLabel extends JLabel {
	@Override
	public void paintComponent(Graphics g) {
		ImageIcon ic = (ImageIcon)getIcon();
		if(ic != null) {
			g.drawImage(ic.getImage(), 0, 0, getWidth(), getHeight(), null);
		}
	}
}
