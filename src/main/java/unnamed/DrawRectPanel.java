/*
 * Panel that paints itself as a translucent dark rounded rectangle filling its whole bounds.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

class DrawRectPanel extends JPanel {
	  @Override
	  public void paintComponent(Graphics g) {
	    super.paintComponent(g);
	    g.setColor(new Color(51, 51, 51, 89));
	    g.fillRoundRect(0, 0, this.getWidth(), this.getHeight(), 35, 35);
	  }
}
