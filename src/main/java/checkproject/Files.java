/*
 * Derives the five files a test uses from one .in file. The input and the two expected outputs sit
 * next to the .in file. The program's stdout and file output are resolved against the working
 * directory. All paths are fixed in the constructor and only read afterwards.
 */
package checkproject;

import java.io.File;
import java.io.IOException;

public class Files {

	public static final String EXT_STD_INPUT = ".in";
	public static final String EXT_EXPECTED_STD_OUTPUT = ".sexp";
	public static final String EXT_EXPECTED_FILE_OUTPUT = ".fexp";
	public static final String EXT_PROGRAM_STD_OUTPUT = ".sout";
	public static final String EXT_PROGRAM_FILE_OUTPUT = ".fout";
	private String baseFileName;
	private File stdin;
	private File expected_stdout;
	private File expected_fileout;
	private File program_stdout;
	private File program_fileout;

	public Files(File filename) throws IOException {
		this.baseFileName = Helper.stripExtension(filename.getName());
		String baseFileNameWithPath = Helper.stripExtension(filename.getCanonicalPath());
		stdin = new File(baseFileNameWithPath + EXT_STD_INPUT);
		expected_stdout = new File(baseFileNameWithPath + EXT_EXPECTED_STD_OUTPUT);
		expected_fileout = new File(baseFileNameWithPath + EXT_EXPECTED_FILE_OUTPUT);
		// These names have no path prefix, so tests/a.in gives ./a.sout and ./a.fout, while the
		// expectations stay at tests/a.sexp and tests/a.fexp.
		program_stdout = new File(baseFileName + EXT_PROGRAM_STD_OUTPUT);
		program_fileout = new File(baseFileName + EXT_PROGRAM_FILE_OUTPUT);
	}

	public File getStdin() {
		return stdin;
	}

	public File getExpectedStdout() {
		return expected_stdout;
	}

	public File getExpectedFileout() {
		return expected_fileout;
	}

	public File getProgramStdout() {
		return program_stdout;
	}

	public File getProgramFileout() {
		return program_fileout;
	}

	/**
	 * example: "./mytest.in" -> "mytest"
	 */
	public String getBaseFileName() {
		return baseFileName;
	}

}
