/*
 * Paints a translucent dark speech-bubble shape: a rounded rectangle starting 20 pixels from the
 * left, plus a left-pointing triangle from x 0 to 20 between y 20 and 40.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.JPanel;

class TriRectPanel extends JPanel{
    @Override
    public void paintComponent(Graphics g) {
    	super.paintComponent(g);
    	// draw a translucent rounded background
    	g.setColor(new Color(51,51,51,89));
        g.fillRoundRect(20, 0, getWidth()-20, getHeight(), 35, 35);
        // create polygon:  
        Polygon trianglePts = new Polygon();
        trianglePts.addPoint(20, 20);
        trianglePts.addPoint(0, 30);
        trianglePts.addPoint(20, 40);
        g.fillPolygon(trianglePts);
    }
}
