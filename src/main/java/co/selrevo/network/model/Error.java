package co.selrevo.network.model;

/**
 * Parsed body of a failed call, produced by ErrorParser.parseError.
 */
public class Error
{
	/** HTTP Status Code for this error*/
	public final Integer code;
	/** Whether the call succeeded*/
	public final Boolean success;
	/** Which selrevo object did the error occur on*/
	public final String object;
	/** Link about the issue*/
	public final String href;
	/** More helpful info, if available*/
	public final String moreInfo;
	/** User error message*/
	public final String message;
	/** Technical message*/
	public final String developerMessage;

	public Error(final Integer code, final Boolean success, final String object, final String href, final
		String moreInfo, final String message, final String developerMessage)
	{
		this.code = code;
		this.success = success;
		this.object = object;
		this.href = href;
		this.moreInfo = moreInfo;
		this.message = message;
		this.developerMessage = developerMessage;
	}

	/**
	 * success, object, href and moreInfo may be null in a valid error. Only the code and both
	 * messages are required.
	 */
	public boolean isValid()
	{
		return code != null && message != null && developerMessage != null;
	}
}
