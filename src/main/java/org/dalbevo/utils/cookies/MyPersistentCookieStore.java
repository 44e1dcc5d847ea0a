package org.dalbevo.utils.cookies;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The browser's cookies. Creating the store makes it the default cookie handler's store, the one
 * that JavaFX's WebEngine uses, so it must be created before the browser.
 */
public class MyPersistentCookieStore implements CookieStore {
	/**
	 * The plain in-memory store does the cookie work; this class only adds the expiry bookkeeping.
	 */
	private final CookieStore store = new CookieManager().getCookieStore();
	// when each cookie expires, in milliseconds since the epoch, -1 for a session cookie
	private final Map<HttpCookie, Long> expiries = new HashMap<>();

	public MyPersistentCookieStore() {
		// Giving this store, not the wrapped one, to the manager sends every cookie through add,
		// which records its expiry. A null policy means the manager's default, which accepts
		// cookies from the original server only.
		CookieHandler.setDefault(new CookieManager(this, null));
	}

	@Override
	public void add(URI uri, HttpCookie cookie) {
		store.add(uri, cookie);
		// Max-Age is in seconds: a max age of 3600 added at t ms expires at t + 3,600,000.
		expiries.put(cookie, cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000);
	}

	@Override
	public List<HttpCookie> get(URI uri) {
		return store.get(uri);
	}

	@Override
	public List<HttpCookie> getCookies() {
		return store.getCookies();
	}

	@Override
	public List<URI> getURIs() {
		return store.getURIs();
	}

	@Override
	public boolean remove(URI uri, HttpCookie cookie) {
		return store.remove(uri, cookie);
	}

	@Override
	public boolean removeAll() {
		return store.removeAll();
	}

	/**
	 * A serializable copy of the cookies: for each, its name, value, domain, path, expiry, secure,
	 * httpOnly and version.
	 */
	public HashMap<String, Object[]> retrieveStore() {
		HashMap<String, Object[]> copy = new HashMap<>();
		for (HttpCookie cookie : store.getCookies()) {
			// The key only keeps entries apart, and loadStore reads the values alone. Cookies with
			// the same domain, path and name share one entry.
			copy.put(cookie.getDomain() + cookie.getPath() + " " + cookie.getName(), new Object[] { cookie.getName(), cookie.getValue(),
					cookie.getDomain(), cookie.getPath(), expiries.getOrDefault(cookie, -1L), cookie.getSecure(), cookie.isHttpOnly(),
					cookie.getVersion() });
		}
		return copy;
	}

	/**
	 * Puts back the cookies of a copy made by retrieveStore, but those that have expired since.
	 */
	public void loadStore(Map<String, Object[]> copy) {
		long now = System.currentTimeMillis();
		for (Object[] fields : copy.values()) {
			long expiry = (Long) fields[4];
			// A stored expiry at or before now is skipped; session cookies (-1) always come back.
			if (expiry >= 0 && expiry <= now) {
				continue;
			}
			HttpCookie cookie = new HttpCookie((String) fields[0], (String) fields[1]);
			cookie.setDomain((String) fields[2]);
			cookie.setPath((String) fields[3]);
			// Remaining lifetime in whole seconds, rounded down: 3,599,500 ms left gives 3599.
			cookie.setMaxAge(expiry < 0 ? -1 : (expiry - now) / 1000);
			cookie.setSecure((Boolean) fields[5]);
			cookie.setHttpOnly((Boolean) fields[6]);
			cookie.setVersion((Integer) fields[7]);
			// With a null URI the cookie is found again only by domain matching in get.
			add(null, cookie);
		}
	}
}
