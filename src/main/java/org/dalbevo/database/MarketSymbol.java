package org.dalbevo.database;

/**
 * A symbol as Yahoo names it: a leading "^" marks an index, an "=" a currency or future.
 */
public class MarketSymbol {
	private final String symbolName;
	private final String exchange;

	public MarketSymbol(String symbolName, String exchange) {
		this.symbolName = symbolName;
		this.exchange = exchange;
	}

	public String getSymbolName() {
		return symbolName;
	}

	public String getExchange() {
		return exchange;
	}

	public boolean isIndex() {
		return symbolName.startsWith("^");
	}

	/**
	 * A symbol with neither a leading ^ nor any =, such as SYK, counts as a stock.
	 */
	public boolean isStock() {
		return !isIndex() && !symbolName.contains("=");
	}
}
