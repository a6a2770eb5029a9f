/*
 * Label that resets its foreground to white on every paint, overriding any colour set on it
 * elsewhere.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;

class MyJLabel extends JLabel{
	  public MyJLabel(String str) {
		super(str);
	  }
	@Override
	  public void paintComponent(Graphics g){
	            super.paintComponent(g);
	            this.setForeground(java.awt.Color.white);
	  }
}
