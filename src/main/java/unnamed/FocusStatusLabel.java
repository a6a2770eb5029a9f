/*
 * Label that draws a corner bracket in each of its four corners, each bracket being two 3-pixel
 * strokes along the edges. focusStatus 0 sets the foreground to green and 1 sets it to red; any
 * other value leaves the foreground unchanged.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

class FocusStatusLabel extends JLabel {
	public int focusStatus = 0;
	
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		this.setBackground(new Color(0,0,0,0));
		int x1,y1,x2,y2;
		int mw = this.getWidth();
		int mh = this.getHeight();
		int lineWidth;
		
		if(focusStatus==0){
		  this.setForeground(java.awt.Color.green);
		}else if(focusStatus==1){
	      this.setForeground(java.awt.Color.red);
	    }
		
		x1 = 0;
		y1 = 0;
		x2 = 0;
		y2 = 0;
		// Bracket length is a quarter of the smaller side, capped at 40. For example, a 200x120
		// label gives min(50, 30) = 30.
		lineWidth = mw/4;
		if(mh/4 < lineWidth)
			lineWidth = mh/4;
		if(lineWidth>40)
			lineWidth =40;
		Graphics2D g2 = (Graphics2D)g;
		g2.setStroke(new BasicStroke(3.0f));
		
		// x1 and y1 stay 0, so this pair runs along the top and left edges from the origin.
		g2.drawLine(0,0,lineWidth,y1);
		g2.drawLine(0,0,x1,lineWidth);
		
		g2.drawLine(mw-2,0, mw-2-lineWidth,0);
		g2.drawLine(mw-2,0, mw-2, lineWidth);
		
		g2.drawLine(0,mh-2, x1, mh-2-lineWidth);
		g2.drawLine(0,mh-2, lineWidth, mh-2);
		
		g2.drawLine(mw-2, mh-2, mw-2-lineWidth, mh-2);
		g2.drawLine(mw-2, mh-2, mw-2, mh-2-lineWidth);
	}
}
