/*
 * Static helpers for servlets that read request bodies, either unmarshalled through JAXB or as
 * plain text, and turn the request path with its context removed into a UriWrapper. They map
 * notebook exceptions onto HTTP error statuses sent through sendError and write text replies under
 * a default content type. They also make outgoing HTTP calls and classify the reply status into a
 * Result. Nearly every failure is caught and turned into null, an empty string, a silent return,
 * or a Result of type Nonsense or Exception, so callers have to check those values instead of
 * catching anything.
 */
package front;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import notebook.AlreadyExistsException;
import notebook.InvalidChangeException;
import notebook.NotFoundException;

import util.Is;
import util.Marshaller;

public class Tools {

	/**
	 * Returns null both for a missing request and for any failure while unmarshalling, because
	 * every exception is swallowed, so a caller cannot tell a bad body from an absent one.
	 */
	public static Object contentFromRequest(HttpServletRequest request) {
		if (Is.missing(request))
			return null;
		Object o = null;
		try {
			// The JAXB context is built anew on each call from the package named "xml".
			JAXBContext jaxbctx = JAXBContext.newInstance("xml");
			Unmarshaller unm = jaxbctx.createUnmarshaller();
			o = unm.unmarshal(request.getInputStream());
		} catch (Exception e) {
		}
		return o;
	}

	/**
	 * Reads the whole body through the platform default charset; an IOException part way through
	 * returns whatever lines were read before it.
	 */
	public static String stringFromRequest(HttpServletRequest request) {
		BufferedReader br = null;
		StringBuffer sb = new StringBuffer();
		String line = null;
		try {
			br = new BufferedReader(new InputStreamReader(request
					.getInputStream()));
			while ((line = br.readLine()) != null) {
				// The newline goes only between lines, so a body "a\nb\n" comes back as "a\nb" and
				// the line terminators themselves are not kept.
				if (sb.length() > 0)
					sb.append("\n");
				sb.append(line);
			}
		} catch (IOException e) {
			// Abort
		}
		return sb.toString();
	}

	public static UriWrapper parseUri(HttpServletRequest request) {
		return parseUri(request, UriWrapper.notebookToken);
	}

	/**
	 * Yields null when the path after the context is missing or when UriWrapper.factory rejects
	 * it; with context "/app" and URI "/app/notebook/abc" the factory gets "/notebook/abc" and
	 * sets notebookId to "abc".
	 */
	public static UriWrapper parseUri(HttpServletRequest request, String prefix) {
		String original = removeContext(request);
		UriWrapper uw = null;
		if (Is.present(original)) {
			uw = UriWrapper.factory(prefix, original);
		}
		return uw;
	}

	public static String removeContext(HttpServletRequest request) {
		if (Is.missing(request))
			return null;
		// Strips the context by its length alone, so this relies on the request URI starting with
		// the context path.
		return request.getRequestURI().substring(
				request.getContextPath().length());
	}

	public static void respondToBadRequest(HttpServletResponse response,
			String reason) {
		errorResponse(response, HttpServletResponse.SC_BAD_REQUEST, reason);
	}

	public static void respondToConflict(HttpServletResponse response,
			String reason) {
		errorResponse(response, HttpServletResponse.SC_CONFLICT, reason);
	}

	public static void respondToInternalError(HttpServletResponse response,
			String reason) {
		errorResponse(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
				reason);
	}

	public static void respondToNotFound(HttpServletResponse response,
			String reason) {
		errorResponse(response, HttpServletResponse.SC_NOT_FOUND, reason);
	}

	/**
	 * The order of the checks sets the status: InvalidChangeException and AlreadyExistsException
	 * give 409, NotFoundException gives 404, and JAXB, service and all other exceptions give 500,
	 * with a prefix for the first two of those.
	 */
	public static void respondToException(HttpServletResponse response,
			Exception e) {
		if (e instanceof InvalidChangeException) {
			respondToConflict(response, e.getMessage());
		} else if (e instanceof AlreadyExistsException) {
			respondToConflict(response, e.getMessage());
		} else if (e instanceof NotFoundException) {
			respondToNotFound(response, e.getMessage());
		} else if (e instanceof JAXBException) {
			respondToInternalError(response, new StringBuilder("JAXB problem: ")
					.append(e.getMessage()).toString());
		} else if (e instanceof ServiceException) {
			respondToInternalError(response, new StringBuilder(
					"service interaction problem: ").append(e.getMessage())
					.toString());
		} else {
			respondToInternalError(response, e.getMessage());
		}
	}

