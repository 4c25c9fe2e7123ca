/*
 * Swing window that rewrites MIDI files to clean up overlapping note events. A second Note On
 * arrives for a channel and note that is still sounding, and the checkboxes choose how to resolve
 * it. Opening files runs cleanFile once per selected file: it checks the raw bytes, then copies
 * each track event by event into a new Sequence, and asks where to save the result. resizeUI
 * scales every component by a factor kept in view. That factor is written to an ini file under the
 * user's home on exit and reapplied at the next start.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;

public class NoteEventCleaner extends JFrame implements ActionListener {

    private String copyright = "© 2005-2020 Sample Developer";
    private String email = "info@notecleaner.example";
    private String www = "http://www.notecleaner.example/yamaha/software/nec";
    private String ver = "1.9";
    private String app_name = "MIDI Note Event Cleaner";

    protected static String sep = System.getProperty( "file.separator" );
    private static File appDataDir = new File(System.getProperty("user.home"), "Application Data");
    /**
     * Holds the ini file; the constructor creates this folder and its parent before reading, and
     * save writes into it.
     */
    private static File iniDir = new File (System.getProperty("user.home"), "Application Data" + sep + "notecleaner");
    /**
     * view is the product of all scales applied so far, so 1 means normal size; view_ini is the
     * scale read from the ini file at startup.
     */
    private double view = 1, view_ini = 1;
    /**
     * Growth factor per view size; size n in the View menu means a total scale of step to the
     * power n.
     */
    private double step;
    /**
     * Guard so only the outermost resizeUI call in a chain scales the menu fonts and updates view;
     * the recursive calls see it set.
     */
    private boolean set_once = false;
    private Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    /**
     * Last font made by the menu-item loop in resizeUI; it is reused for the menus, buttons,
     * checkboxes and the file chooser.
     */
    Font menuFont;
    //**************** Menulinie *******************
    private JMenuBar bar;
    private JMenu fileMenu, viewMenu, helpMenu;
    private JMenuItem open, exit, w0, w1, w2, w3, w4, w5, onlineHelp, help, tech_help, regis, about, checkNew;
    //**************** Flueben *********************
    private JCheckBox discardNoteOn, breakNoteOn, moveNoteOn, firstNoteOff, secondNoteOff;
    private JButton close;
    private JLabel lab;
    private static File midifile;
    private byte[] content, mess;
    private String filename, styleName;
    private Sequence midi, output;
    private Track[] inTrack, outTrack;
    private MidiEvent event;
    private MidiMessage message;
    private long lastTick, runTicks;
    private int m_end;
    private int fileRes, status;
    /**
     * Per-track state, each indexed [channel 0-15][note 0-127] and rebuilt for every track in
     * cleanFile.
     */
    private boolean[][] notes, remember, remember2, move;
    private int[][] moveVal;

    NoteEventCleaner() {
        super("MIDI Note Event Cleaner");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                save();
                System.exit(0);
            }
        });
        // A missing or unreadable ini file lands in the empty catch, so view_ini stays 1 and the
        // window opens at normal size.
        try {
            if (!appDataDir.exists())
                appDataDir.mkdir();
            if (!iniDir.exists())
                iniDir.mkdir();
            File file = new File(iniDir, "MIDINoteEventCleaner.ini");
            BufferedReader reader = new BufferedReader(new FileReader(file.getAbsolutePath()));
            String line;
            int cnt = 0;
            // Only the first line is parsed, as the saved view factor; any later lines are counted
            // and ignored.
            while ((line = reader.readLine()) != null) {
                if (cnt == 0)
                    view_ini = Double.parseDouble(line);
                cnt++;
            }
            reader.close();
        } catch (Exception e) {}
        //**************** Menulinie ****************
        setBackground(Color.lightGray);
        bar = new JMenuBar(); setJMenuBar(bar);
        fileMenu = new JMenu("File");
        open = new JMenuItem("Open MIDI File(s)"); open.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK)); open.addActionListener(this); fileMenu.add(open);
        fileMenu.addSeparator();
        exit = new JMenuItem("Exit"); exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK)); exit.addActionListener(this); fileMenu.add(exit);
        bar.add(fileMenu);
        viewMenu = new JMenu("View");
        w0 = new JMenuItem("Normal"); w0.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_0, InputEvent.CTRL_MASK)); w0.addActionListener(this); viewMenu.add(w0);
        w1 = new JMenuItem("Large"); w1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_MASK)); w1.addActionListener(this); viewMenu.add(w1);
        w2 = new JMenuItem("XL"); w2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.CTRL_MASK)); w2.addActionListener(this); viewMenu.add(w2);
        w3 = new JMenuItem("XXL"); w3.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.CTRL_MASK)); w3.addActionListener(this); viewMenu.add(w3);
        w4 = new JMenuItem("XXXL"); w4.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.CTRL_MASK)); w4.addActionListener(this); viewMenu.add(w4);
        w5 = new JMenuItem("XXXXL"); w5.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_5, InputEvent.CTRL_MASK)); w5.addActionListener(this); viewMenu.add(w5);
        bar.add(viewMenu);
        helpMenu = new JMenu("Help");
        onlineHelp = new JMenuItem("Online Help"); onlineHelp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK)); onlineHelp.addActionListener(this); helpMenu.add(onlineHelp);
        help = new JMenuItem("Help"); help.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK)); help.addActionListener(this); helpMenu.add(help);
        tech_help = new JMenuItem("Technical Help"); tech_help.addActionListener(this); helpMenu.add(tech_help);
        helpMenu.addSeparator();
        checkNew = new JMenuItem("Check for new Version"); checkNew.addActionListener(this); helpMenu.add(checkNew);
        regis = new JMenuItem("Registration"); regis.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK)); regis.addActionListener(this); helpMenu.add(regis);
        about = new JMenuItem("About"); about.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK)); about.addActionListener(this); helpMenu.add(about);
        bar.add(helpMenu);
        //**************** Flueben ****************
        setLayout(new GridLayout(4,1));
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1,2));
        breakNoteOn = new JCheckBox("Break first Note On"); breakNoteOn.setSelected(true); breakNoteOn.addActionListener(this); panel.add(breakNoteOn);
        firstNoteOff = new JCheckBox("Use first Note Off"); firstNoteOff.setSelected(true); firstNoteOff.addActionListener(this); panel.add(firstNoteOff);
        add(panel);
        JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayout(1,2));
        discardNoteOn = new JCheckBox("Discard second Note On"); discardNoteOn.addActionListener(this); panel1.add(discardNoteOn);
        secondNoteOff = new JCheckBox("Use second Note Off"); secondNoteOff.addActionListener(this); panel1.add(secondNoteOff);
        add(panel1);
        JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayout(1,1));
        moveNoteOn = new JCheckBox("Move second Note On to right after first Note Off"); moveNoteOn.addActionListener(this); panel2.add(moveNoteOn);
        add(panel2);
        JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayout(1,3));
        lab = new JLabel("");panel3.add(lab);
        panel3.add(new JLabel (""));
        close = new JButton("Exit");  close.addActionListener(this); panel3.add(close);
        add(panel3);
        setResizable(false);
        pack();
        setIconImage(Toolkit.getDefaultToolkit().getImage("icon.gif"));
        // Fifth root of the screen-to-window ratio on each axis, taking the smaller, so step^5
        // (the XXXXL size) still fits the screen; e.g. 1920/400 = 4.8 gives about 1.369.
        double s1 = Math.pow((screen.width / (double)(getWidth())), 0.2);
        double s2 = Math.pow((screen.height / (double)(getHeight())), 0.2);
        if (s1 > s2)
            step = s2;
        else
            step = s1;
        // Capped so sizes grow by at most 14.8% per step; in the example above step becomes 1.148.
        if (step > 1.148) step = 1.148;
        // Must run after pack so the window has a real size to scale, and it also centres the
        // window.
        resizeUI(view_ini, this);
        setVisible(true);
    }

    /**
     * Scales the container's size, then recurses into child containers and scales each leaf's size
     * and font, rounding by adding 0.5 before truncation. Callers pass target/view, so view ends
     * equal to the target.
     */
    public void resizeUI(double scale, Container container) {
        // Font sizes here are scaled from the current font, so doing it once per top-level call
        // avoids compounding the factor in recursion.
        if (!set_once) {
            view *= scale;
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu menu = bar.getMenu(i);
                for (int j = 0; j < menu.getMenuComponentCount(); j++) {
                    JMenuItem item = menu.getItem(j);
                    try {
                        menuFont = item.getFont();
                        int f_size = menuFont.getSize();
                        int f_type = menuFont.getStyle();
                        // Size rounds to nearest, e.g. a 12pt font at scale 1.148 gives
                        // (int)(13.776 + 0.5) = 14.
                        menuFont = new Font(null, f_type, (int)(scale * f_size + 0.5));
                        item.setFont(menuFont);
                    }
                    catch(Exception e) {}
                }
            }
            // menuFont is the last menu item's scaled font and is applied to all of these, so they
            // share one size.
            close.setFont(menuFont);
            fileMenu.setFont(menuFont);
            viewMenu.setFont(menuFont);
            helpMenu.setFont(menuFont);
            discardNoteOn.setFont(menuFont);
            breakNoteOn.setFont(menuFont);
            moveNoteOn.setFont(menuFont);
            firstNoteOff.setFont(menuFont);
            secondNoteOff.setFont(menuFont);
            set_once = true;
        }
        // Components that are Containers, which includes Swing widgets, recurse instead of taking
        // the leaf branch.
        Component[] component = container.getComponents();
        Dimension dim = container.getSize();
        dim.height = (int)(scale*dim.height+0.5);
        dim.width = (int)(scale*dim.width+0.5);
        container.setSize(dim);
        for (int c = 0; c < component.length; c++) {
            if (component[c] instanceof Container)
                resizeUI(scale, (Container)(component[c]));
            else {
                Dimension dimension = component[c].getSize();
                dimension.height = (int)(scale*dimension.height+0.5);
                dimension.width = (int)(scale*dimension.width+0.5);
                component[c].setSize(dimension);
                Font font = component[c].getFont();
                int f_size = font.getSize();
                int f_type = font.getStyle();
                Font scaled = new Font(null, f_type, (int)(scale * f_size + 0.5));
                component[c].setFont(scaled);
            }
        }
        // Recentres the frame on the screen after each resize; recursion repeats this harmlessly.
        setLocation(screen.width/2 - getWidth()/2, screen.height/2 - getHeight()/2);
    }

    /**
     * Overwrites the ini file with the current view factor; write errors are silently ignored.
     */
    private void save() {
        try {
            File file = new File(iniDir, "MIDINoteEventCleaner.ini");
            BufferedWriter out = new BufferedWriter(new FileWriter(file.getAbsolutePath(), false));
            out.write(""+view);
            out.close();
        } catch (IOException e) {}
    }

    public static void main(String[] args) {
        new NoteEventCleaner();
    }
    
    @Override
    public void actionPerformed( ActionEvent e ) {
        if (e.getSource() == exit || e.getSource() == close) {
            save();
            System.exit(0);
        }
        else if (e.getSource() == discardNoteOn) {
            // The three Note On options act like radio buttons: checking one clears the other two,
            // and unchecking leaves all three off.
            if (discardNoteOn.isSelected()) {
                breakNoteOn.setSelected(false);
                moveNoteOn.setSelected(false);
            }
        }
        else if (e.getSource() == breakNoteOn) {
            if (breakNoteOn.isSelected()) {
                discardNoteOn.setSelected(false);
                moveNoteOn.setSelected(false);
            }
        }
        else if (e.getSource() == moveNoteOn) {
            if (moveNoteOn.isSelected()) {
                discardNoteOn.setSelected(false);
                breakNoteOn.setSelected(false);
            }
        }
        else if (e.getSource() == firstNoteOff) {
            // Checking one Note Off option clears the other; unchecking one does not check the
            // other, so both can be off.
            if (firstNoteOff.isSelected())
                secondNoteOff.setSelected(false);
            else if (secondNoteOff.isSelected())
                firstNoteOff.setSelected(false);
        }
        else if (e.getSource() == secondNoteOff) {
            if (secondNoteOff.isSelected())
                firstNoteOff.setSelected(false);
            else if (firstNoteOff.isSelected())
                secondNoteOff.setSelected(false);
        }
        else if (e.getSource() == w0) {
            // Cleared so this resizeUI call rescales the menus and updates view again.
            set_once = false;
            // Divides by the current view so the result is absolute: from view 1.318, 1/view
            // returns exactly to 1.
            resizeUI(1/view, this);
        }
        else if (e.getSource() == w1) {
            set_once = false;
            resizeUI(step/view, this);
        }
        else if (e.getSource() == w2) {
            set_once = false;
            // E.g. with view = step, scale step*step/step = step, and view becomes step squared.
            resizeUI(step*step/view, this);
        }
        else if (e.getSource() == w3) {
            set_once = false;
            resizeUI(step*step*step/view, this);
        }
        else if (e.getSource() == w4) {
            set_once = false;
            resizeUI(step*step*step*step/view, this);
        }
        else if (e.getSource() == w5) {
            set_once = false;
            resizeUI(step*step*step*step*step/view, this);
        }
        else if (e.getSource() == onlineHelp) {
            new Browse(www + "/help.htm");
        }
        else if (e.getSource() == checkNew) {
            new Browse(www + "/index.htm#" + ver);
        }
        else if (e.getSource() == help) {
            // A new window is created only while the class's aktiv flag is false.
            if (!Help.aktiv)
                new Help("readme.txt", www + "/help.htm");
        }
        else if (e.getSource() == tech_help) {
            new Browse("http://www.notecleaner.example/yamaha/articles/software_5.htm");
        }
        else if (e.getSource() == regis) {
            if (!Regis.aktiv)
                new Regis();
        }
        else if (e.getSource() == about) {
            new About(copyright, email, www, ver, app_name);
        }
        else if (e.getSource() == open) {
            // Clears the status label so it shows the last message from this batch of files.
            lab.setText("");
            try {
                JFileChooser chooser = new JFileChooser("");
                Dimension size = chooser.getPreferredSize();
                // The chooser is sized by the current view so it matches the main window.
                size.height = (int)(view*size.height+0.5);
                size.width = (int)(view*size.width+0.5);
                chooser.setPreferredSize(new Dimension(size.width, size.height));
                chooser.setFileFilter(new FileNameExtensionFilter("MIDI Files", "mid", "kar"));
                setFileChooserFont(chooser.getComponents());
                chooser.setDialogTitle("Open MIDI File(s)");
                chooser.setMultiSelectionEnabled(true);
                // Each selected file is processed and saved in turn; an exception stops the
                // remaining files with no message.
                if (chooser.showOpenDialog(new JFrame ()) == JFileChooser.APPROVE_OPTION) {
                    File[] inFile = chooser.getSelectedFiles();
                    for (int i=0; i<inFile.length; i++) {
                        midifile = inFile[i];
                        cleanFile();
                    }
                }
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Walks the chooser's component tree and applies the shared menuFont to every component,
     * containers included.
     */
    private void setFileChooserFont(Component[] comp) {
        for (int x = 0; x < comp.length; x++) {
            if (comp[x] instanceof Container) setFileChooserFont(((Container)comp[x]).getComponents());
            try{comp[x].setFont(menuFont);}
            catch(Exception e){}
        }
    }
        
//MIDI stuff

	public void cleanFile() {
		// Buffer sized to the file length and filled byte by byte; the first four bytes must match
		// the standard MIDI header chunk ID or processing stops with a message.
		content = new byte[(int)midifile.length()];
		filename = midifile.getName();
		try {
			FileInputStream fis = new FileInputStream(midifile);
			int i, c;
			boolean read = false;
			i = 0;
			while(!read) {
				c = fis.read();
				if (c == -1) {
					read = true;
					break;
				}
				content[i] = (byte)c;
				if (i == 0 && content[i] != (byte)0x4D) {
					fis.close();
					lab.setText("Missing MIDI Header");
					return;
				}
				if (i == 1 && content[i] != (byte)0x54) {
					fis.close();
					lab.setText("Missing MIDI Header");
					return;
				}
				if (i == 2 && content[i] != (byte)0x68) {
					fis.close();
					lab.setText("Missing MIDI Header");
					return;
				}
				if (i == 3 && content[i] != (byte)0x64) {
					fis.close();
					lab.setText("Missing MIDI Header");
					return;
				}
				i++;
			}
			fis.close();
		}
		catch(IOException e) {
			lab.setText("File Read Error");
			return;
		}

		// Files under 100 bytes are rejected before any parsing.
		if (content.length<100) {
			lab.setText("Invalid MIDI File");// too short or empty
			return;
		}
		
		m_end = 0;
		boolean first_ok = false, last = false;
		if (content[0] == (byte)0x4D && content[1] == (byte)0x54 && content[2] == (byte)0x68 && content[3] == (byte)0x64)
			first_ok = true;
		if (first_ok == false) {
			lab.setText("Missing MIDI Header");
			return;
		}
		// Finds the first End of Track meta event (FF 2F 00); m_end is the index just past it and
		// marks where raw trailing bytes start.
		for (int i=0; i<(content.length-2); i++) {
			if (content[i] == (byte)0xFF && content[i+1] == (byte)0x2F && content[i+2] == (byte)0x00) {
				m_end = i + 3;
				last = true;
				break;
			}
		}
		if (last == false) {
			lab.setText("Missing MIDI End");
			return;
		}
		try {
			midi = MidiSystem.getSequence(midifile);
			inTrack = midi.getTracks();
			fileRes = midi.getResolution();
			// Output has the same resolution and track count as the input; events are copied into
			// it rather than edited in place.
			output = new Sequence(Sequence.PPQ, fileRes, inTrack.length);
			outTrack = output.getTracks();
			for(int k = 0; k < inTrack.length; k++) {
				// Per channel and note: notes = sounding, remember = one Note Off still to
				// swallow, remember2 = next Note Off passes through, move = a delayed Note On is
				// pending with its velocity in moveVal.
				notes = new boolean[16][128];
				remember = new boolean[16][128];
				remember2 = new boolean[16][128];
				move = new boolean[16][128];
				moveVal = new int[16][128];
				for(int i = 0; i < inTrack[k].size(); i++) {
          			event = inTrack[k].get(i);
          			runTicks = event.getTick();
					message = event.getMessage();
					mess = message.getMessage();
					status = message.getStatus();
					// Status 144-159 is Note On, and status % 16 is the channel; a Note On with
					// velocity 0 counts as Note Off in the next branch.
					if (((status >= ShortMessage.NOTE_ON) && (status < ShortMessage.POLY_PRESSURE) && ((((ShortMessage)message).getData2()) > 0))) { // Note On
						// A first Note On is always copied and marks the note sounding.
						if (!notes[(status%16)][mess[1]]) {
							outTrack[k].add(event);
							notes[(status%16)][mess[1]] = true;
						}
						else if (notes[(status%16)][mess[1]] && breakNoteOn.isSelected() && (runTicks > lastTick + 1)) { // break first Note On
							if (secondNoteOff.isSelected())
								remember[(status%16)][mess[1]] = true;
							outTrack[k].add(event);
							ShortMessage noteOff = new ShortMessage();
							// Subtracting 16 turns Note On into Note Off on the same channel, e.g.
							// 145 (channel 1) becomes 129.
							noteOff.setMessage(status-16, mess[1], 0); 
							outTrack[k].add(new MidiEvent(noteOff, runTicks - 1));
						}
						else if (notes[(status%16)][mess[1]] && moveNoteOn.isSelected() && (runTicks > lastTick)) { // Note On, that you want to move (to right after first Note Off)
							move[(status%16)][mess[1]] =  true;
							moveVal[(status%16)][mess[1]] = (((ShortMessage)message).getData2());
						}
						else if (secondNoteOff.isSelected()) remember[(status%16)][mess[1]] = true;
					}
					else if (((status >= ShortMessage.NOTE_OFF) && (status < ShortMessage.NOTE_ON)) || ((status >= ShortMessage.NOTE_ON) && (status < ShortMessage.POLY_PRESSURE) && ((((ShortMessage)message).getData2()) == 0))) { // Note Off
						// A Note Off that belongs to a Note On reissued by the move option is
						// copied directly.
						if (remember2[(status%16)][mess[1]]) {
							outTrack[k].add(event);
							remember2[(status%16)][mess[1]] = false;
						}
						else if (notes[(status%16)][mess[1]]) {
							// Without remember the Note Off is copied and ends the note; with
							// remember it is dropped and the note stays sounding until a later
							// Note Off.
							if (!remember[(status%16)][mess[1]]) {
								outTrack[k].add(event);
								notes[(status%16)][mess[1]] = false;
							}
							else if (remember[(status%16)][mess[1]]) {
								remember[(status%16)][mess[1]] = false; // discard
							}
							// Adds the held Note On one tick after this Note Off, with its saved
							// velocity, and arms remember2 so its Note Off is kept.
							if (move[(status%16)][mess[1]]) {
								outTrack[k].add(event);
								ShortMessage noteOn = new ShortMessage();
								if (status < ShortMessage.NOTE_ON) status += 16;
								// Adding 16 turns a 128-143 Note Off status into the Note On of
								// the same channel; status % 16 is unchanged.
								noteOn.setMessage(status, mess[1], moveVal[(status%16)][mess[1]]); 
								outTrack[k].add(new MidiEvent(noteOn, runTicks + 1));
								move[(status%16)][mess[1]] = false;
								remember2[(status%16)][mess[1]] = true;
							}
						}
					}
					else {
						outTrack[k].add(event);
					}
					lastTick = runTicks;
				}
				// Notes still sounding at the end of the track get a Note Off one tick before the
				// last event's tick.
				for (int l=0; l<16; l++)
					for (int m=0; m<128; m++)
						if (notes[l][m]) {
							ShortMessage noteOff = new ShortMessage();
							noteOff.setMessage(l + ShortMessage.NOTE_OFF, m, 0);
							outTrack[k].add(new MidiEvent(noteOff, lastTick - 1));
							notes[l][m] = false;
						}
			}
		}
		catch (Exception e) {
			lab.setText("Internal MIDI Error");
			return;
		}
		// Proposes the input file name with a leading underscore; cancelling the save dialog
		// reports a write error.
		File outFile = new File("_"+filename);
		JFileChooser saveChooser = new JFileChooser("");
		saveChooser.setSelectedFile(outFile);
		saveChooser.setDialogTitle("Save Cleaned MIDI File");
		if (saveChooser.showSaveDialog(new Frame()) != JFileChooser.APPROVE_OPTION) {
			lab.setText("File Write Error");
			return;
		}
		// Builds the path from the chooser's directory and the chosen name.
		outFile = new File ( saveChooser.getCurrentDirectory() + sep + saveChooser.getSelectedFile().getName() );
		try {
            // A single-track result is written as type 0, and the input's raw bytes after its
            // first End of Track are appended to it. Multi-track results are written as type 1
            // with nothing appended.
            if (inTrack.length == 1) {
			    MidiSystem.write(output, 0, outFile);
				FileOutputStream fos = new FileOutputStream(outFile, true);
				fos.write(content, m_end, (content.length - m_end));
				fos.close();
			}
			else
                MidiSystem.write(output, 1, outFile);
		}
		catch (Exception e) {
			lab.setText("File Write Error");
			return;
		}
	}

}
