/*
 * Drives the Installer's configuration dialog on a real display. It checks how the install list is
 * filled, what Remove and Add do, the Help button, and the Installer Test program started by
 * InstallerPropsUI.main. The dialog is modal, so it is opened through invokeLater or on a thread
 * of its own. The test thread polls for windows with waitFor and visible, and changes the dialog's
 * components only on the event thread.
 */
package com.sun.pdasync.Conduits.Installer;

import static com.sun.pdasync.Conduits.Installer.PalmFiles.INSTALL_DIR;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.pdasync.SyncUtils.SyncConstants;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import palm.conduit.ConfigureConduitInfo;

// Needs a display: run under xvfb-run.
public class InstallerPropsUITest
{
    @Before
    public void setUp() throws Exception
    {
	PalmFiles.reset();
    }

    @Test
    public void configureListsRemovesAndCloses() throws Exception
    {
	PalmFiles.app(INSTALL_DIR, "b.prc", "B", "appl", 0);
	PalmFiles.app(INSTALL_DIR, "c.pdb", "C", "DATA", 0);
	PalmFiles.app(INSTALL_DIR, "a.pdb", "A", "DATA", 0);
	new File(INSTALL_DIR, "notes.txt").createNewFile();

	// configure does not return until the dialog is closed, so it runs on its own thread; the join
	// at the end checks that it returned after Close.
	Thread host = new Thread(() -> new InstallerConduit().configure(new ConfigureConduitInfo()));
	host.start();
	InstallerPropsUI dialog = waitFor(() -> visible(InstallerPropsUI.class));
	// The list is sorted by name, and notes.txt is left out because FileNameFilter accepts only
	// subfolders and file types the conduit installs.
	assertArrayEquals(new String[] { "a.pdb", "b.prc", "c.pdb" }, dialog.getInstallList());

	// Remove the selected file, then all: Remove is disabled on an empty list
	SwingUtilities.invokeAndWait(() -> {
	    // Index 1 of the sorted list is b.prc.
	    dialog.installList.setSelectedIndex(1);
	    dialog.removeButton.doClick();
	});
	assertFalse(new File(INSTALL_DIR, "b.prc").exists());
	assertArrayEquals(new String[] { "a.pdb", "c.pdb" }, dialog.getInstallList());
	SwingUtilities.invokeAndWait(() -> {
	    // With nothing selected, each click still removes one entry; two clicks remove a.pdb and
	    // c.pdb.
	    dialog.removeButton.doClick();
	    dialog.removeButton.doClick();
	});
	assertFalse(dialog.removeButton.isEnabled());
	// Remove deletes only the files it listed; notes.txt stays in the folder.
	assertArrayEquals(new String[] { "notes.txt" }, INSTALL_DIR.list());

	SwingUtilities.invokeAndWait(() -> dialog.closeBtn.doClick());
	host.join(5000);
	assertFalse(host.isAlive() || dialog.isVisible());
    }

    @Test
    public void installerTestProgramAddsOnANewAccountAndShowsHelp() throws Exception
    {
	File chosen = PalmFiles.app(new File(SyncConstants.HOME_DIR, "downloads"), "Chess.prc", "Chess", "appl", 0);
	// main shows a frame titled "Installer Test"; the first component of its content pane is the
	// button that opens the dialog.
	SwingUtilities.invokeAndWait(() -> InstallerPropsUI.main(new String[0]));
	JFrame frame = waitFor(() -> {
	    for (Frame f : Frame.getFrames())
		if (f.isShowing() && "Installer Test".equals(f.getTitle()))
		    return (JFrame)f;
	    return null;
	});
	JButton show = (JButton)frame.getContentPane().getComponent(0);
	// invokeLater, because a modal dialog opened inside invokeAndWait would block the test thread.
	SwingUtilities.invokeLater(show::doClick);
	InstallerPropsUI dialog = waitFor(() -> visible(InstallerPropsUI.class));
	// With the install folder empty, Remove starts out disabled.
	assertFalse(dialog.removeButton.isEnabled());

	// Add: choose the file in the file chooser
	add(dialog, chosen);
	// Add copies the chosen file into the install folder, which enables Remove.
	assertTrue(dialog.removeButton.isEnabled());
	assertArrayEquals(new String[] { "Chess.prc" }, dialog.getInstallList());
	File installed = new File(INSTALL_DIR, "Chess.prc");
	assertTrue(installed.exists());

	// Add the same file again, now chosen in the install folder: it is kept
	long length = installed.length();
	add(dialog, installed);
	assertEquals(length, installed.length());
	assertArrayEquals(new String[] { "Chess.prc" }, dialog.getInstallList());

	// Help opens a dialog titled "PDASync Help"; it is closed before the dialog and frame are
	// closed.
	SwingUtilities.invokeLater(() -> dialog.helpBtn.doClick());
	Window help = waitFor(() -> {
	    for (Window w : Window.getWindows())
		if (w.isShowing() && w instanceof Dialog && "PDASync Help".equals(((Dialog)w).getTitle()))
		    return w;
	    return null;
	});
	SwingUtilities.invokeAndWait(() -> {
	    help.dispose();
	    dialog.closeBtn.doClick();
	    frame.dispose();
	});
    }

    // Press Add, choose the file in the file chooser and wait until the Add is done
    private static void add(InstallerPropsUI dialog, File file) throws Exception
    {
	// The file chooser is modal, so Add is pressed through invokeLater and the test waits until
	// the chooser shows.
	SwingUtilities.invokeLater(() -> dialog.addButton.doClick());
	waitFor(() -> dialog.addAppFileChooser.isShowing() ? dialog : null);
	SwingUtilities.invokeAndWait(() -> {
	    dialog.addAppFileChooser.setSelectedFile(file);
	    // Approving closes the chooser and lets the Add go on.
	    dialog.addAppFileChooser.approveSelection();
	});
	waitFor(() -> dialog.addAppFileChooser.isShowing() ? null : dialog);
	// An empty task run with invokeAndWait starts only after the events queued before it, so the
	// Add's updates to the list and the button are done before the assertions.
	SwingUtilities.invokeAndWait(() -> {});
    }

    private static <T extends Window> T visible(Class<T> type)
    {
	// Returns the first showing window of the given class, or null so that waitFor tries again.
	for (Window w : Window.getWindows())
	    if (type.isInstance(w) && w.isShowing())
		return type.cast(w);
	return null;
    }

    private static <T> T waitFor(Callable<T> found) throws Exception
    {
	// Tries up to 100 times, 100 ms apart, about 10 s in all, and then fails with "not shown".
	for (int i = 0; i < 100; i++) {
	    T t = found.call();
	    if (t != null)
		return t;
	    Thread.sleep(100);
	}
	throw new AssertionError("not shown");
    }
}
