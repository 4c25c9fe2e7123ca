/*
 * Window that tells the user how to register the program. aktiv is true while it is open, so
 * only one is shown at a time.
 */
import javax.swing.JFrame;
import javax.swing.JLabel;

public class Regis extends JFrame {

    public static boolean aktiv = false;

    Regis() {
        super("Registration");
        add(new JLabel("To register MIDI Note Event Cleaner, please write to info@notecleaner.example."));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        aktiv = true;
        pack();
        setVisible(true);
    }

    /** Called when the window is closed. */
    public void dispose() {
        aktiv = false;
        super.dispose();
    }
}
