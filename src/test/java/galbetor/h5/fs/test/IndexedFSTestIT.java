/*
 * Drives the file-system views in headless chromium through clicks, prompts, context menus and
 * synthetic drags, and checks what the lists, path bars and tree show. An HTTP server started once
 * per class serves the compiled webapp on a free local port. Each test opens a new browser and
 * waits for the seeded tree before acting. Checks go through expect, which polls until the shown
 * texts match. Several tests reload the page to prove changes were stored in IndexedDB.
 */
package galbetor.h5.fs.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.Alert;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.ExpectedCondition;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Runs the compiled start page in headless chromium, each test on a fresh profile, so IndexedDB
 * starts empty and IndexedFSTest seeds "xzfs" and "test-3" as a first visit does.
 */
public class IndexedFSTestIT {
	/**
	 * Visible names in widget-1's list, in display order, ending with the "新建" item that root()
	 * appends.
	 */
	static final String LIST = "#widget-1 .fs-filesview .fs-name";
	static final String ITEMS = "#widget-1 .fs-filesview .fs-item";
	static final String TOOLBAR = "#widget-1 .fs-listview > .fs-toolbar button";
	/**
	 * Path bar children: an empty-text root button, then "/" separators alternating with folder
	 * names, e.g. "", "/", "A", "/", "B" for /A/B.
	 */
	static final String PATHS = "#widget-1 .fs-paths > *";
	static final String TREE = "#widget-1 .fs-treeview .fs-node";
	static final String MENU = ".fs-popupmenu .fs-menuitem";
	static final String[] SEEDED = { "folder1", "folder2", "folder3", "file1", "file2", "file3" };
	static HttpServer server;
	WebDriver driver;

	@BeforeClass
	public static void serve() throws IOException {
		final Path root = Paths.get(System.getProperty("webapp"));
		// Port 0 lets the system pick a free port, which open() reads back for the page URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Dropping the leading slash keeps resolve relative to the webapp root, so
				// "/IndexedFSTest.html" maps to root/IndexedFSTest.html.
				Path file = root.resolve(exchange.getRequestURI().getPath().substring(1));
				// Missing paths and directories give an empty body, and so a 404; an empty file is
				// answered the same way.
				byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
				String type = URLConnection.guessContentTypeFromName(file.toString());
				if (type != null) {
					exchange.getResponseHeaders().set("Content-Type", type);
				}
				exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Before
	public void open() throws IOException {
		System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");
		ChromeOptions options = new ChromeOptions();
		options.setBinary("/usr/bin/chromium");
		options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking",
				"--disable-component-update", "--disable-sync", "--no-first-run", "--disable-quic",
				"--user-data-dir=" + Files.createTempDirectory("chromium"));
		driver = new ChromeDriver(options);
		driver.get("http://127.0.0.1:" + server.getAddress().getPort() + "/IndexedFSTest.html");
		// Waiting for the seeded tree makes sure seeding finished before any test acts.
		expect(TREE, SEEDED);
	}

	@After
	public void close() {
		driver.quit();
	}

	List<String> texts(String css) {
		List<String> texts = new ArrayList<String>();
		for (WebElement el : driver.findElements(By.cssSelector(css))) {
			texts.add(el.getText());
		}
		return texts;
	}

	/** Waits up to ten seconds, passing over elements that a re-render replaced meanwhile. */
	WebDriverWait waiting() {
		WebDriverWait wait = new WebDriverWait(driver, Duration.ofSeconds(10));
		wait.ignoring(StaleElementReferenceException.class);
		return wait;
	}

	/** Waits until the elements that css matches show these texts, in this order. */
	void expect(final String css, String... texts) {
		final List<String> want = Arrays.asList(texts);
		try {
			waiting().until(new ExpectedCondition<Boolean>() {
				@Override
				public Boolean apply(WebDriver d) {
					return texts(css).equals(want);
				}
			});
		} catch (TimeoutException e) {
			// Reached only on timeout; re-reading the texts gives a failure that shows the wanted
			// texts against the shown ones.
			assertEquals(want, texts(css));
		}
	}

	/** The seeded root list, with these folders after the seeded ones. */
	String[] root(String... folders) {
		List<String> list = new ArrayList<String>(Arrays.asList(SEEDED));
		// Index 3 puts the new folders after folder3 and before file1: root("a_b", "c") gives
		// folder1, folder2, folder3, a_b, c, file1, file2, file3, 新建.
		list.addAll(3, Arrays.asList(folders));
		list.add("新建");
		return list.toArray(new String[0]);
	}

