/*
 * Loads each icon once, when the class is initialized.
 */
package com.sun.pdasync.SharedUI;

import javax.swing.ImageIcon;

/**
 * Icons of the PDASync dialogs.
 */
public class SyncIcons
{
    public static final ImageIcon PLUS = load("plus.png");
    public static final ImageIcon MINUS = load("minus.png");
    public static final ImageIcon HELP = load("help.png");

    /**
     * The relative name resolves against this class's package, under its images folder.
     */
    private static ImageIcon load(String name)
    {
	return new ImageIcon(SyncIcons.class.getResource("images/" + name));
    }
}
