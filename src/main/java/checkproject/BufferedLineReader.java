/*
 * Counts calls to readLine, so callers can report the line number of the text they just read.
 */
package checkproject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class BufferedLineReader extends BufferedReader {

	private int lineCounter = 0;

	public BufferedLineReader(Reader in) {
		super(in);
	}

	@Override
	public String readLine() throws IOException {
		lineCounter++;
		return super.readLine();
	}

	public int getCurrentLine() {
		return lineCounter;
	}

}
