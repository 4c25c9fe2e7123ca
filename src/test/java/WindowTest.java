/*
 * The window's start, options, View menu, Exit paths and Help menu, through the real window.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Each test starts its own window; the settings file in the user's home and the browser log are
 * shared between tests, so both are reset.
 */
public class WindowTest {

    /**
     * The program reads its view scale from this file; it is deleted after each test so a saved
     * scale can't carry into the next start.
     */
    private static final File INI = new File(System.getProperty("user.home"), "Application Data/notecleaner/MIDINoteEventCleaner.ini");
    /**
     * Each URL opened through xdg-open is expected here as one line, as browsed reads it.
     */
    private static final File LOG = new File("stubs/xdg-open.log");

    @After
    public void close() throws Exception {
        Gui.closeAll();
        INI.delete();
    }

    @Test
    public void startsAtTheSavedViewSize() throws Exception {
        INI.getParentFile().mkdirs();
        INI.delete();
        // Starting with no settings file gives the base width.
        int width = Gui.start().getWidth();
        // Closing the first window lets Gui.start find the second one, since it returns the last
        // showing window it meets.
        Gui.closeAll();
        Files.writeString(INI.toPath(), "1.5\n");
        // A saved scale of 1.5 multiplies the width and rounds half up: a base width of 401 gives
        // 601.5 + 0.5 = 602.
        assertEquals((int)(1.5 * width + 0.5), Gui.start().getWidth());
    }

    @Test
    public void optionGroupsClearEachOther() throws Exception {
        NoteEventCleaner window = Gui.start();
        JCheckBox discard = Gui.find(window, JCheckBox.class, "Discard second Note On");
        JCheckBox breakFirst = Gui.find(window, JCheckBox.class, "Break first Note On");
        JCheckBox move = Gui.find(window, JCheckBox.class, "Move second Note On to right after first Note Off");
        JCheckBox firstOff = Gui.find(window, JCheckBox.class, "Use first Note Off");
        JCheckBox secondOff = Gui.find(window, JCheckBox.class, "Use second Note Off");
        // Discard, Break first and Move exclude each other, as do the two Note Off options.
        Gui.click(move);
        assertTrue(move.isSelected() && !discard.isSelected() && !breakFirst.isSelected());
        Gui.click(discard);
        assertTrue(discard.isSelected() && !move.isSelected() && !breakFirst.isSelected());
        Gui.click(breakFirst);
        assertTrue(breakFirst.isSelected() && !discard.isSelected() && !move.isSelected());
        Gui.click(secondOff);
        assertTrue(secondOff.isSelected() && !firstOff.isSelected());
        Gui.click(firstOff);
        assertTrue(firstOff.isSelected() && !secondOff.isSelected());
        // Clicking the selected option again clears it, so unlike a radio group both Note Off
        // options can be off.
        Gui.click(firstOff);
        assertFalse(firstOff.isSelected() || secondOff.isSelected());
    }

    @Test
    public void viewMenuScalesAndRestores() throws Exception {
        NoteEventCleaner window = Gui.start();
        JCheckBox option = Gui.find(window, JCheckBox.class, "Break first Note On");
        int width = window.getWidth(), height = window.getHeight(), font = option.getFont().getSize();
        Gui.click(Gui.find(window, JMenuItem.class, "XL"));
        assertTrue(window.getWidth() > width && window.getHeight() > height && option.getFont().getSize() > font);
        Gui.click(Gui.find(window, JMenuItem.class, "Normal"));
        // Normal must return to exactly the start size, not just shrink.
        assertEquals(width, window.getWidth());
        assertEquals(height, window.getHeight());
    }

    /** Child JVM: starts the program, picks XL, then leaves by the path named in args[0]. */
    public static void main(String[] args) throws Exception {
        NoteEventCleaner window = Gui.start();
        // XL makes the saved scale greater than one, which the parent test checks.
        Gui.click(Gui.find(window, JMenuItem.class, "XL"));
        // "close" sends the event a window gets from its title bar's close box; the other paths
        // click the Exit button or the Exit menu item.
        if (args[0].equals("close"))
            SwingUtilities.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
        else
            Gui.click(args[0].equals("button") ? Gui.find(window, JButton.class, "Exit") : Gui.find(window, JMenuItem.class, "Exit"));
    }

    @Test
    public void everyExitSavesTheView() throws Exception {
        // Each exit path runs in its own JVM with user.home set to target/exit-<path>, so each
        // writes its own settings file and INI stays untouched.
        for (String path : List.of("menu", "button", "close")) {
            File home = new File("target/exit-" + path);
            File ini = new File(home, "Application Data/notecleaner/MIDINoteEventCleaner.ini");
            ini.getParentFile().mkdirs();
            // Deleted first so that a file from an earlier run can't pass the check.
            ini.delete();
            Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"), "-Duser.home=" + home.getAbsolutePath(), "WindowTest", path)
                    .inheritIO().start();
            // The child must end within 60 seconds and with exit code 0.
            assertTrue(path, child.waitFor(60, TimeUnit.SECONDS));
            assertEquals(path, 0, child.exitValue());
            assertTrue(path, Double.parseDouble(Files.readString(ini.toPath())) > 1);
        }
    }

