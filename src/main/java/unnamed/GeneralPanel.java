package unnamed;

import javax.swing.JPanel;

/**
 * The General tab of the settings panel.
 */
class GeneralPanel extends JPanel {
}
