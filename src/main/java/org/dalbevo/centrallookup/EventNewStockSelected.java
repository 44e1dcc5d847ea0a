package org.dalbevo.centrallookup;

import org.dalbevo.database.MarketSymbol;

/**
 * Put into the central lookup when the user selects a stock.
 */
public class EventNewStockSelected {
	/**
	 * Fixed once built; a new selection needs a new event.
	 */
	private final MarketSymbol symbol;

	public EventNewStockSelected(MarketSymbol symbol) {
		this.symbol = symbol;
	}

	public MarketSymbol getSymbol() {
		return symbol;
	}
}
