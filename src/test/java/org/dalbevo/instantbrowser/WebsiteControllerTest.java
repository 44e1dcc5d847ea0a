/*
 * Checks WebsiteController against the shipped InstantBrowser.xml: how a configuration table picks
 * the website for each exchange, how the category and exchange turn into a url, which websites
 * each table row may offer, and which default page is used. Most tests start from defaults(), a
 * controller initialised and given the default configuration, and then change its table or
 * category before asking for a url.
 */
package org.dalbevo.instantbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableModel;

import org.dalbevo.database.MarketSymbol;
import org.jdesktop.swingx.JXTable;
import org.junit.Test;

/**
 * The rules that the window rests on, over the shipped website data.
 */
public class WebsiteControllerTest {
	private static final MarketSymbol SYK = new MarketSymbol("SYK", "NYQ");

	/**
	 * init alone leaves the controller unconfigured; loadDefaultConfiguration adds the website
	 * chosen for each exchange by default.
	 */
	private static WebsiteController defaults() {
		WebsiteController controller = new WebsiteController();
		controller.init();
		controller.loadDefaultConfiguration();
		return controller;
	}

	private static DefaultTableModel table(Object[][] rows) {
		return new DefaultTableModel(rows, new Object[] { "Exchange", "Financial Website" });
	}

	/**
	 * Edits go through the table model that loadConfiguration filled, then setConfiguration must
	 * make getUrl use Reuters for NYQ.
	 */
	@Test
	public void configurationChangesTheNextUrl() {
		WebsiteController controller = defaults();
		JXTable table = new JXTable(table(new Object[0][]));
		controller.loadConfiguration(table);
		// An empty table is filled with one row per exchange in the default configuration, three
		// in the shipped data.
		assertEquals(3, table.getRowCount());
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		for (int row = 0; row < model.getRowCount(); row++) {
			if (model.getValueAt(row, 0).equals("NYQ")) {
				model.setValueAt("Reuters", row, 1);
			}
		}
		controller.setConfiguration(model);
		controller.setCategory("Key Statistics");
		assertEquals("https://www.reuters.com/markets/companies/SYK.N/key-metrics", controller.getUrl(SYK));
	}

	@Test
	public void eachSortedRowOffersOnlyTheWebsitesOfItsExchange() {
		JXTable table = new JXTable(table(new Object[0][]));
		defaults().loadConfiguration(table);
		for (SortOrder order : new SortOrder[] { SortOrder.ASCENDING, SortOrder.DESCENDING }) {
			table.setSortOrder(0, order);
			for (int row = 0; row < table.getRowCount(); row++) {
				// Each view row's editor is asked for its component, a combo box whose items are
				// the websites offered for that row.
				JComboBox<?> box = (JComboBox<?>) table.getCellEditor(row, 1).getTableCellEditorComponent(table, "", false, row, 1);
				List<Object> offered = new ArrayList<>();
				for (int i = 0; i < box.getItemCount(); i++) {
					offered.add(box.getItemAt(i));
				}
				// Only LSE is served by just one website in the shipped data; the other exchanges
				// offer both Yahoo Finance and Reuters.
				boolean onlyYahoo = table.getValueAt(row, 0).equals("LSE");
				assertEquals(onlyYahoo ? Arrays.asList("Yahoo Finance") : Arrays.asList("Yahoo Finance", "Reuters"), offered);
			}
		}
	}

	@Test
	public void urlOfTheConfiguredWebsite() {
		WebsiteController controller = defaults();
		// With the default configuration and category, LSE maps to Yahoo Finance's profile page,
		// and the suffix turns VOD into VOD.L.
		assertEquals("https://finance.yahoo.com/quote/VOD.L/profile", controller.getUrl(new MarketSymbol("VOD", "LSE")));
		// An exchange with no configured website gives null.
		assertNull("no website for the exchange", controller.getUrl(new MarketSymbol("ABC", "XXX")));
		controller.setConfiguration(table(new Object[][] { { "LSE", "Reuters" } }));
		// Reuters is configured for LSE but does not list LSE among its exchanges, so no url is
		// built.
		assertNull("the website does not list the exchange", controller.getUrl(new MarketSymbol("VOD", "LSE")));
		controller = defaults();
		controller.setCategory("Competitors");
		// The configured website has no Competitors page, so its template is "" and so is the url.
		assertEquals("", controller.getUrl(SYK));
	}

	@Test
	public void defaultUrlIsTheHostOrTheFallback() {
		assertEquals("http://finance.yahoo.com", defaults().getDefaultUrl());
		WebsiteController unconfigured = new WebsiteController();
		unconfigured.init();
		// Without the default configuration, the controller falls back to another site.
		assertEquals("http://www.marketwatch.com", unconfigured.getDefaultUrl());
	}

	@Test
	public void symbolKinds() {
		assertTrue(SYK.isStock());
		assertFalse(SYK.isIndex());
		MarketSymbol index = new MarketSymbol("^GSPC", "NYQ");
		assertTrue(index.isIndex());
		assertFalse(index.isStock());
		// An "=" makes a symbol neither a stock nor an index.
		MarketSymbol currency = new MarketSymbol("EURUSD=X", "CCY");
		assertFalse(currency.isStock() || currency.isIndex());
	}
}
