/*
 * Modal About message with the program's name, version, copyright and contact addresses.
 */
import javax.swing.JOptionPane;

public class About {

    About(String copyright, String email, String www, String ver, String app_name) {
        JOptionPane.showMessageDialog(null, app_name + " " + ver + "\n" + copyright + "\n" + email + "\n" + www,
                "About", JOptionPane.INFORMATION_MESSAGE);
    }
}
