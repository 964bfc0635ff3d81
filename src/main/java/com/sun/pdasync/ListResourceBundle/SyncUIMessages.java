/*
 * Empty, so every lookup here falls back to a parent bundle or fails.
 */
package com.sun.pdasync.ListResourceBundle;

import java.util.ListResourceBundle;

public class SyncUIMessages extends ListResourceBundle
{
    protected Object[][] getContents()
    {
	return contents;
    }

    static final Object[][] contents = {
    };
}
