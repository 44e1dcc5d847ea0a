/*
 * Drives a real InstantBrowserTopComponent through the lifecycle calls the platform would make,
 * then watches its embedded WebView on the JavaFX thread until it reaches an expected address. A
 * local HTTP server records the Cookie header of each request, so a test can check that a cookie
 * set in one window is sent by the next. All tests share one saved-state file, and some delete or
 * corrupt it first to start from a known state. Swing work runs through invokeAndWait, and JavaFX
 * work through the fx helper, which blocks until the FX thread has returned a result.
 */
package org.dalbevo.instantbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import com.sun.net.httpserver.HttpServer;

import org.dalbevo.centrallookup.CentralLookup;
import org.dalbevo.centrallookup.EventNewStockSelected;
import org.dalbevo.database.DatabaseDefinitions;
import org.dalbevo.database.MarketSymbol;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the window does, through the calls that the platform makes. Needs a display (Xvfb).
 */
public class InstantBrowserTopComponentTest {
	/**
	 * This is the file the window saves its state to, so deleting it makes the next window start
	 * from the defaults.
	 */
	private static final File STATE = new DatabaseDefinitions().getSerializeDirectory("InstantBrowserTopComponent");
	// the Cookie header of each path requested from the local server
	private static final Map<String, String> requests = new ConcurrentHashMap<>();
	private static HttpServer server;
	private static String local;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back into local once the server
		// has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// String.valueOf turns a missing header into the text "null", because a
			// ConcurrentHashMap rejects null values.
			requests.put(exchange.getRequestURI().getPath(), String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
			if (exchange.getRequestURI().getPath().equals("/setcookie")) {
				// The Expires attribute makes this a persistent cookie rather than a session one,
				// so the store keeps an expiry for it and can carry it over to the next window.
				exchange.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/; Expires=Wed, 01 Jan 2031 00:00:00 GMT");
			}
			byte[] body = "<html><body>page</body></html>".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		local = "127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Test
	public void opensOnTheDefaultPage() throws Exception {
		// With no saved state, the window must fall back to its default page.
		Files.deleteIfExists(STATE.toPath());
		InstantBrowserTopComponent window = open();
		waitForLocation(window, "http://finance.yahoo.com");
	}

	@Test
	public void addressWithoutSchemeIsLoadedWithHttp() throws Exception {
		InstantBrowserTopComponent window = open();
		fx(() -> {
			Parent grid = scene(window);
			grid.getChildrenUnmodifiable().stream().filter(TextField.class::isInstance).map(TextField.class::cast).findFirst().get()
					.setText(local + "/typed");
			grid.getChildrenUnmodifiable().stream().filter(node -> node instanceof Button && ((Button) node).getText().equals("Go"))
					.map(Button.class::cast).findFirst().get().fire();
			return null;
		});
		waitForLocation(window, "http://" + local + "/typed");
		// The recorded request proves the page was really fetched from the server, not just shown
		// as the location.
		assertTrue(requests.containsKey("/typed"));
	}

	@Test
	public void selectedStockShowsItsPage() throws Exception {
		Files.deleteIfExists(STATE.toPath());
		InstantBrowserTopComponent window = open();
		EventNewStockSelected event = new EventNewStockSelected(new MarketSymbol("SYK", "NYQ"));
		// The lookup is a shared singleton, so the event is removed in the finally block;
		// otherwise windows opened by later tests would also see a selected stock.
		CentralLookup.getDefault().add(event);
		try {
			waitForLocation(window, "https://finance.yahoo.com/quote/SYK/profile");
		} finally {
			CentralLookup.getDefault().remove(event);
		}
	}

	@Test
	public void stateIsKeptFromOneWindowToTheNext() throws Exception {
		InstantBrowserTopComponent first = open();
		first.loadURL("http://" + local + "/setcookie");
		waitForLocation(first, "http://" + local + "/setcookie");
		WebsiteController controller = controller(first);
		controller.setCategory("News");
		DefaultTableModel model = new DefaultTableModel(new Object[][] { { "NYQ", "Reuters" } }, new Object[] { "Exchange", "Website" });
		controller.setConfiguration(model);
		// Closing on the Swing thread makes the window save its category, configuration and
		// cookies to STATE before the second window reads them.
		SwingUtilities.invokeAndWait(first::componentClosed);

		InstantBrowserTopComponent second = open();
		// With News as the category and Reuters for NYQ, the restored controller must build the
		// Reuters news url for SYK.
		assertEquals("https://www.reuters.com/markets/companies/SYK.N/news", controller(second).getUrl(new MarketSymbol("SYK", "NYQ")));
		second.loadURL("http://" + local + "/again");
		waitForLocation(second, "http://" + local + "/again");
		// The cookie set by /setcookie in the first window must have been restored and sent with
		// this request.
		assertTrue(requests.get("/again").contains("session=abc"));
	}

	@Test
	public void unreadableStateOpensOnTheDefaults() throws Exception {
		// Bytes that cannot be read as a saved state must not stop the window from opening on the
		// default page.
		Files.write(STATE.toPath(), "not a state".getBytes());
		waitForLocation(open(), "http://finance.yahoo.com");
	}

	private static InstantBrowserTopComponent open() throws Exception {
		InstantBrowserTopComponent[] window = new InstantBrowserTopComponent[1];
		// Both construction and componentOpened run on the Swing thread, as the platform would
		// call them.
		SwingUtilities.invokeAndWait(() -> {
			window[0] = new InstantBrowserTopComponent();
			window[0].componentOpened();
		});
		// The JFXPanel gets its scene asynchronously, so this polls up to 100 times, 100 ms apart,
		// about 10 s in all, and returns even if no scene appeared.
		for (int i = 0; i < 100 && fx(() -> scene(window[0])) == null; i++) {
			Thread.sleep(100);
		}
		return window[0];
	}

	private static Parent scene(InstantBrowserTopComponent window) {
		// The window's first child is expected to be the JFXPanel that holds the browser scene.
		JFXPanel panel = (JFXPanel) window.getComponent(0);
		return panel.getScene() == null ? null : panel.getScene().getRoot();
	}

	private static WebsiteController controller(InstantBrowserTopComponent window) throws Exception {
		// The controller is reached by reflection because the window keeps it in a private field
		// named websiteController.
		java.lang.reflect.Field field = InstantBrowserTopComponent.class.getDeclaredField("websiteController");
		field.setAccessible(true);
		return (WebsiteController) field.get(window);
	}

	// Waits until the browser has gone to the expected address and is done loading it.
	private static void waitForLocation(InstantBrowserTopComponent window, String expected) throws Exception {
		String location = null;
		for (int i = 0; i < 100; i++) {
			// The engine is found through the ".web-view" style class of the scene's WebView,
			// again on each try.
			WebEngine engine = fx(() -> ((WebView) scene(window).lookup(".web-view")).getEngine());
			location = fx(engine::getLocation);
			// A prefix match tolerates anything the engine appends, and waiting for the load
			// worker to stop avoids acting on a page still loading.
			if (location != null && location.startsWith(expected) && !fx(() -> engine.getLoadWorker().isRunning())) {
				return;
			}
			Thread.sleep(100);
		}
		// After about 10 s this fails and shows the last location seen, unless that location
		// equals the expected one exactly.
		assertEquals(expected, location);
	}

	private static <T> T fx(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		// The task runs on the JavaFX application thread; get blocks the caller and rethrows any
		// failure wrapped in an ExecutionException.
		Platform.runLater(task);
		return task.get();
	}
}
