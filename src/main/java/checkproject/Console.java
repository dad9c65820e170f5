package checkproject;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

public final class Console {

	public static PrintStream out;

	/**
	 * Richtet die Ausgabe auf der Standardausgabe in UTF-8 ein, damit die Umlaute richtig erscheinen.
	 */
	public static void init() {
		out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
	}

}