    @Test
    public void aboutShowsAllFiveValues() throws Exception {
        NoteEventCleaner window = Gui.start();
        CountDownLatch done = Gui.clickLater(Gui.find(window, JMenuItem.class, "About"));
        Window about = Gui.await("About");
        // Exactly one About dialog shows per click.
        assertEquals(1, Gui.showing("About").size());
        String message = (String)Gui.find(about, JOptionPane.class, null).getMessage();
        for (String value : List.of("MIDI Note Event Cleaner", "1.9", "© 2005-2020 Sample Developer", "info@notecleaner.example", "http://www.notecleaner.example/yamaha/software/nec"))
            assertTrue(value, message.contains(value));
        // Pressing OK ends the modal dialog, which lets the menu click return and count down the
        // latch.
        Gui.click(Gui.find(about, JButton.class, "OK"));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Checks that the option groups still react once the dialog has closed.
        Gui.click(Gui.find(window, JCheckBox.class, "Discard second Note On"));
        assertFalse(Gui.find(window, JCheckBox.class, "Break first Note On").isSelected());
    }

    /** Opens the item's window, opens no second one while it shows, and opens again once closed. */
    private Window opensOnce(String item, String title) throws Exception {
        NoteEventCleaner window = Gui.start();
        // The item is sought inside the Help menu because JMenu is itself a JMenuItem, so
        // searching the window for "Help" would match the menu.
        JMenuItem menuItem = Gui.find(Gui.find(window, JMenu.class, "Help"), JMenuItem.class, item);
        Gui.click(menuItem);
        Window opened = Gui.await(title);
        // A second click while the window shows must not open another one; the class's aktiv flag
        // tracks that it is open.
        Gui.click(menuItem);
        assertEquals(1, Gui.showing(title).size());
        // Closing runs DISPOSE_ON_CLOSE, whose dispose override clears aktiv; the empty
        // invokeAndWait lets pending events finish so the window no longer counts as showing.
        SwingUtilities.invokeAndWait(() -> opened.dispatchEvent(new WindowEvent(opened, WindowEvent.WINDOW_CLOSING)));
        SwingUtilities.invokeAndWait(() -> {});
        assertTrue(Gui.showing(title).isEmpty());
        Gui.click(menuItem);
        return Gui.await(title);
    }

    @Test
    public void helpShowsTheReadmeOnce() throws Exception {
        Window help = opensOnce("Help", "Help");
        JTextArea text = (JTextArea)Gui.find(help, JTextArea.class, null);
        // The window must show readme.txt exactly as read.
        assertEquals(Files.readString(new File("readme.txt").toPath()), text.getText());
        assertFalse(text.isEditable());
    }

    @Test
    public void registrationShowsHowToRegisterOnce() throws Exception {
        Window regis = opensOnce("Registration", "Registration");
        assertNotNull(Gui.find(regis, JLabel.class, "To register MIDI Note Event Cleaner, please write to info@notecleaner.example."));
    }

    /** Waits for the browser stand-in to log one more line and returns it. */
    private String browsed(int lines) throws Exception {
        // Polls up to 200 times 50 ms, ten seconds in all, until the log holds at least lines
        // entries; the count is cumulative because each test that uses the log deletes it first.
        for (int i = 0; i < 200 && (!LOG.exists() || Files.readAllLines(LOG.toPath()).size() < lines); i++)
            Thread.sleep(50);
        // The wanted entry is the newest one, at index lines - 1.
        return Files.readAllLines(LOG.toPath()).get(lines - 1);
    }

    @Test
    public void helpItemsOpenTheirPages() throws Exception {
        LOG.delete();
        NoteEventCleaner window = Gui.start();
        Gui.click(Gui.find(window, JMenuItem.class, "Online Help"));
        assertEquals("http://www.notecleaner.example/yamaha/software/nec/help.htm", browsed(1));
        Gui.click(Gui.find(window, JMenuItem.class, "Check for new Version"));
        // The version in this URL matches the 1.9 that the About dialog shows.
        assertEquals("http://www.notecleaner.example/yamaha/software/nec/index.htm#1.9", browsed(2));
        Gui.click(Gui.find(window, JMenuItem.class, "Technical Help"));
        assertEquals("http://www.notecleaner.example/yamaha/articles/software_5.htm", browsed(3));
    }

    @Test
    public void helpWithoutItsFileOpensTheOnlineHelp() throws Exception {
        LOG.delete();
        // The missing file makes the FileReader throw, so the constructor opens the url and
        // returns before setting aktiv or showing the frame.
        SwingUtilities.invokeAndWait(() -> new Help("no-such-file.txt", "http://www.notecleaner.example/help.htm"));
        assertEquals("http://www.notecleaner.example/help.htm", browsed(1));
        assertTrue(Gui.showing("Help").isEmpty());
        assertFalse(Help.aktiv);
    }
}
