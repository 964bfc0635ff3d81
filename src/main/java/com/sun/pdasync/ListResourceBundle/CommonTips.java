/*
 * Maps each tip text to the identical English text, so looking up a tip returns the key itself.
 */
package com.sun.pdasync.ListResourceBundle;

import java.util.ListResourceBundle;

public class CommonTips extends ListResourceBundle
{
    protected Object[][] getContents()
    {
	return contents;
    }

    static final Object[][] contents = {
	{ "Dismiss dialog.", "Dismiss dialog." },
	{ "Display help.", "Display help." },
    };
}
