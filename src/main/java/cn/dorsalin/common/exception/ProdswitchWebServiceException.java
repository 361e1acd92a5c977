/*
 * Web service exception that can also carry a ResultCode alongside the usual message and cause.
 */
package cn.dorsalin.common.exception;

import cn.dorsalin.common.util.result.resultCode.ResultCode;

import javax.xml.ws.WebServiceException;

public class ProdswitchWebServiceException extends WebServiceException {

	/**
	 * null unless it is set by a constructor taking a ResultCode or by setCode.
	 */
	private ResultCode code;
	private static final long serialVersionUID = 1L;

	public ProdswitchWebServiceException() {
		super();
	}

	public ProdswitchWebServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public ProdswitchWebServiceException(String message) {
		super(message);
	}

	public ProdswitchWebServiceException(Throwable cause) {
		super(cause);
	}

	/**
	 * Calls the no-argument super constructor, so message and cause are null and only the code
	 * describes the failure.
	 */
	public ProdswitchWebServiceException(ResultCode code) {
		this.code = code;
	}

	public ProdswitchWebServiceException(String message, Throwable cause,
			ResultCode code) {
		super(message, cause);
		this.code = code;
	}

	public ProdswitchWebServiceException(String message, ResultCode code) {
		super(message);
		this.code = code;
	}

	public ProdswitchWebServiceException(Throwable cause, ResultCode code) {
		super(cause);
		this.code = code;
	}

	public ResultCode getCode() {
		return code;
	}

	/**
	 * The code can be replaced after construction, for example before the exception is thrown.
	 */
	public void setCode(ResultCode code) {
		this.code = code;
	}
	
}
