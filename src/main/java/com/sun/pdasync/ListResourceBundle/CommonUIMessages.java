/*
 * Holds one shared label whose key and value are the same English word.
 */
package com.sun.pdasync.ListResourceBundle;

import java.util.ListResourceBundle;

public class CommonUIMessages extends ListResourceBundle
{
    protected Object[][] getContents()
    {
	return contents;
    }

    static final Object[][] contents = {
	{ "Close", "Close" },
    };
}
