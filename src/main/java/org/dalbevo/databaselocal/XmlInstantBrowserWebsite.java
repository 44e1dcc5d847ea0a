package org.dalbevo.databaselocal;

import java.util.ArrayList;
import java.util.List;

/**
 * A financial website: a url template for each category, TICKER and EXCHANGE to be replaced, and
 * the exchanges that it serves. A category that it has no page for is "".
 */
public class XmlInstantBrowserWebsite {
	public String Name;
	/**
	 * A template of "" gives getUrl a result of "", not null, as for Competitors.
	 */
	public String Profile;
	public String KeyStatistics;
	public String News;
	public String Competitors;
	public String Insider;
	public String Price;
	public String Income;
	public String Balance;
	public String Cashflow;
	public String SEC;
	public String Industry;
	public List<XmlInstantBrowserExchangeItem> exchange = new ArrayList<>();
}
