/*
 * Checks that MyPersistentCookieStore's copy of its cookies can go through Java serialization and
 * be loaded into a new store, and that loading drops cookies already expired. Each new store also
 * becomes the default cookie handler's store, so the stores in these tests replace each other
 * there.
 */
package org.dalbevo.utils.cookies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Map;

import org.junit.Test;

public class MyPersistentCookieStoreTest {
	private static final URI SITE = URI.create("http://shop.example.com/");

	/**
	 * Builds a cookie for SITE's host with the given max-age in seconds, where -1 means a session
	 * cookie.
	 */
	private static HttpCookie cookie(String name, long maxAge) {
		HttpCookie cookie = new HttpCookie(name, "v-" + name);
		cookie.setDomain("shop.example.com");
		cookie.setPath("/");
		cookie.setMaxAge(maxAge);
		cookie.setHttpOnly(true);
		return cookie;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void copySurvivesSerialization() throws Exception {
		MyPersistentCookieStore store = new MyPersistentCookieStore();
		store.add(SITE, cookie("kept", 3600));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The copy holds only Strings, Longs, Booleans and Integers, so a plain ObjectOutputStream
		// can write it.
		new ObjectOutputStream(bytes).writeObject(store.retrieveStore());
		MyPersistentCookieStore restored = new MyPersistentCookieStore();
		restored.loadStore((Map<String, Object[]>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject());
		HttpCookie back = restored.get(SITE).get(0);
		assertEquals("v-kept", back.getValue());
		assertTrue(back.isHttpOnly());
		// Loading turns the saved expiry back into seconds left, so the max-age shrinks by the
		// time elapsed and by integer division, staying just under 3600.
		assertTrue(back.getMaxAge() > 3500 && back.getMaxAge() <= 3600);
	}

	@Test
	public void expiredCookieIsNotBroughtBack() throws Exception {
		MyPersistentCookieStore store = new MyPersistentCookieStore();
		// Added at time t, this cookie's saved expiry is t + 1000 ms; loading at about t + 1100
		// finds it at or before now and skips it.
		store.add(SITE, cookie("brief", 1));
		store.add(SITE, cookie("session", -1));
		Map<String, Object[]> copy = store.retrieveStore();
		Thread.sleep(1100);
		MyPersistentCookieStore restored = new MyPersistentCookieStore();
		restored.loadStore(copy);
		// The session cookie, saved with expiry -1, is always brought back, so it is the only one
		// left.
		assertEquals(1, restored.getCookies().size());
		assertEquals("session", restored.getCookies().get(0).getName());
	}
}
