package com.sun.pdasync.Conduits.Installer;

import com.sun.pdasync.SharedUI.CommandPane;
import com.sun.pdasync.SharedUI.PDASyncHelp;
import com.sun.pdasync.SharedUI.SyncIcons;
import com.sun.pdasync.SyncUtils.SyncConstants;
import com.sun.pdasync.SyncUtils.SyncUtils;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileFilter;

/**
 * Launches the dialog to configure the installer conduit.
 */

public class InstallerPropsUI extends JDialog
{
    private static Locale theLocale;
    private static ResourceBundle installerRes;
    private static ResourceBundle installerTips;
    private static ResourceBundle commonRes;
    private static ResourceBundle commonTips;

    // Initialize the localization.
    static {
	// Any one missing bundle ends the JVM with status 1. Every label and tooltip below depends on
	// these bundles.
	try {
	    // ResourceBundle localization.
	    theLocale = Locale.getDefault();
	    installerRes =
		ResourceBundle.getBundle("com.sun.pdasync.ListResourceBundle.InstallerPropsUIMessages",
		    theLocale);
	    installerTips =
		ResourceBundle.getBundle("com.sun.pdasync.ListResourceBundle.InstallerPropsUITips",
		    theLocale);
	    commonRes =
		ResourceBundle.getBundle("com.sun.pdasync.ListResourceBundle.CommonUIMessages",
		    theLocale);
	    commonTips =
		ResourceBundle.getBundle("com.sun.pdasync.ListResourceBundle.CommonTips",
		    theLocale);
	} catch (MissingResourceException e) {
	    System.err.println("PDASync: can't find properties");
	    System.err.println("PDASync:" + e.getMessage());
	    System.exit(1);
	}
    }

    public JOptionPane installOptions;

    protected JList installList;
    protected DefaultListModel listModel;
    protected JButton addButton;
    protected JButton removeButton;
    protected JButton closeBtn;
    protected JButton helpBtn;

    protected JFrame winParent;

    // PilotApp "Add" file dialog variables
    protected JFileChooser addAppFileChooser;
    protected File addAppPath;

    // Install application directory
    protected File installDir;

    // Add and Remove button listener.
    private class ButtonsListener implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            // "Add" pressed - bring up FileChooser dialog.
            if (ev.getActionCommand().equals("AddItem")) {
                // The chooser's approve button is labelled with the localized "Add".
                int retVal =
                    addAppFileChooser.showDialog(winParent,
                        installerRes.getString("Add"));

                // "Add" pressed, a file selected to add.
                if (retVal == JFileChooser.APPROVE_OPTION) {
		    File file = addAppFileChooser.getSelectedFile();
		    // Only an existing file or directory is considered.
		    if (file.exists()) {
			// Get the file extension, add it if it is a PalmPilot
			// application (prc or pdb).
			String ext = SyncUtils.getExtension(file);
			// The extension match is exact and lowercase, so "APP.PRC" is not added.
			if (ext.equals("prc") ||
			    ext.equals("pdb")) {
			    try {
				copy(file);
			    } catch (IOException e) { 
				// Errors thrown out of copy are only printed, and the list is left as it was.
				System.out.println(e.getMessage());
			    } 
			}
		    }

                    // Save the current directory for next time
                    // user clicks "Add".
		    addAppPath = addAppFileChooser.getCurrentDirectory();

		   // "Add" Canceled, set current directory to where it
		   // was when the dialog was started.
		} else
		    addAppFileChooser.setCurrentDirectory(addAppPath);
            }

