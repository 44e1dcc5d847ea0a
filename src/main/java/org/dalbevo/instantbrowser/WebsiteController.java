/*
 * Maps each exchange to a chosen website and builds per-symbol browser URLs from website templates
 * loaded from the local database. init loads the template data, and loadDefaultConfiguration fills
 * the exchange-to-website map from that data's defaults. loadConfiguration copies the map into an
 * editable table and setConfiguration copies it back. getUrl combines the map, the selected
 * category and the templates. The map and category are serialized but the loaded data is not, so
 * init must run again before use.
 */
package org.dalbevo.instantbrowser;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;
import org.openide.util.Exceptions;
import org.dalbevo.database.DatabaseDefinitions;
import org.dalbevo.database.MarketSymbol;
import org.dalbevo.databaselocal.DatabaseLocal;
import org.dalbevo.databaselocal.XmlInstantBrowser;
import org.dalbevo.databaselocal.XmlInstantBrowserDefaultItem;
import org.dalbevo.databaselocal.XmlInstantBrowserExchangeItem;
import org.dalbevo.databaselocal.XmlInstantBrowserWebsite;
import org.dalbevo.utils.MyComboBox;

public class WebsiteController implements Serializable {

    private static final long serialVersionUID = 6689135054071104310L;
    /**
     * Maps exchange name to website name; entries from the defaults are trimmed, while entries
     * copied back from the table are stored as given.
     */
    private final Map<String, String> exchangeWebsiteLookup = new HashMap<>();
    /**
     * Must equal one of the keys in getUrl's category lookup and one of the items loadCategories
     * offers.
     */
    private String websiteCategory = "Company Profile";
    /**
     * Not serialized and null until init runs, so every method that reads xmlData needs init
     * called first.
     */
    private transient DatabaseLocal localDb;
    private transient XmlInstantBrowser xmlData;

    public void init() {
	localDb = new DatabaseLocal();
	xmlData = localDb.getInstantBrowserTags();
    }

    /**
     * Returns null when the symbol's exchange has no mapped website, when that website is absent
     * from the loaded data, or when the website lists no suffix for that exchange.
     */
    public String getUrl(MarketSymbol symbol) {

	String websiteName = exchangeWebsiteLookup.get(symbol.getExchange());

	// get website for exchange
	XmlInstantBrowserWebsite website = null;
	// An unmapped exchange gives a null websiteName, which equals no name, so the loop ends with
	// website still null.
	for (Iterator<XmlInstantBrowserWebsite> iterator = xmlData.websites.iterator(); iterator.hasNext();) {
	    XmlInstantBrowserWebsite candidate = iterator.next();
	    if (candidate.Name.equals(websiteName)) {
		website = candidate;
		break;
	    }
	}
	if (website == null) {
	    return null;
	}
	// get url for this category
	Map<String, String> categoryLookup = new HashMap<>();
	// These labels must stay identical to those in loadCategories, since the selected label is the
	// key read below.
	categoryLookup.put("Company Profile", website.Profile);
	categoryLookup.put("Key Statistics", website.KeyStatistics);
	categoryLookup.put("News", website.News);
	categoryLookup.put("Competitors", website.Competitors);
	categoryLookup.put("Insider Transactions", website.Insider);
	categoryLookup.put("Price", website.Price);
	categoryLookup.put("Income Statement", website.Income);
	categoryLookup.put("Balance Sheet", website.Balance);
	categoryLookup.put("Cash Flow Statement", website.Cashflow);
	categoryLookup.put("SEC Filings", website.SEC);
	categoryLookup.put("Industry", website.Industry);

	// In the template, TICKER is replaced by the symbol name and EXCHANGE by the website's suffix
	// for that exchange; for symbol SYK, every TICKER becomes SYK.
	String url = categoryLookup.get(websiteCategory);

	// replace ticker
	url = url.replace("TICKER", symbol.getSymbolName());

	// replace exchange suffix
	XmlInstantBrowserExchangeItem exchange = null;
	// Exchange names are compared untrimmed here, unlike in findWebsitesForExchange.
	for (Iterator<XmlInstantBrowserExchangeItem> iteratorExchanges = website.exchange.iterator(); iteratorExchanges.hasNext();) {
	    XmlInstantBrowserExchangeItem candidateExchange = iteratorExchanges.next();
	    if (candidateExchange.ExchangeName.equals(symbol.getExchange())) {
		exchange = candidateExchange;
		break;
	    }
	}
	if (exchange == null) {
	    return null;
	}
	url = url.replace("EXCHANGE", exchange.ExchangeSuffix);
	return url;
    }

