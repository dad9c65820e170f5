/*
 * Exception that carries a numeric return code with its message, read back through getRetCode.
 */
package checkproject;

public class CheckProjectException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int retCode;

	public CheckProjectException(int retCode, String message) {
		super(message);
		this.retCode = retCode;
	}

	public int getRetCode() {
		return retCode;
	}

}
