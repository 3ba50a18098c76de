/*
 * Tests Tools.call, which sends one HTTP request and turns the reply status into a ResultType, and
 * the Result built from an exception. The class server answers a path such as /404 with that
 * status, so one server covers every code, and serve and answer are reused by DirectoryAgentTest.
 * received keeps the last request body so a test can check what call sent.
 */
package front;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXBException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import notebook.AlreadyExistsException;
import notebook.InvalidChangeException;
import notebook.NotFoundException;

public class ToolsTest {
	private static HttpServer server;
	private static String root;
	private static String received;

	/** Answers /{status} with that status; 200 and 201 carry a notebook. Keeps the last body. */
	@BeforeClass
	public static void start() throws IOException {
		server = serve(exchange -> {
			received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Removing the slashes turns the path /418 into the status 418.
			int status = Integer.parseInt(exchange.getRequestURI().getPath().replaceAll("/", ""));
			// Only statuses below 300, here 200 and 201, come with a notebook body; the others
			// come with none.
			answer(exchange, status, status < 300 ? "<notebook><title>T</title></notebook>" : null);
		});
		root = "http://localhost:" + server.getAddress().getPort();
	}

	/** A server on a free local port that passes every request to the handler. */
	static HttpServer serve(HttpHandler handler) throws IOException {
		// Port 0 lets the system pick a free port, and a backlog of 0 leaves the queue length to
		// the system.
		HttpServer s = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		s.createContext("/", handler);
		s.start();
		return s;
	}

	/** Sends the status, and the body when there is one. */
	static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
		// A length of -1 tells the exchange that no body follows; otherwise the exact byte count
		// is sent.
		exchange.sendResponseHeaders(status, bytes == null ? -1 : bytes.length);
		if (bytes != null) exchange.getResponseBody().write(bytes);
		// Closing ends the exchange, so the client's read of the reply can finish.
		exchange.close();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void callMapsEachStatus() {
		Result ok = Tools.call(root, "200", "GET");
		assertEquals(ResultType.OK, ok.getType());
		assertEquals("T", ((xml.Notebook) ok.getContent()).getTitle().getValue());
		// A 201 reply is unmarshalled into a notebook just as a 200 is.
		assertTrue(Tools.call(root, "201", "POST").getContent() instanceof xml.Notebook);
		assertEquals(ResultType.Created, Tools.call(root, "201", "POST").getType());
		assertEquals(ResultType.BadRequest, Tools.call(root, "400", "GET").getType());
		assertEquals(ResultType.NotFound, Tools.call(root, "404", "GET").getType());
		assertEquals(ResultType.Conflict, Tools.call(root, "409", "GET").getType());
		assertEquals(ResultType.Internal, Tools.call(root, "500", "GET").getType());
		Result other = Tools.call(root, "418", "GET");
		assertEquals(ResultType.Other, other.getType());
		// A status with no mapping of its own gives Other, keeps the code and has no content.
		assertEquals(Integer.valueOf(418), other.getUnexpectedResponseCode());
		assertNull(other.getContent());
	}

	@Test
	public void callSendsTextAndMarshalledContent() {
		// A plain string is sent as it is, while an xml object is marshalled first, as the next
		// check shows.
		Tools.call(root, "200", "POST", "plain text");
		assertEquals("plain text", received);
		xml.Note note = new xml.Note();
		note.setContent("marshalled");
		Tools.call(root, "200", "PUT", note);
		assertTrue(received, received.contains("<content>marshalled</content>"));
	}

	@Test
	public void callWithoutTargetOrToAClosedPort() throws IOException {
		// A null root, an empty path or a null method each give Nonsense.
		assertEquals(ResultType.Nonsense, Tools.call(null, "200", "GET").getType());
		assertEquals(ResultType.Nonsense, Tools.call(root, "", "GET").getType());
		assertEquals(ResultType.Nonsense, Tools.call(root, "200", null).getType());
		int closed = ServicesTest.freePort();
		// Nothing listens on a freed port, so the connection fails and the result is Exception.
		assertEquals(ResultType.Exception, Tools.call("http://localhost:" + closed, "200", "GET").getType());
	}

	@Test
	public void resultFromException() {
		// Both kinds of change conflict map to Conflict, NotFoundException maps to NotFound, a
		// ServiceException maps to Internal with a prefixed message, and any other exception maps
		// to Exception.
		assertEquals(ResultType.Conflict, new Result(new AlreadyExistsException("taken")).getType());
		assertEquals(ResultType.Conflict, new Result(new InvalidChangeException("bad")).getType());
		Result notFound = new Result(new NotFoundException("gone"));
		assertEquals(ResultType.NotFound, notFound.getType());
		assertEquals("gone", notFound.getMessage());
		Result service = new Result(new ServiceException("down"));
		assertEquals(ResultType.Internal, service.getType());
		assertEquals("service interaction problem: down", service.getMessage());
		assertEquals("JAXB problem: odd", new Result(new JAXBException("odd")).getMessage());
		assertEquals(ResultType.Exception, new Result(new IllegalStateException("x")).getType());
	}
}
