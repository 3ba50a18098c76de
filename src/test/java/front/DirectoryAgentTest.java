/*
 * Checks how DirectoryAgent spreads its calls over the registered directories, using one local
 * HTTP server whose path prefix picks the answer and which logs every request as "METHOD path".
 * Each test registers directories with use, acts through DirectoryAgent, then compares the log
 * with assertHits, which also empties it. The directory list and the log are both static and
 * shared by all tests, so forget runs after each test to clear them.
 */
package front;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletContext;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import mapper.NotebookMapper;
import notebook.InvalidChangeException;
import notebook.Notebook;
import notebook.NotebookManager;
import notebook.UnmanagedNotebook;

/**
 * Directories that answer from a local server: /good knows notebook g1 with secondary sg1, /bad
 * fails with 500 and /gone answers 404.
 */
public class DirectoryAgentTest {
	private static HttpServer server;
	private static String root;
	/**
	 * Every request the server has seen, in arrival order; it is static because the handler is set
	 * up once for the whole class.
	 */
	private static final List<String> hits = new ArrayList<String>();
	/**
	 * What every /good... directory returns: primary copy g1 and secondary sg1 at two different
	 * local URLs, with title T. Any path starting with /good matches, so /good2 answers in the
	 * same way.
	 */
	private static final String identity = "<notebook><copies>"
			+ "<copy isPrimary=\"true\"><id>g1</id><uri>http://localhost:1/dino</uri></copy>"
			+ "<copy isPrimary=\"false\"><id>sg1</id><uri>http://localhost:2/dino</uri></copy>"
			+ "</copies><title>T</title></notebook>";
	private final NotebookMapper map = new NotebookMapper();

	@BeforeClass
	public static void start() throws IOException {
		server = ToolsTest.serve(exchange -> {
			// Runs of slashes become one, so a request for /bad//notebook/g1 is logged as
			// /bad/notebook/g1 and the expected hits need not depend on how the agent joins URLs.
			String path = exchange.getRequestURI().getPath().replaceAll("//+", "/");
			hits.add(exchange.getRequestMethod() + " " + path);
			boolean good = path.startsWith("/good");
			// /good paths get 200 with the identity, /gone paths get 404 with no body, and any
			// other path, such as /bad, gets 500.
			ToolsTest.answer(exchange, good ? 200 : path.startsWith("/gone") ? 404 : 500, good ? identity : null);
		});
		root = "http://localhost:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@After
	public void forget() {
		// DirectoryAgent keeps its directories statically, so without this a directory added in
		// one test would still be asked in the next.
		DirectoryAgent.removeAllDirectories();
		hits.clear();
	}

	private static void use(String... directories) {
		// Directories are asked in the order they are added here, as the expected hit lists show.
		for (String dir : directories) DirectoryAgent.addDirectory(root + "/" + dir);
	}

	private static void assertHits(String... expected) {
		// The whole log is compared in order, so an extra request, for example to good2, fails the
		// test.
		assertEquals(Arrays.asList(expected), hits);
		hits.clear();
	}

	@Test
	public void lookupsAndDeletesStopAtTheFirstSuccess() throws Exception {
		// good2 would also answer, so its absence from every hit list shows that the agent stops
		// at the first directory that succeeds and passes over the 500 from bad.
		use("bad", "good", "good2");
		assertEquals("T", DirectoryAgent.get("g1", (ServletContext) null).getTitle().getValue());
		assertHits("GET /bad/notebook/g1", "GET /good/notebook/g1");
		DirectoryAgent.deleteNotebook("g1", null);
		assertHits("DELETE /bad/notebook/g1", "DELETE /good/notebook/g1");
		NotebookManager mgr = new NotebookManager();
		// The notebook is added with a null id, so assignId has to fetch one from a directory, and
		// /good hands out g1.
		Notebook nb = mgr.add("T", "http://localhost:1/dino", null);
		DirectoryAgent.assignId(nb, mgr, map, null);
		assertEquals("g1", nb.getId());
		assertHits("POST /bad/notebook", "POST /good/notebook");
		// This overload also takes the mapper and returns the notebook with its copies, so the
		// secondary sg1 can be found by its URL.
		Notebook withCopies = DirectoryAgent.get("g1", map, null);
		assertEquals("sg1", withCopies.getCopyByUrl("http://localhost:2/dino").getId());
	}

	@Test
	public void notificationsAndSecondaryIdsGoToEveryDirectory() throws Exception {
		use("gone", "good");
		// The 404 from gone does not stop the notification, and good is told as well.
		DirectoryAgent.deleteNotebookNotification("g1");
		assertHits("DELETE /gone/confirm/g1", "DELETE /good/confirm/g1");
		// Clears the directories and the log halfway through, so bad and good start a fresh list.
		forget();
		use("bad", "good");
		try {
			// The 500 from bad surfaces as a ServiceException, but only after good has been called
			// too, as the hits checked in the catch show.
			DirectoryAgent.deleteSecondaryNotification("g1", "sg1");
			fail("a failing directory is reported");
		} catch (ServiceException e) {
			assertHits("DELETE /bad/confirm/g1/secondary/sg1", "DELETE /good/confirm/g1/secondary/sg1");
		}
		Notebook nb = new UnmanagedNotebook("T", "http://localhost:1/dino", "g1");
		try {
			DirectoryAgent.newNotebookNotification(nb, map);
			fail("a failing directory is reported");
		} catch (ServiceException e) {
			assertHits("POST /bad/confirm", "POST /good/confirm");
		}
		nb.addSecondary("http://localhost:2/dino");
		// After bad fails, good still returns the secondary id, so a failing directory is passed
		// over here as in lookups.
		assertEquals("sg1", DirectoryAgent.assignSecondaryId(nb, map, null));
		assertHits("POST /bad/notebook/g1/secondary", "POST /good/notebook/g1/secondary");
	}

	@Test
	public void failingOrMissingDirectories() throws Exception {
		NotebookManager mgr = new NotebookManager();
		Notebook nb = mgr.add("T", "http://localhost:1/dino", null);
		try {
			// With no directory registered at all, no id can be assigned and
			// InvalidChangeException is thrown.
			DirectoryAgent.assignId(nb, mgr, map, null);
			fail("no directory, no id");
		} catch (InvalidChangeException e) { }
		use("gone");
		// When every directory answers 404, get returns null instead of throwing.
		assertNull(DirectoryAgent.get("g1", (ServletContext) null));
		// use adds to the list, so gone and bad are now both asked; with none holding the notebook
		// and one failing, get throws.
		use("bad");
		try {
			DirectoryAgent.get("g1", (ServletContext) null);
			fail("a failing directory is reported when none has the notebook");
		} catch (ServiceException e) { }
		try {
			// When no directory deletes the notebook, deleteNotebook throws
			// InvalidChangeException.
			DirectoryAgent.deleteNotebook("g1", null);
			fail("no directory deleted it");
		} catch (InvalidChangeException e) { }
	}
}
