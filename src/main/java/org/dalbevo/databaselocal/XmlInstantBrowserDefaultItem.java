/*
 * An exchange name paired with the website used for it by default.
 */
package org.dalbevo.databaselocal;

public class XmlInstantBrowserDefaultItem {
	public String ExchangeName;
	public String ExchangeWebsite;
}
