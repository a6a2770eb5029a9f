/*
 * JLabel subtype that adds no behaviour of its own.
 */
package unnamed;

import javax.swing.JLabel;

class MaskJLabel extends JLabel{
	
}