	WebElement find(final String css, final String text) {
		// Returns the first element whose text equals text exactly; returning null keeps polling,
		// and on timeout the message names what was sought.
		return waiting().withMessage(css + " showing " + text).until(new ExpectedCondition<WebElement>() {
			@Override
			public WebElement apply(WebDriver d) {
				for (WebElement el : d.findElements(By.cssSelector(css))) {
					if (el.getText().equals(text)) {
						return el;
					}
				}
				return null;
			}
		});
	}

	void click(final String css, final String text) {
		// The outer wait retries lookup and click together, so an element replaced between the two
		// is looked up again.
		waiting().until(new ExpectedCondition<Boolean>() {
			@Override
			public Boolean apply(WebDriver d) {
				find(css, text).click();
				return true;
			}
		});
	}

	void menu(String item, String entry) {
		new Actions(driver).contextClick(find(ITEMS, item)).perform();
		click(MENU, entry);
	}

	Alert alert() {
		return waiting().until(ExpectedConditions.alertIsPresent());
	}

	void answer(String text) {
		Alert prompt = alert();
		prompt.sendKeys(text);
		prompt.accept();
	}

	/**
	 * Fires dragstart on the source tree node and drop on the target directly; one shared
	 * DataTransfer lets whatever the page stores at dragstart reach the drop.
	 */
	void drag(String from, String to) {
		((JavascriptExecutor) driver).executeScript("var dt = new DataTransfer();"
				+ "arguments[0].dispatchEvent(new DragEvent('dragstart', {bubbles: true, dataTransfer: dt}));"
				+ "arguments[1].dispatchEvent(new DragEvent('drop', {bubbles: true, dataTransfer: dt}));",
				find(TREE, from), find(TREE, to));
	}

	@Test
	public void startSeedsOnceAndOpensThreeViews() {
		expect(LIST, root());
		// widget-2 opens at /A/B, which is empty but for the 新建 item.
		expect("#widget-2 .fs-paths > *", "", "/", "A", "/", "B");
		expect("#widget-2 .fs-filesview .fs-name", "新建");
		// After the reload the tree holds the seeds only once, so seeding happens only on a first
		// visit.
		driver.navigate().refresh();
		expect(TREE, SEEDED);
		expect(LIST, root());
		expect("#widget-3 .fs-filesview .fs-name", "A", "新建");
	}

	@Test
	public void folderItemsAndPathBarNavigate() {
		// Clicking A climbs from /A/B to /A; clicking the B item goes back down.
		click("#widget-2 .fs-paths button", "A");
		expect("#widget-2 .fs-paths > *", "", "/", "A");
		click("#widget-2 .fs-filesview .fs-item", "B");
		expect("#widget-2 .fs-paths > *", "", "/", "A", "/", "B");
		driver.findElement(By.cssSelector("#widget-2 .fa-home")).click();
		expect("#widget-2 .fs-filesview .fs-name", "A", "新建");
	}

	@Test
	public void newFolderFromToolbarAndMenu() {
		click(TOOLBAR, "新建文件夹");
		// An empty answer and a dismissed prompt make nothing: the final list holds only a_b and
		// c.
		answer("");
		click(TOOLBAR, "新建文件夹");
		alert().dismiss();
		click(TOOLBAR, "新建文件夹");
		// The slash comes back as an underscore in the name.
		answer("a/b");
		// Clicking the trailing 新建 item opens a menu offering the same creation.
		click(ITEMS, "新建");
		click(MENU, "新建文件夹");
		answer("c");
		expect(LIST, root("a_b", "c"));
	}

	@Test
	public void newFileFromToolbarAndMenu() {
		click(TOOLBAR, "新建文件");
		answer("x/y");
		click(ITEMS, "新建");
		click(MENU, "新建文件");
		answer("z");
		expect(LIST, "folder1", "folder2", "folder3", "file1", "file2", "file3", "x_y", "z", "新建");
	}

	@Test
	public void renameRelabelsListAndTreeAndIsKept() {
		menu("folder2", "重命名");
		answer("docs");
		// The renamed folder keeps its place, since its entry keeps its id.
		expect(LIST, "folder1", "docs", "folder3", "file1", "file2", "file3", "新建");
		expect(TREE, "folder1", "docs", "folder3", "file1", "file2", "file3");
		driver.navigate().refresh();
		expect(LIST, "folder1", "docs", "folder3", "file1", "file2", "file3", "新建");
	}

