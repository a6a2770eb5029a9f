/*
 * Starts the program fresh without accepting the agreement and checks that a click on the still
 * disabled Agree button changes nothing. It then reads the text to its end and agrees, expecting
 * the main window and a stored acceptance.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.AppDriver.*;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

/** Job 1: the agreement comes first, and Agree works only once it has been read to its end. */
class AgreementTest {

	@Test
	void agreeOpensTheMainWindowOnlyAfterTheTextIsScrolledToItsEnd() throws Exception {
		start(false, TWO_CAMERAS);
		JButton agree = button(JButton.class, "Agree");
		waitFor("the agreement", agree::isShowing);
		assertFalse(onEdt(agree::isEnabled));

		click(agree);
		pause(1000);
		assertTrue(onEdt(agree::isShowing), "a disabled Agree did something");
		// start deleted config.xml, so its absence here shows that the click stored no acceptance.
		assertFalse(Files.exists(Path.of("config.xml")));

		acceptAgreement();
		waitFor("the main window", () -> "Visualizer".equals(Visualizer.demo.getTitle()));
		waitFor("the acceptance in config.xml", () -> Files.exists(Path.of("config.xml")));
		assertTrue(read("config.xml").contains("eula_agree_ver=\"" + Visualizer.appVer + "\""));
	}
}