	/**
	 * A null response is ignored, a missing reason sends the bare status, and any exception from
	 * sendError, such as one for a response already committed, is dropped.
	 */
	public static void errorResponse(HttpServletResponse response,
			int errorCode, String reason) {
		if (Is.missing(response))
			return;
		try {
			if (Is.missing(reason)) {
				response.sendError(errorCode);
			} else {
				response.sendError(errorCode, reason);
			}
		} catch (Exception e) {
			// Give up
		}
	}

	public static void responseFromString(HttpServletResponse response,
			String text) {
		// The content type is set before the text is checked, so a reply with no body still
		// carries it.
		setContentType(response);
		if (Is.missing(text))
			return;
		try {
			response.getWriter().print(text);
		} catch (IOException e) {
			// Give up
		}
	}

	public static void setContentType(HttpServletResponse response) {
		setContentType(response, null);
	}

	public static void setContentType(HttpServletResponse response, String type) {
		if (Is.missing(response))
			return;
		if (Is.missing(type)) {
			// A missing type falls back to Params.xmlContentType.
			type = Params.xmlContentType;
		}
		response.setContentType(type);
	}

	/**
	 * Returns null for a missing tag name; tag("a", null) gives "<a></a>", and the content is
	 * inserted as it is, with no escaping.
	 */
	public static String tag(String tagName, String content) {
		if (Is.missing(tagName)) {
			return null;
		}
		if (Is.missing(content)) {
			content = "";
		}
		return new StringBuilder("<").append(tagName).append(">")
				.append(content).append("</").append(tagName).append(">")
				.toString();
	}

	public static Result call(String rootPath, String uri, String method) {
		return call(rootPath, uri, method, null);
	}

	public static Result call(String rootPath, String uri, String method,
			Object content) {
		if (Is.missing(rootPath)) {
			return new Result(ResultType.Nonsense, null, null,
					"Host missing in call");
		}
		if (Is.missing(uri)) {
			return new Result(ResultType.Nonsense, null, null,
					"URI missing in call");
		}
		if (Is.missing(method)) {
			return new Result(ResultType.Nonsense, null, null,
					"Method missing in call");
		}

		URL url = null;
		HttpURLConnection huc = null;
		Exception ex = null;
		try {
			url = new URL(new StringBuilder(rootPath).append("/").append(uri)
					.toString());
			huc = (HttpURLConnection) url.openConnection();
			huc.setRequestMethod(method);
			// Output mode has to be enabled before connect(), because it cannot be changed once
			// the connection is open.
			if (Is.present(content))
				huc.setDoOutput(true);
			huc.setConnectTimeout(Params.getConnectTimeout());
			huc.connect();
			if (Is.present(content)) {
				if (content instanceof String) {
					// String content is sent as bytes in the platform default charset, and any
					// other object is marshalled as XML onto the request stream.
					huc.getOutputStream().write(((String) content).getBytes());
				} else {
					Marshaller.marshal(content, new PrintWriter(huc
							.getOutputStream()));
				}
				huc.getOutputStream().close();
			}
		} catch (Exception e) {
			ex = e;
		}
		// A failure while connecting or sending ends the call here with an Exception result
		// holding its message, before any status is read.
		if (Is.present(ex)) {
			return new Result(ResultType.Exception, null, null, ex.getMessage());
		}

		try {
			Result r;
			// Only 200 and 201 have their bodies unmarshalled; 400, 404, 409 and 500 carry the
			// status message, and any other code becomes Other with the code itself recorded.
			switch (huc.getResponseCode()) {
			case HttpURLConnection.HTTP_OK:
				return new Result(ResultType.OK, huc.getContentType(),
						util.Unmarshaller.unmarshal(huc.getInputStream()), null);
			case HttpURLConnection.HTTP_CREATED:
				return new Result(ResultType.Created, huc.getContentType(),
						util.Unmarshaller.unmarshal(huc.getInputStream()), null);
			case HttpURLConnection.HTTP_BAD_REQUEST:
				return new Result(ResultType.BadRequest, null, null, huc
						.getResponseMessage());
			case HttpURLConnection.HTTP_NOT_FOUND:
				return new Result(ResultType.NotFound, null, null, huc
						.getResponseMessage());
			case HttpURLConnection.HTTP_CONFLICT:
				return new Result(ResultType.Conflict, null, null, huc
						.getResponseMessage());
			case HttpURLConnection.HTTP_INTERNAL_ERROR:
				return new Result(ResultType.Internal, null, null, huc
						.getResponseMessage());
			default:
				r = new Result(ResultType.Other, null, null, huc
						.getResponseMessage());
				r.setUnexpectedResponseCode(huc.getResponseCode());
				break;
			}
			return r;
		} catch (IOException e) {
			e.printStackTrace();
			return new Result(ResultType.Exception, null, null, e.getMessage());
		} finally {
			// Runs after every return inside the try, including the returns from the switch, so
			// the connection is released on each path.
			huc.disconnect();
		}
	}

}