	    // "Remove" pressed, remove highlighted item from list.
            else if (ev.getActionCommand().equals("RemoveItem")) {
                // The list is single-selection, so this is one index, or -1 when nothing is
                // selected.
                int index = installList.getSelectedIndex();
                // Nothing selected, nothing to remove.
                if (index < 0)
                    return;
		// List entries are bare file names, resolved against INSTALL_DIR_PATH.
		String fileName = listModel.getElementAt(index).toString();

		// Build the full path of the file to remove from the
		// installation list directory.
		File file =
		    new File(SyncConstants.INSTALL_DIR_PATH, fileName);

		// Make sure the file exists, is readable and is not a directory.
                if (!file.exists() || !file.canRead() || file.isDirectory())
                    return;

		// Remove the file from the installation list directory and
		// remove the item from the installation JList.
		file.delete();
                listModel.removeElementAt(index);

		// Need to update the selected highlight item of the list box.
                int size = listModel.getSize();

		// Disable "Remove" button if last item in list removed.
                if (size == 0)
                    removeButton.setEnabled(false);

		// Update the highlighted selection to be where the element
		// was just removed.
		else {
                    // If the removed item was the last one, selection steps back. For example,
                    // with 3 items, removing index 2 leaves size 2, so index 1 is selected.
                    if (index == size)
                        index--;
                    installList.setSelectedIndex(index);
		}
            }
        }
    }

    // Add only palm applications (pdb and prc files) to the list.
    public static class PilotAppFilter extends FileFilter {
	private final InstallerPropsUI owner;

	public PilotAppFilter(InstallerPropsUI owner) {
		this.owner = owner;
	}

        public boolean accept(File f) {
            // Directories are accepted so the user can navigate in the chooser.
            if (f.isDirectory())
                return true;
	    String extension = SyncUtils.getExtension(f);
	    if (extension != null) {
		// This match is case-sensitive, the same as the check in ButtonsListener.
		if (extension.equals("prc") ||
		    extension.equals("pdb"))
		    return true;
                else
                    return false;
            }
            return false;
	}

        public String getDescription() {
	    // The description text comes from the resource bundle, keyed by this literal.
	    return installerRes.getString("*.prc, *.pdb");
	}
    }

    public InstallerPropsUI(JFrame parent) {
	// The final true makes the dialog modal.
	super(parent, installerRes.getString("Configure Installer Conduit"),
		true);

	winParent = parent;

	// Create the installation list directory.
	installDir = new File(SyncConstants.INSTALL_DIR_PATH);
	// If creation fails, setList later finds no directory and leaves the list empty.
	if (!installDir.exists())
	    installDir.mkdirs();

	// Create a file chooser dialog so user can select PalmPilot
	// applications to add to list.
	addAppPath = new File(SyncConstants.HOME_DIR);
	// addAppPath tracks the chooser's directory between uses and starts at HOME_DIR.
	addAppFileChooser = new JFileChooser(addAppPath);
	addAppFileChooser.setDialogTitle(
	    installerRes.getString("Add PalmPilot Applications"));
	addAppFileChooser.setFileFilter(new PilotAppFilter(this));

	// Use a JOptionPane as the content pane. The OptionPane will
	// contain the install panel, close button and help button.
	int btnCnt = 0;
	installOptions = new JOptionPane();
	// This is our panel to which we can add any buttons,
	// check boxes, etc to configure the Installer conduit.
	JPanel insP = new JPanel() {
            public Insets getInsets() {
                return new Insets(10, 0, 0, 10);
            }
        };
	insP.setLayout(new GridBagLayout());

        JLabel installLabel =
            new JLabel(installerRes.getString("PalmPilot applications to install:"));

	ButtonsListener cbl = new ButtonsListener();

	// Button "Add", used to add items to the list. Will launch a
	// file chooser dialog so user can select the file to add.
	addButton = new JButton(SyncIcons.PLUS);
	addButton.setToolTipText(installerTips.getString("Add to List"));
	addButton.setActionCommand("AddItem");
	addButton.addActionListener(cbl);
	// Negative margins keep the icon buttons tight around their icons.
	addButton.setMargin(new Insets(-1, -1, -1, -1));

	// Button "Remove", used to remove highlighted item selected from list.
	removeButton = new JButton(SyncIcons.MINUS);
	removeButton.setToolTipText(installerTips.getString("Remove"));
	removeButton.setActionCommand("RemoveItem");
	removeButton.addActionListener(cbl);
	removeButton.setMargin(new Insets(-1, -1, -1, -1));

	// Create a single selection JList that will be used to show
	// the PalmPilot applications in the installation list directory.
	listModel = new DefaultListModel();
	installList = new JList(listModel);
	installList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	// Create a vertical scrollable pane to contain the install list.
	JScrollPane installScrollPane = new JScrollPane(installList);
	installScrollPane.setVerticalScrollBarPolicy(
	    JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

	installScrollPane.setPreferredSize(new Dimension(310, 120));

	// This must run after removeButton, listModel and installList exist, because it fills the list
	// and enables or disables removeButton.
	setList();

	// For the first row, add the "Install list" label and the
	// "Add", "Remove" buttons.
        int gbcGridy = 0;
        try {
            CommandPane.addComponent(insP, installLabel, 0,
                gbcGridy, 1, 1, 0, GridBagConstraints.WEST,
                new Insets(0,0,5,0));
        } catch(AWTException ae1){}
        try {
            CommandPane.addComponent(insP, addButton, 1, gbcGridy, 1, 1,
                0, GridBagConstraints.EAST, new Insets(0,25,5,0));
        } catch(AWTException ae1){}
        try {
            CommandPane.addComponent(insP, removeButton, 2, gbcGridy, 1, 1,
                0, GridBagConstraints.EAST, new Insets(0,5,5,0));
        } catch(AWTException ae1){}
        gbcGridy++;

	// For the second row, add the installation JList
        try {
            CommandPane.addComponent(insP, installScrollPane, 0, gbcGridy,
                0, 1, 1, GridBagConstraints.WEST, null);
        } catch(AWTException ae1){}
	gbcGridy++;

	// For the thrid row, add a separator bar.
        try {
            CommandPane.addComponent(insP, new JSeparator(), 0, gbcGridy, 
                0, 1, 1, GridBagConstraints.CENTER, new Insets(10,0,0,0));
        } catch(AWTException ae1){}

        // Dialog boxes have close and help buttons. The "Close" button
	// is set as the initial value of the option pane.
        closeBtn = new JButton(commonRes.getString("Close"));
        closeBtn.setMargin(new Insets(4,4,4,4));
        closeBtn.setToolTipText(commonTips.getString("Dismiss dialog."));
	btnCnt++;

        helpBtn = new JButton(SyncIcons.HELP);
        helpBtn.setMargin(new Insets(-1,-1,-1,-1));
        helpBtn.setToolTipText(commonTips.getString("Display help."));
	btnCnt++;

	// Close button action listener.
	closeBtn.addActionListener(
	    new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
		    // This only hides the dialog, so the same instance can be shown again.
		    InstallerPropsUI.this.setVisible(false);
		}
	    });

	// Hook up context help; disable the help button if it is unavailable.
	HelpBroker helpBroker = PDASyncHelp.enableContextHelp(helpBtn, "pda_installerConfig");
	// Without a help broker, the help button stays visible but disabled.
	if (helpBroker == null)
	    helpBtn.setEnabled(false);
	else
	    helpBtn.addActionListener(new CSH.DisplayHelpFromSource(helpBroker));

	// Set the OptionPane content, attributes and buttons.
        // Message to be displayed.
        installOptions.setMessage(insP);
        // PLAIN_MESSAGE results in no icon being displayed.
        installOptions.setMessageType(JOptionPane.PLAIN_MESSAGE);
        // Buttons to show: close and help.
        Object[] buttons = new Object[btnCnt];
        buttons[0] = closeBtn;
        buttons[1] = helpBtn;
        // These custom buttons take the place of the option pane's own buttons.
        installOptions.setOptions(buttons);
        // DEFAULT_OPTION does not add any buttons, we already have
	// the close button.
        installOptions.setOptionType(JOptionPane.DEFAULT_OPTION);
	// The "Close" button is the default button.
	installOptions.setInitialValue(closeBtn);

	installOptions.validate();

	// Use the OptionPane as the dialog's contect pane.
	setContentPane(installOptions);
	validate();
	// pack runs last so the size reflects the finished content pane.
	pack();
  }

  // Add the application to the install list in ascending sort order.
  private void addItemToList(String itemToAdd)
  {
      String itemInList;

      // If the list is empty, just add the item to the empty list
      // Don't have to do anything else.
      int size = listModel.getSize();
      // Insertion uses String.compareTo, which orders by character code, so "Zed.prc" sorts before
      // "abc.prc". An item equal to an existing one goes after it, because only a strictly greater
      // item stops the scan.
      if (size != 0) {
          int index;

	  // Find the location in the list to add the new item to maintain
	  // ascending sort order of the items in the list.
          for(index = 0; index < size; index++) {
	      // Note that the list model is 0 based so that Front = 0 and
	      // Rear = listModel.getSize() - 1.
              itemInList = listModel.getElementAt(index).toString();

              // Ascending sort. If the itemInList > itemToAdd, then
	      // set the index to this location and add item to list
	      // at this location.
	      if (itemInList.compareTo(itemToAdd) > 0)
                  break;
          }

	  // When the list is not empty and no sort is needed,
	  // add the item to the end of the list.
	  if (index == size)
	      listModel.addElement(itemToAdd);
	  else
	      // Have comparing items, requiring a sort. Add
	      // the selected item at the current position
	      // indicated by the index.
              listModel.insertElementAt(itemToAdd, index);

	  // Make the new item the selected item in the list.
          installList.setSelectedIndex(index);
      }

      // The list was empty: add the item and enable the "Remove" button.
      else {
          listModel.addElement(itemToAdd);
	  // The first item makes removal possible, so the Remove button is enabled here.
	  installList.setSelectedIndex(0);
          removeButton.setEnabled(true);
      }
  }

  // Add the file to the installation list directory and update the JList.
  public void copy(File fromFile) throws java.io.IOException
  {
      boolean updateList = true;

      // Build the full path file name (toFile) to copy the Palm
      // application fromFile to the installation list directory.
      File toFile = new File(installDir, fromFile.getName());
      // The file already resides in the installation directory:
      // deleting or copying it onto itself would lose it.
      if (toFile.getCanonicalFile().equals(fromFile.getCanonicalFile()))
	  return;
      // A name already in the directory is already in the JList, so it is not added twice.
      if (toFile.exists()) {
	  // An existing file is overwritten.
	  // No need to update the JList since it will already
	  // exist in the list.
	  updateList = false;
	  // The old file is deleted before copying, so a failed copy also loses the old contents.
	  toFile.delete();
      }

      // Copy the file from the current directory to the installation
      // list directory.
      FileInputStream from = null;
      FileOutputStream to = null;
      try {
          from = new FileInputStream(fromFile);
          to = new FileOutputStream(toFile);
          // The file is copied in 4096-byte chunks. read returns -1 at end of file, and only
          // bytesRead bytes are written from each chunk.
          byte[] buffer = new byte[4096];
          int bytesRead;

	  while ((bytesRead = from.read(buffer)) != -1)
	      to.write(buffer, 0, bytesRead);

      } catch (java.io.IOException e) {
	  // A failed copy leaves the JList unchanged.
	  updateList = false;
	  System.err.println("Add App, can't copy:"+e.getMessage());
      } finally {
	  // Each stream is closed separately, so a failure closing one does not skip the other.
	  if (from != null) try { from.close(); } catch (IOException e) {}
	  if (to != null) try { to.close(); } catch (IOException e) {}
      }

      // The file was successfully added to the installation diretory.
      // Add the item to the installation list JList. If the file
      // already exists in the JList, no need to call addItemToList.
      if (updateList)
	  addItemToList(fromFile.getName());
  }

  // Return a string array containing the installation list.
  public String[] getInstallList()
  {
      // This returns null, not an empty array, when the list is empty.
      String[] itemsInList = null;

      int size = listModel.getSize();
      if (size != 0) {
	  itemsInList = new String[size];
	  for(int index = 0; index < size; index++) {
              itemsInList[index] = listModel.getElementAt(index).toString();
	  }
      }
      return itemsInList;
  }

    public static void main(String args[]) {
        JFrame fr = new JFrame("Installer Test");

        WindowListener winEvents = new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                System.exit(0);
            }
        };
        fr.addWindowListener(winEvents);

        final JButton show = new JButton("Show Dialog");
        JPanel pane = new JPanel();
        pane.add(show);
        pane.validate();
        fr.setContentPane(pane);
        fr.pack();

	final InstallerPropsUI cprops =
            new InstallerPropsUI(fr);

        ActionListener showProps =
            new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    cprops.show();
                    // Resizing is disabled after the dialog is shown.
                    cprops.setResizable(false);
                }
            };

        show.addActionListener(showProps);
        fr.setVisible(true);
    }

  // Scan the installation list directory for any PalmPilot applications.
  // For each one found, add the application name to JList.
  private void setList()
  {
      String[] fileNames;

      if (!installDir.isDirectory())
	  return;

      FilenameFilter filter =
	  new FilenameFilter() {
	      public boolean accept(File dir, String name) {
		  String ext = SyncUtils.getExtension(name);
		  // The extension test is exact and lowercase, the same as the Add path.
		  if (!ext.equals("prc") && !ext.equals("pdb"))
		      return false;
		  return true;
	      }
      };

      fileNames = installDir.list(filter);
      // addItemToList keeps the entries sorted whatever order list() returns them in. Selection
      // then goes back to the first entry.
      if (fileNames.length > 0) {
	  for (int i = 0; i < fileNames.length; i++)
              addItemToList(fileNames[i]);
	  installList.setSelectedIndex(0);
	  removeButton.setEnabled(true);
      } else {
      	  // An empty directory leaves nothing to remove, so the Remove button is disabled.
      	  removeButton.setEnabled(false);
      }
  }
}
