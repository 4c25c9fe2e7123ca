/*
 * File > Open MIDI File(s) through the real window and its file dialogs: the cleaning rules and
 * the status messages.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each test drives its own window through real file dialogs and reads back the written MIDI file;
 * every file lives in the temporary folder, so a test can count what was written.
 */
public class CleanTest {

    /** Note 60 twice without overlap, then note 64 with a second Note On before its Note Off. */
    private static final int[][] NOTES = {{60, 0, 100}, {60, 200, 300}, {64, 400, 600}, {64, 500, 700}};
    /**
     * Note 60 never overlaps itself, so every option leaves these four events as they are; each
     * expected string starts with them.
     */
    private static final String PLAIN = "60+0 60-100 60+200 60-300 ";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private NoteEventCleaner window;

    @Before
    public void open() throws Exception {
        window = Gui.start();
    }

    @After
    public void close() throws Exception {
        Gui.closeAll();
    }

    private File midi(String name, int tracks) throws Exception {
        Sequence sequence = new Sequence(Sequence.PPQ, 96);
        for (int t = 0; t < tracks; t++) {
            Track track = sequence.createTrack();
            byte[] text = "A text event that makes the file longer than 100 bytes".getBytes();
            track.add(new MidiEvent(new MetaMessage(1, text, text.length), 0));
            for (int[] note : NOTES) {
                track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, note[0], 100), note[1]));
                track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, note[0], 0), note[2]));
            }
        }
        File file = new File(dir.getRoot(), name);
        // A single track is written as MIDI type 0 and more tracks as type 1, since type 0 holds
        // one track only; cleansEachSelectedFile checks that each type is kept.
        MidiSystem.write(sequence, tracks == 1 ? 0 : 1, file);
        return file;
    }

    private File file(String name, byte[] content) throws Exception {
        return Files.write(new File(dir.getRoot(), name).toPath(), content).toFile();
    }

    /** Picks the files in the open dialog, then answers each save dialog with a name, or cancels on null. */
    private void clean(File[] files, String... saveAs) throws Exception {
        // The open dialog is modal, so the click runs later on the event thread; the latch counts
        // down only once the whole handler, save dialogs included, has returned.
        CountDownLatch done = Gui.clickLater(Gui.find(window, JMenuItem.class, "Open MIDI File(s)"));
        JFileChooser chooser = Gui.find(Gui.await("Open MIDI File(s)"), JFileChooser.class, null);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFiles(files);
            chooser.approveSelection();
        });
        // One save dialog is expected per name, in the order of the files; bad files get no names,
        // since the tests expect them to raise no save dialog.
        for (String name : saveAs) {
            JFileChooser save = Gui.find(Gui.await("Save Cleaned MIDI File"), JFileChooser.class, null);
            SwingUtilities.invokeAndWait(() -> {
                if (name == null)
                    save.cancelSelection();
                else {
                    save.setSelectedFile(new File(dir.getRoot(), name));
                    save.approveSelection();
                }
            });
        }
        // Fails if the click handler is still blocked after 20 seconds, for example on a dialog
        // nobody answered.
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /** The notes of the file's first track in order, as note+tick for Note On and note-tick for Note Off. */
    private String notes(String name) throws Exception {
        Track track = MidiSystem.getSequence(new File(dir.getRoot(), name)).getTracks()[0];
        StringBuilder notes = new StringBuilder();
        for (int i = 0; i < track.size(); i++)
            if (track.get(i).getMessage() instanceof ShortMessage) {
                ShortMessage message = (ShortMessage)track.get(i).getMessage();
                // A Note On with velocity 0 counts as a Note Off, so either form of note end
                // prints as a minus.
                boolean on = message.getCommand() == ShortMessage.NOTE_ON && message.getData2() > 0;
                notes.append(message.getData1()).append(on ? "+" : "-").append(track.get(i).getTick()).append(" ");
            }
        return notes.toString();
    }

    private String cleanedWith(String option) throws Exception {
        Gui.click(Gui.find(window, JCheckBox.class, option));
        clean(new File[] {midi("song.mid", 1)}, "out.mid");
        return notes("out.mid");
    }

    @Test
    public void cleansEachSelectedFile() throws Exception {
        clean(new File[] {midi("one.mid", 1), midi("two.mid", 2)}, "_one.mid", "_two.mid");
        assertEquals(0, MidiSystem.getMidiFileFormat(new File(dir.getRoot(), "_one.mid")).getType());
        // With no option clicked, the overlapped note 64 is cut at 499, one tick before the second
        // Note On at 500; the second note ends at the first Note Off, 600, and the Note Off at 700
        // is gone.
        assertEquals(PLAIN + "64+400 64-499 64+500 64-600 ", notes("_one.mid"));
        assertEquals(1, MidiSystem.getMidiFileFormat(new File(dir.getRoot(), "_two.mid")).getType());
    }

    @Test
    public void discardKeepsTheFirstNote() throws Exception {
        // The second Note On at 500 and the surplus Note Off at 700 are dropped, leaving one note
        // from 400 to 600.
        assertEquals(PLAIN + "64+400 64-600 ", cleanedWith("Discard second Note On"));
    }

    @Test
    public void moveStartsTheSecondNoteAfterTheFirstNoteOff() throws Exception {
        // The second note starts at 601, one tick after the first Note Off at 600, and keeps its
        // end at 700.
        assertEquals(PLAIN + "64+400 64-600 64+601 64-700 ", cleanedWith("Move second Note On to right after first Note Off"));
    }

    @Test
    public void secondNoteOffEndsOnlyOverlappedNotes() throws Exception {
        // The first note still breaks at 499, but the second note now ends at the later Note Off,
        // 700.
        assertEquals(PLAIN + "64+400 64-499 64+500 64-700 ", cleanedWith("Use second Note Off"));
    }

    @Test
    public void badFilesShowTheirStatus() throws Exception {
        byte[] song = Files.readAllBytes(midi("song.mid", 1).toPath());
        // The cases are content with no MThd header, a valid file cut to 60 bytes, a header
        // followed only by zeros, and a header with other data; the last is encoded as ISO-8859-1
        // so each escape becomes exactly one byte.
        Object[][] cases = {
            {"Missing MIDI Header", ("RIFF" + "x".repeat(120)).getBytes()},
            {"Invalid MIDI File", Arrays.copyOf(song, 60)},
            {"Missing MIDI End", ("MThd" + "\0".repeat(120)).getBytes()},
            {"Internal MIDI Error", ("MThd" + "\1".repeat(113) + "\377\57\0").getBytes(StandardCharsets.ISO_8859_1)}};
        for (Object[] c : cases) {
            // bad.mid is overwritten each round.
            clean(new File[] {file("bad.mid", (byte[])c[1])});
            assertNotNull((String)c[0], Gui.find(window, JLabel.class, (String)c[0]));
        }
        // Cancelling the save dialog is reported as a write error.
        clean(new File[] {midi("cancel.mid", 1)}, (String)null);
        assertNotNull(Gui.find(window, JLabel.class, "File Write Error"));
        // Only song.mid, bad.mid and cancel.mid remain, so neither a bad file nor the cancelled
        // save wrote any output.
        assertEquals(3, dir.getRoot().list().length);
    }
}
