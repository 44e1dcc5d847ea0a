package org.dalbevo.databaselocal;

import java.util.ArrayList;
import java.util.List;

/**
 * The website data of the instant browser, as read from InstantBrowser.xml.
 */
public class XmlInstantBrowser {
	/**
	 * Empty when nothing could be read; websites keep their order in the file.
	 */
	public List<XmlInstantBrowserWebsite> websites = new ArrayList<>();
	public XmlInstantBrowserDefault Default = new XmlInstantBrowserDefault();

	// the website used for each exchange when nothing is configured
	public static class XmlInstantBrowserDefault {
		public List<XmlInstantBrowserDefaultItem> exchange = new ArrayList<>();
	}
}
