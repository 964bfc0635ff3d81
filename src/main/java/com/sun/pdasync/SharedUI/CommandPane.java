package com.sun.pdasync.SharedUI;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Layout helper for panels that use a GridBagLayout.
 */
public class CommandPane
{
    // Adds comp to cont at the given cell; the ints are GridBagConstraints
    // values (width 0 is REMAINDER, fill 1 is BOTH), insets may be null.
    public static void addComponent(Container cont, Component comp,
	int gridx, int gridy, int gridwidth, int gridheight,
	int fill, int anchor, Insets insets) throws AWTException
    {
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridx = gridx;
	gbc.gridy = gridy;
	gbc.gridwidth = gridwidth;
	gbc.gridheight = gridheight;
	gbc.fill = fill;
	gbc.anchor = anchor;
	if (insets != null)
	    gbc.insets = insets;
	cont.add(comp, gbc);
    }
}
