package ralmedor;

import java.awt.Desktop;
import java.net.URI;

/**
 * Stand-in for the outside browser launcher: opens a URL in the system's browser through
 * java.awt.Desktop where it can browse, else through xdg-open. Throws when neither works.
 */
public class BrowserLauncher
{
	public static void openURL(String url) throws Exception
	{
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
		{
			Desktop.getDesktop().browse(new URI(url));
		}
		else
		{
			new ProcessBuilder("xdg-open", url).start();
		}
	}
}
