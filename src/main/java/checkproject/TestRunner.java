/*
 * Runs the program under test for one .in file and judges the result. execute sends the input to
 * the program's stdin without any leading '#' header, waits up to the timeout and records whether
 * the run finished. check then compares expected and actual output line by line. When memory
 * checking is on, it also counts errors in the checker's report. isSuccess combines these results,
 * and getReport returns the difference lines collected along the way.
 */
package checkproject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TestRunner {

	private Files files;
	private String[] exec;
	private int diffCounter = 0;
	private int memErrors = 0;
	private StringBuilder sb;
	private boolean successfulRun = false;

	/**
	 * Throws IllegalStateException when neither expected stdout nor expected file output exists,
	 * so the caller can skip this test.
	 */
	public TestRunner(String[] exec, File inFile) throws IllegalStateException, IOException {
		this.exec = exec;
		this.files = new Files(inFile);
		if (!files.getExpectedStdout().exists() && !files.getExpectedFileout().exists()) {
			throw new IllegalStateException(String.format("Out-File(s) \"%s\" wurde nicht gefunden", files.getExpectedStdout().getName()));
		}
	}

	/**
	 * Prints a difference line and also keeps it for the JUnit report. The buffer is created on
	 * first use, so getReport returns an empty string when nothing differed.
	 */
	private void report(String message) {
		Console.out.println(message);
		if (sb == null) {
			sb = new StringBuilder();
		}
		sb.append(message + "\n");
	}

	/**
	 * Starts the current test.
	 */
	public void execute() {
		try {
			ProcessBuilder pb = setupProcessBuilder();
			// delete the output file of an earlier run, so it can't be compared instead of the new one
			files.getProgramFileout().delete();
			Process p = pb.start();

			writeInputStream(p);

			int timeoutSeconds = Configuration.getExecTimeout();
			ProcessHelper.waitForProcess(p, timeoutSeconds);
			// If the process is still alive after the wait, the timeout was hit. The run then
			// counts as failed and check compares nothing.
			if (ProcessHelper.isAlive(p)) {
				successfulRun = false;
				p.destroy();
				if (Configuration.checkmem()) {
					// With memory checking, the started process is the checker, so the program is
					// also killed by its executable name.
					ProcessHelper.killProcess(new File(exec[0]).getName());
				}
				Console.out.println(String.format("** ERROR: Prozess wurde nach Erreichen des Timeouts von %d sek abgebrochen", timeoutSeconds));
				return;
			} else {
				successfulRun = true;
				return;
			}
		} catch (IOException e) {
			Console.out.println("** ERROR: Prozess kann nicht gestartet werden");
			e.printStackTrace();
		} catch (InterruptedException e) {
			Console.out.println("** ERROR: Prozess wurde unterbrochen");
			e.printStackTrace();
		}

		successfulRun = false;
	}

	/**
	 * Writes the input stream of given process.
	 * 
	 * @param p
	 * @throws IOException
	 */
	private void writeInputStream(Process p) throws IOException {
		OutputStream stdin = p.getOutputStream();
		try (FileReader inReader = new FileReader(files.getStdin())) {
			BufferedLineReader in = new BufferedLineReader(inReader);
			PrintWriter stdinWriter = new PrintWriter(stdin);
			boolean firstLine = true;
			boolean inHeader = false;
			String line;
			while ((line = in.readLine()) != null) {
				// A first line starting with '#' opens a header. It and every '#' line after it
				// are dropped up to the first empty line, which is dropped too. For example, '#a',
				// '#b', '', '5' sends only '5'. A non-'#' line inside the header ends it with a
				// warning and is sent.
				if (firstLine && line.startsWith("#")) {
					inHeader = true;
					firstLine = false;
					continue;
				}
				if (inHeader && line.startsWith("#")) {
					continue;
				}
				if (inHeader && "".equals(line)) {
					inHeader = false;
					continue;
				}
				if (inHeader) {
					Console.out.println("** WARNING: Der Header der In-Datei wird nicht mit einer Leezeile beendet.");
					inHeader = false;
				}
				stdinWriter.println(line);
				stdinWriter.flush();
				firstLine = false;
			}
			stdinWriter.flush();
			stdinWriter.close();
		}
	}

	/**
	 * Builds ProcessBuilder to start the current test.
	 */
	private ProcessBuilder setupProcessBuilder() {
		ProcessBuilder pb = new ProcessBuilder();

		if (Configuration.checkmem()) {
			String drMemory =  new File(Configuration.getDrMemoryPath(), "/bin/drmemory").getPath();
			File memLogDir = new File(Configuration.getDrMemoryLogPath());

			// The checker runs in batch mode, writes its logs to the configured directory and gets
			// the program command after '--'. Its stderr goes to the per-test report file that
			// check scans later.
			List<String> cmds = new ArrayList<>(Arrays.asList(new String[] { drMemory, "-batch", "-brief", "-prefix_style", "1", "-logdir", memLogDir.getPath(), "--" }));
			Collections.addAll(cmds, exec);

			pb.command(cmds);

			if (!memLogDir.exists()) {
				memLogDir.mkdirs();
			}

			pb.redirectError(ProcessBuilder.Redirect.to(new File(Configuration.getCheckmemReportFile(files.getStdin()))));
		} else {
			pb.command(exec);
			pb.redirectError(ProcessBuilder.Redirect.DISCARD);
		}

		pb.redirectInput();
		// The program's stdout goes to its .sout file and replaces any earlier one, while stdin
		// stays a pipe for writeInputStream.
		pb.redirectOutput(files.getProgramStdout());

		return pb;
	}

	/**
	 * Compares the expected output with the program output and counts the memory errors reported by Dr. Memory.
	 * 
	 * @throws IOException
	 */
	public void check() throws FileNotFoundException, IOException {
		if (!successfulRun) {
			// don't need to read anything
			return;
		}

		File expectedFile;
		File programFile;

		// Expected file output takes precedence, so when a .fexp exists, stdout is not compared.
		if (files.getExpectedFileout().exists()) {
			expectedFile = files.getExpectedFileout();
			programFile = files.getProgramFileout();

			// A missing .fout counts as one difference and also skips the memory check.
			if (!programFile.exists()) {
				diffCounter++;
				Console.out.println(String.format("** INFO: Datei '%s' wurde vom Programm nicht erstellt oder in einem anderem Verzeichnis erstellt.", programFile.getName()));
				// no use in further compare actions
				return;
			}
		} else {
			expectedFile = files.getExpectedStdout();
			programFile = files.getProgramStdout();
		}

		// compare std out / file out
		try (FileReader expectedReader = new FileReader(expectedFile)) {
			try (FileReader programReader = new FileReader(programFile)) {
				BufferedLineReader expected = new BufferedLineReader(expectedReader);
				BufferedLineReader program = new BufferedLineReader(programReader);

				boolean isStrictMode = Configuration.isStrictMode();
				String expectedLine;
				// Both files are read in step. A missing or differing program line adds a
				// difference, and getCurrentLine gives the file line numbers shown in the report.
				while ((expectedLine = Helper.readNonEmptyLine(expected, !isStrictMode, !isStrictMode)) != null) {
					String programLine = Helper.readNonEmptyLine(program, !isStrictMode, !isStrictMode);
					if (programLine == null) {
						diffCounter++;
						report(String.format("exp  %3d: %s", expected.getCurrentLine(), expectedLine));
					} else if (!programLine.equals(expectedLine)) {
						diffCounter++;
						report(String.format("exp  %3d: %s", expected.getCurrentLine(), expectedLine));
						report(String.format("out  %3d: %s", program.getCurrentLine(), programLine));
					}
				}

				String programLine;
				// Program lines left over after the expected file ends are extra output, and each
				// one counts as a difference.
				while ((programLine = Helper.readNonEmptyLine(program, !isStrictMode, !isStrictMode)) != null) {
					diffCounter++;
					report(String.format("out     : %s", programLine));
				}

				Console.out.println(String.format("** INFO: %d Unterschiede gefunden", diffCounter));
			}
		}

		if (Configuration.checkmem()) {

			try (FileReader memReader = new FileReader(Configuration.getCheckmemReportFile(files.getStdin()))) {
				BufferedLineReader output = new BufferedLineReader(memReader);

				String memLine;
				// Each report line starting with 'Error #' counts as one memory error.
				while ((memLine = Helper.readNonEmptyLine(output, true, false)) != null) {
					if (memLine.startsWith("Error #")) {
						memErrors++;
					}
				}
			}

			if (memErrors > 0) {
				Console.out.println(String.format("** INFO: %d Speicherfehler gefunden", memErrors));
			}

		}

	}

	public boolean isSuccess() {
		// A test passes only if the process ended in time with no difference and no memory error.
		return successfulRun && diffCounter == 0 && memErrors == 0;
	}

	public String getName() {
		return files.getBaseFileName();
	}

	public String getReport() {
		return sb == null ? "" : sb.toString();
	}

}
