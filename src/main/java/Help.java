/*
 * Window that shows a help text file; when the file cannot be read, the online help at url is
 * opened instead. aktiv is true while the window is open, so only one is shown at a time.
 */
import java.io.FileReader;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Help extends JFrame {

    public static boolean aktiv = false;

    Help(String file, String url) {
        super("Help");
        JTextArea text = new JTextArea(25, 70);
        try {
            FileReader reader = new FileReader(file);
            text.read(reader, null);
            reader.close();
        } catch (Exception e) {
            new Browse(url);
            return;
        }
        text.setEditable(false);
        add(new JScrollPane(text));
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
