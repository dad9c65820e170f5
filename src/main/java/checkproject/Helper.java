package checkproject;

import java.io.IOException;

public final class Helper {

	/**
	 * example: "mytest.in" -> "mytest"
	 */
	public static String stripExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? fileName : fileName.substring(0, dot);
	}

	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static String xmlEscapeText(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Liest die nächste Zeile über den übergebenen Reader, damit dessen Zeilenzähler stimmt.
	 * 
	 * @param reader
	 * @param skipEmptyLines leere Zeilen werden übersprungen
	 * @param trim Leerzeichen am Anfang und Ende der Zeile werden entfernt
	 * @return die Zeile oder null am Dateiende
	 * @throws IOException
	 */
	public static String readNonEmptyLine(BufferedLineReader reader, boolean skipEmptyLines, boolean trim) throws IOException {
		String line;
		do {
			line = reader.readLine();
			if (line != null && trim) {
				line = line.trim();
			}
		} while (line != null && skipEmptyLines && line.isEmpty());
		return line;
	}

}
