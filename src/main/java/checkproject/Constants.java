package checkproject;

public final class Constants {

	/** Return code less than 252 indicates the number of failed test cases */
	public static final int RET_OK = 0;

	/** Executable was not found */
	public static final int RET_EXEC_NOT_FOUND = 255;

	/** No in-files were found */
	public static final int RET_NO_IN_FILES_FOUND = 253;

	/** Some unexpected exception */
	public static final int RET_UNEXPECTED_EXCEPTION = 252;

}
