/*
 * Parses the InstantBrowser.xml resource shipped next to this class into an XmlInstantBrowser: one
 * record per Website element, each with its category url templates and exchanges, plus the list
 * under the first Default element. The text helper fills every field, so an absent tag becomes ""
 * rather than null.
 */
package org.dalbevo.databaselocal;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.openide.util.Exceptions;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the data shipped inside the module.
 */
public class DatabaseLocal {

	public XmlInstantBrowser getInstantBrowserTags() {
		XmlInstantBrowser tags = new XmlInstantBrowser();
		// The resource is looked up relative to this class's package, and try-with-resources
		// closes the stream after parsing.
		try (InputStream in = DatabaseLocal.class.getResourceAsStream("InstantBrowser.xml")) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			// getElementsByTagName matches descendants at any depth, in document order, so nesting
			// under the root is not checked.
			NodeList websites = root.getElementsByTagName("Website");
			for (int i = 0; i < websites.getLength(); i++) {
				Element site = (Element) websites.item(i);
				XmlInstantBrowserWebsite website = new XmlInstantBrowserWebsite();
				website.Name = text(site, "Name");
				website.Profile = text(site, "Profile");
				website.KeyStatistics = text(site, "KeyStatistics");
				website.News = text(site, "News");
				website.Competitors = text(site, "Competitors");
				website.Insider = text(site, "Insider");
				website.Price = text(site, "Price");
				website.Income = text(site, "Income");
				website.Balance = text(site, "Balance");
				website.Cashflow = text(site, "Cashflow");
				website.SEC = text(site, "SEC");
				website.Industry = text(site, "Industry");
				// Within one Website, only that element's Exchange descendants are read; an
				// element named ExchangeName does not match the tag "Exchange".
				NodeList exchanges = site.getElementsByTagName("Exchange");
				for (int j = 0; j < exchanges.getLength(); j++) {
					XmlInstantBrowserExchangeItem item = new XmlInstantBrowserExchangeItem();
					item.ExchangeName = text((Element) exchanges.item(j), "ExchangeName");
					item.ExchangeSuffix = text((Element) exchanges.item(j), "ExchangeSuffix");
					website.exchange.add(item);
				}
				tags.websites.add(website);
			}
			// Only the first Default element is read; its Exchange entries carry a website name
			// instead of a suffix.
			NodeList defaults = ((Element) root.getElementsByTagName("Default").item(0)).getElementsByTagName("Exchange");
			for (int i = 0; i < defaults.getLength(); i++) {
				XmlInstantBrowserDefaultItem item = new XmlInstantBrowserDefaultItem();
				item.ExchangeName = text((Element) defaults.item(i), "ExchangeName");
				item.ExchangeWebsite = text((Element) defaults.item(i), "ExchangeWebsite");
				tags.Default.exchange.add(item);
			}
		} catch (IOException | ParserConfigurationException | SAXException ex) {
			// The error is reported but not rethrown, so the caller gets whatever websites and
			// defaults were added before the failure.
			Exceptions.printStackTrace(ex);
		}
		return tags;
	}

	// A missing tag reads as "", never null.
	private static String text(Element element, String tag) {
		// The first matching descendant wins, so a tag repeated in one element yields only its
		// first text, with surrounding whitespace trimmed.
		NodeList nodes = element.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}
}