    public void loadDefaultConfiguration() {
	// A later default for the same exchange overwrites an earlier one, and existing entries with
	// no default are kept.
	for (Iterator<XmlInstantBrowserDefaultItem> iterator = xmlData.Default.exchange.iterator(); iterator.hasNext();) {
	    XmlInstantBrowserDefaultItem item = iterator.next();
	    exchangeWebsiteLookup.put(item.ExchangeName.trim(), item.ExchangeWebsite.trim());
	}
    }

    public void loadWebsites(MyComboBox comboBox) {
	// Adds every website name in data order and does not clear the combo box first.
	for (Iterator<XmlInstantBrowserWebsite> iterator = xmlData.websites.iterator(); iterator.hasNext();) {
	    comboBox.addItem(iterator.next().Name.trim());
	}
    }

    public void loadConfiguration(JXTable table) {

	// Gives each row its own editor, so each exchange's website cell offers only websites that
	// support that exchange.
	EachRowEditor rowEditor = new EachRowEditor(table);
	DefaultTableModel model = (DefaultTableModel) table.getModel();
	// Clearing the rows first keeps currentRow equal to the model index of the row just added.
	model.setRowCount(0);
	int currentRow = 0;
	for (Iterator<Map.Entry<String, String>> iterator = exchangeWebsiteLookup.entrySet().iterator(); iterator.hasNext();) {
	    Map.Entry<String, String> item = iterator.next();
	    Object[] obj = new Object[2];
	    obj[0] = item.getKey().trim();
	    obj[1] = item.getValue().trim();
	    model.addRow(obj);

	    JComboBox comboBox = findWebsitesForExchange(item.getKey().trim());
	    comboBox.setFont(comboBox.getFont());
	    // The editor is registered under that model row index, before the sort below reorders the
	    // view.
	    rowEditor.setEditorAt(currentRow++, new DefaultCellEditor(comboBox));
	}

	table.getColumn(1).setCellEditor(rowEditor);

	// sort it
	table.setSortOrder(0, SortOrder.ASCENDING);
    }

    void loadCategories(JComboBox category) {
	category.removeAllItems();
	category.addItem("Company Profile");
	category.addItem("Key Statistics");
	category.addItem("News");
	category.addItem("Competitors");
	category.addItem("Insider Transactions");
	category.addItem("Price");
	category.addItem("Income Statement");
	category.addItem("Balance Sheet");
	category.addItem("Cash Flow Statement");
	category.addItem("SEC Filings");
	category.addItem("Industry");

	// Reselects the stored category after the list is rebuilt, so the current choice stays shown.
	category.setSelectedItem(websiteCategory);
    }

    void setCategory(String selectedCategory) {
	websiteCategory = selectedCategory.trim();
    }

    void setConfiguration(DefaultTableModel model) {
	exchangeWebsiteLookup.clear();
	// Replaces the whole map; if two rows share an exchange, the later row wins, and both cells
	// are cast to String.
	for (int i = 0; i < model.getRowCount(); i++) {
	    String exchange = (String) model.getValueAt(i, 0);
	    String website = (String) model.getValueAt(i, 1);
	    exchangeWebsiteLookup.put(exchange, website);
	}
    }

    /**
     * Collects, in data order, the websites whose exchange list contains ex with both sides
     * trimmed; the break adds each website at most once.
     */
    private JComboBox findWebsitesForExchange(String ex) {
	JComboBox comboBox = new JComboBox();
	for (Iterator<XmlInstantBrowserWebsite> iterator = xmlData.websites.iterator(); iterator.hasNext();) {
	    XmlInstantBrowserWebsite website = iterator.next();
	    for (Iterator<XmlInstantBrowserExchangeItem> iteratorExchange = website.exchange.iterator(); iteratorExchange.hasNext();) {
		XmlInstantBrowserExchangeItem exchange = iteratorExchange.next();
		if (exchange.ExchangeName.trim().equals(ex.trim())) {
		    comboBox.addItem(website.Name.trim());
		    break;
		}
	    }
	}
	return comboBox;
    }

    String getDefaultUrl() {
	try {
	    String urlString = getUrl(new MarketSymbol("SYK", DatabaseDefinitions.Exchange.NYQ.toString()));
	    if (urlString == null || urlString.isEmpty()) {
		return "http://www.marketwatch.com";
	    } else {
		URL url = new URL(urlString);
		return "http://" + url.getHost().trim();
	    }
	} catch (MalformedURLException ex) {
	    // A malformed template URL is reported, and null is returned instead of a host.
	    Exceptions.printStackTrace(ex);
	    return null;
	}
    }
}
