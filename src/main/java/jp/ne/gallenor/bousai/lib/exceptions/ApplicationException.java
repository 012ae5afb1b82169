/*
 * Unchecked exception that carries a message and an optional cause. Callers pass one of three
 * integer error-code constants to either constructor.
 */
package jp.ne.gallenor.bousai.lib.exceptions;

public class ApplicationException extends RuntimeException {
	public final static int PROGRAM_IMPLEMENTS_ERRORS = 100;
	public final static int DATA_NOT_FOUND = 200;
	public final static int API_RESPONSE_ERROR = 300;

	public ApplicationException(int errorCode, String msg, Throwable t) {
		super(msg, t);
	}

	public ApplicationException(int errorCode, String msg) {
		super(msg);
	}

}
