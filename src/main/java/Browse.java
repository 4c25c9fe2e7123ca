/*
 * Opens a web page in the user's browser: through java.awt.Desktop where the platform supports
 * it, else through the desktop's standard launcher command xdg-open.
 */
import java.awt.Desktop;
import java.net.URI;

public class Browse {

    Browse(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
                Desktop.getDesktop().browse(new URI(url));
            else
                Runtime.getRuntime().exec(new String[] {"xdg-open", url});
        } catch (Exception e) {}
    }
}
