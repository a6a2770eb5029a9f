/*
 * Draws a grey overview panel with a yellow frame marking the zoomed region: the frame starts at
 * the origin shift and is the panel size divided by zoomScale. getRegion returns the rectangle
 * from the most recent paint, or null before the first one.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JLabel;

class ZoomSmallWindow extends JLabel{
	public float zoomScale = 1.0f;
	public int origin_shift_x = 0;
	public int origin_shift_y = 0;
	public boolean startDraging = false;
	public Point zoomSmallWindowMouseDragStartPt;
	private Rectangle rect;
	
    @Override
    public void paintComponent(Graphics g) {
    	super.paintComponent(g);
    	int canvasWidth = getWidth();
    	int canvasHeight = getHeight();
    	Graphics2D g2 = (Graphics2D) g; 
    	g2.setColor(new Color(51,51,51,89));	//fill bg with grey
    	g2.fillRect(0, 0, canvasWidth, canvasHeight);
    	g2.setColor(Color.YELLOW);
    	// At zoomScale 2 on a 200x100 panel, the frame is 100x50.
    	g2.drawRect(origin_shift_x, origin_shift_y, (int)(canvasWidth/zoomScale), (int)(canvasHeight/zoomScale));
    	rect = new Rectangle(origin_shift_x, origin_shift_y, (int)(canvasWidth/zoomScale), (int)(canvasHeight/zoomScale));
    }
    public Rectangle getRegion(){
    	return rect;
    }
}
