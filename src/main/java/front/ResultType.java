/*
 * Lists result kinds, each with an ok flag, a numeric code and a headline; only OK and Created are
 * ok.
 */
package front;

/**
 * The set of basic HTTP result types, attached as a field of a Result object.
 */
public enum ResultType {

	OK(true, 200,"OK"),
	Created(true, 201,"Created"),
	BadRequest(false, 400,"Bad request"),
	NotFound(false, 404,"Not found"),
	Conflict(false, 409,"Conflict"),
	Internal(false, 500,"Internal server error"),
	/**
	 * These codes are not among the standard HTTP statuses.
	 */
	Other(false, 999,"Other"),
	Exception(false, 9999,"Exception"),
	Nonsense(false, 99999,"Nonsense");
	
	private Boolean ok;
	private Integer httpResultCode;
	private String headline;
	
	private ResultType(Boolean ok, Integer httpResultCode, String headline) {
		this.ok = ok;
		this.httpResultCode = httpResultCode;
		this.headline = headline;
	}

	public String getHeadline() {
		return headline;
	}

	public Integer getHttpResultCode() {
		return httpResultCode;
	}

	public Boolean isOk() {
		return ok;
	}
	
	/**
	 * Always the negation of isOk, so each constant is exactly one of ok or failure.
	 */
	public Boolean isFailure() {
		return !ok;
	}
}
