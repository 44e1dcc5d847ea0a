/*
 * Returns localized strings for the action name and for the window's title and hint, each read by
 * key from the package's resource bundle.
 */
package org.dalbevo.instantbrowser;

import org.openide.util.NbBundle;

class Bundle {
    static String CTL_InstantBrowserAction() {
	return NbBundle.getMessage(Bundle.class, "CTL_InstantBrowserAction");
    }
    static String CTL_InstantBrowserTopComponent() {
	return NbBundle.getMessage(Bundle.class, "CTL_InstantBrowserTopComponent");
    }
    static String HINT_InstantBrowserTopComponent() {
	return NbBundle.getMessage(Bundle.class, "HINT_InstantBrowserTopComponent");
    }
    private void Bundle() {
    }
}
