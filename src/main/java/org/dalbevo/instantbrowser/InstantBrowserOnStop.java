/*
 * On module shutdown, queues a task on the Swing event thread that finds the browser window by its
 * ID and tells it to shut down, doing nothing when no such window exists.
 */
package org.dalbevo.instantbrowser;

import javax.swing.SwingUtilities;

import org.openide.modules.OnStop;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

@OnStop
public class InstantBrowserOnStop implements Runnable {

    @Override
    public void run() {
	SwingUtilities.invokeLater(new Runnable() {

	    @Override
	    public void run() {
		TopComponent topComponent = WindowManager.getDefault().findTopComponent("InstantBrowserTopComponent");
		if (topComponent != null) {
		    ((InstantBrowserTopComponent) topComponent).shutdown();
		}
	    }
	});
    }
}