	@Test
	public void deleteRemovesFolderWithItsContents() {
		click(ITEMS, "folder1");
		click(TOOLBAR, "新建文件夹");
		answer("inner");
		expect(LIST, "inner", "新建");
		click(PATHS, "");
		menu("folder2", "删 除");
		// Dismissing the confirmation leaves folder2 in place, as the next list shows.
		alert().dismiss();
		menu("folder1", "删 除");
		alert().accept();
		expect(LIST, "folder2", "folder3", "file1", "file2", "file3", "新建");
		// Reads names straight from the xzfs store, proving that inner was deleted along with its
		// parent.
		Object stored = ((JavascriptExecutor) driver).executeAsyncScript("var done = arguments[0];"
				+ "indexedDB.open('xzfs').onsuccess = function(e) {"
				+ " e.target.result.transaction('files').objectStore('files').getAll().onsuccess = function(r) {"
				+ "  done(r.target.result.map(function(f) { return f.name; })); }; };");
		assertFalse(((List<?>) stored).contains("inner"));
		// A new folder1 starts empty: nothing of the old one comes back under the same name.
		click(TOOLBAR, "新建文件夹");
		answer("folder1");
		click(ITEMS, "folder1");
		expect(PATHS, "", "/", "folder1");
		expect(LIST, "新建");
	}

	@Test
	public void popupMenuOpensAtPointerAndOutsideClickCloses() {
		WebElement item = find(ITEMS, "file2");
		int x = item.getRect().getX() + 5;
		int y = item.getRect().getY() + 5;
		// Right-clicks at a known point so the popup's CSS left and top can be checked against it.
		new Actions(driver).moveToLocation(x, y).contextClick().perform();
		WebElement popup = driver.findElement(By.cssSelector(".fs-popupmenu"));
		assertEquals(x + "px", popup.getCssValue("left"));
		assertEquals(y + "px", popup.getCssValue("top"));
		// A click far off the menu must remove both popup and mask and raise no dialog.
		new Actions(driver).moveToLocation(x + 300, y + 300).click().perform();
		assertEquals(0, driver.findElements(By.cssSelector(".fs-popupmenu, .fs-popupmeu-mask")).size());
		assertNull(ExpectedConditions.alertIsPresent().apply(driver));
	}

	@Test
	public void treeCaretDoubleClickAndClickFollowFolders() {
		click(ITEMS, "folder3");
		click(TOOLBAR, "新建文件");
		answer("leaf");
		click(TOOLBAR, "新建文件夹");
		answer("sub");
		click(ITEMS, "sub");
		click(TOOLBAR, "新建文件夹");
		answer("deep");
		expect(LIST, "deep", "新建");
		driver.navigate().refresh();
		expect(TREE, SEEDED);
		// After the reload the tree shows top-level entries only, and only folder3, the one
		// non-empty folder, has a collapsed caret.
		assertEquals(1, driver.findElements(By.cssSelector("#widget-1 .fs-hander.fa-caret-right")).size());
		WebElement caret = driver.findElement(By.cssSelector("li[title='/folder3'] > .fs-hander"));
		caret.click();
		// sub comes before leaf though leaf was made first, so the tree lists folders ahead of
		// files.
		expect("li[title='/folder3'] > ul > li > .fs-node", "sub", "leaf");
		caret.click();
		// Collapsing keeps both children in the page but hidden, so their texts read empty.
		expect("li[title='/folder3'] > ul > li > .fs-node", "", "");
		caret.click();
		expect("li[title='/folder3'] > ul > li > .fs-node", "sub", "leaf");
		new Actions(driver).doubleClick(find(TREE, "sub")).perform();
		expect("li[title='/folder3/sub'] > ul .fs-node", "deep");
		// A single click on a tree folder opens it in the list and path bar.
		click(TREE, "sub");
		expect(PATHS, "", "/", "folder3", "/", "sub");
		click(TOOLBAR, "新建文件夹");
		answer("more");
		// A folder made from the list appears in the tree under the open folder.
		expect("li[title='/folder3/sub'] > ul .fs-node", "deep", "more");
		menu("deep", "删 除");
		alert().accept();
		expect("li[title='/folder3/sub'] > ul .fs-node", "more");
	}

	@Test
	public void dragMovesIntoTreeFolderButNotIntoItself() {
		drag("file1", "folder1");
		// Dropping folder2 onto itself must change nothing; folder2 stays at the root.
		drag("folder2", "folder2");
		new Actions(driver).doubleClick(find(TREE, "folder1")).perform();
		expect("li[title='/folder1'] > ul .fs-node", "file1");
		click(PATHS, "");
		expect(LIST, "folder1", "folder2", "folder3", "file2", "file3", "新建");
		driver.navigate().refresh();
		expect(LIST, "folder1", "folder2", "folder3", "file2", "file3", "新建");
		click(ITEMS, "folder1");
		expect(LIST, "file1", "新建");
	}
}
