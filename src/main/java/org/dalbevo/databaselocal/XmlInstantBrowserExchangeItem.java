/*
 * One exchange listed under a website, with its suffix, as read.
 */
package org.dalbevo.databaselocal;

public class XmlInstantBrowserExchangeItem {
	public String ExchangeName;
	public String ExchangeSuffix;
}
