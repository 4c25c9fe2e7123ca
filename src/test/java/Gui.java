/*
 * Test helper: starts the program as main does and finds and drives its windows and components.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

public class Gui {

    static NoteEventCleaner start() throws Exception {
        NoteEventCleaner.main(new String[0]);
        SwingUtilities.invokeAndWait(() -> {});
        NoteEventCleaner window = null;
        for (Frame frame : Frame.getFrames())
            if (frame instanceof NoteEventCleaner && frame.isShowing())
                window = (NoteEventCleaner)frame;
        return window;
    }

    static void closeAll() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows())
                window.dispose();
        });
    }

    /** The component of that type whose text is text (any, if null), searched through menus too. */
    static <T extends Component> T find(Container root, Class<T> type, String text) {
        List<Component> children = new ArrayList<>(List.of(root.getComponents()));
        if (root instanceof JMenu)
            children.addAll(List.of(((JMenu)root).getMenuComponents()));
        for (Component child : children) {
            if (type.isInstance(child) && (text == null || text.equals(child instanceof JLabel ? ((JLabel)child).getText()
                    : child instanceof AbstractButton ? ((AbstractButton)child).getText() : null)))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container)child, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static void click(AbstractButton button) throws Exception {
        SwingUtilities.invokeAndWait(button::doClick);
    }

    /** Clicks on the event thread without waiting, for items that open a modal dialog. */
    static CountDownLatch clickLater(AbstractButton button) {
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            button.doClick();
            done.countDown();
        });
        return done;
    }

    static List<Window> showing(String title) {
        List<Window> windows = new ArrayList<>();
        for (Window window : Window.getWindows())
            if (window.isShowing() && title.equals(window instanceof Dialog ? ((Dialog)window).getTitle() : window instanceof Frame ? ((Frame)window).getTitle() : null))
                windows.add(window);
        return windows;
    }

    /** Waits up to ten seconds for a window with that title to show. */
    static Window await(String title) throws Exception {
        for (int i = 0; i < 200 && showing(title).isEmpty(); i++)
            Thread.sleep(50);
        if (showing(title).isEmpty())
            throw new AssertionError("no window " + title);
        return showing(title).get(0);
    }
}
