/*
 * Carries the outcome of an HTTP call: its ResultType, optional content such as an unmarshalled
 * notebook, note or string, the content type and a message. The exception constructor maps
 * notebook and service exceptions onto result types, so callers can handle local failures the same
 * way as HTTP ones.
 */
package front;

import javax.xml.bind.JAXBException;

import notebook.AlreadyExistsException;
import notebook.InvalidChangeException;
import notebook.NotFoundException;

import util.Is;

/** Describes the result of an HTTP response. Errors are nominally returned by fields in this class.
 * Also returned is content, such as a JAXB-bound xml.Notebook, xml.Note, or just a String.
 */

public class Result {
	private ResultType type;
	/**
	 * Only set through its setter; neither constructor fills it.
	 */
	private Integer unexpectedResponseCode;

	private String contentType;
	private Object content;
	private String message;
	
	public Result(ResultType type, String contentType, Object content, String message) {
		this.type = type;
		this.contentType = contentType; 
		this.content = content;
		this.message = message;
	}

	/**
	 * AlreadyExists and InvalidChange exceptions map to Conflict and NotFound maps to NotFound.
	 * Service and JAXB problems map to Internal with a prefixed message, and anything else maps to
	 * Exception. Content and content type are always null here.
	 */
	public Result(Exception e) {
		if (e instanceof AlreadyExistsException || e instanceof InvalidChangeException) {
			type = ResultType.Conflict;
		}
		else if (e instanceof NotFoundException) {
			type = ResultType.NotFound;
		}
		else if (e instanceof ServiceException) {
			type = ResultType.Internal;
			message = "service interaction problem: " + e.getMessage();
		}
		else if (e instanceof JAXBException) {
			type = ResultType.Internal;
			message = "JAXB problem: " + e.getMessage();
		}
		else {
			type = ResultType.Exception;
		}
		contentType = null;
		content = null;
		// Only the Service and JAXB branches set a message, so every other exception falls back to
		// its own message, which may be null.
		if (Is.missing(message)) {
			message = e.getMessage();
		}
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public ResultType getType() {
		return type;
	}

	public void setType(ResultType type) {
		this.type = type;
	}

	public Object getContent() {
		return content;
	}

	public void setContent(Object content) {
		this.content = content;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public Integer getUnexpectedResponseCode() {
		return unexpectedResponseCode;
	}

	public void setUnexpectedResponseCode(Integer unexpectedResponseCode) {
		this.unexpectedResponseCode = unexpectedResponseCode;
	}

	
}
