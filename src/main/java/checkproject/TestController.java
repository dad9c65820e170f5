/*
 * Collects the .in files to test, runs one TestRunner per file in name order, prints a summary and
 * can also write a JUnit-style XML report. startTests returns the number of failed tests, which
 * Main uses as its exit code. A runner whose expected output files are missing throws while it is
 * being built. It is then reported as a warning and is neither counted nor listed.
 */
package checkproject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class TestController {

	/**
	 * Startet alle Tests und gibt die Anzahl fehlerhafter Tests zurück.
	 * 
	 * @return
	 * @throws IOException
	 * @throws CheckProjectException
	 */
	public static int startTests() throws IOException, CheckProjectException {
		Console.out.println();
		Console.out.println("Starte Tests");
		Console.out.println("------------");

		final File[] listOfFiles = new File(Configuration.getTestFilesPath()).listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File file) {
				// Matching uses the lowercased name, for both the .in check and the lookup in the
				// test case list. A null list selects every .in file.
				final String fileName = file.getName().toLowerCase();
				final String name = Helper.stripExtension(fileName);
				return fileName.endsWith(Files.EXT_STD_INPUT) && (Configuration.getTestCases() == null || Configuration.getTestCases().contains(name));
			}
		});
		// listFiles returns null when the path is not a readable directory, and that case is
		// handled like an empty result.
		if (listOfFiles == null || listOfFiles.length == 0) {
			throw new CheckProjectException(Constants.RET_NO_IN_FILES_FOUND, "Es wurden keine in-Dateien gefunden");
		}

		final String[] exec = Configuration.getExec();
		if (exec == null) {
			throw new CheckProjectException(Constants.RET_EXEC_NOT_FOUND, "Ausführbare Datei wurde nicht gefunden");
		}

		Console.out.println();
		List<TestRunner> tests = new LinkedList<>();
		int failed = 0;

		Arrays.sort(listOfFiles);
		for (File inFile : listOfFiles) {
			Console.out.println(String.format("Teste mit \"%s\"", inFile.getName()));
			Console.out.println("------------------------------");
			try {
				TestRunner tester = new TestRunner(exec, inFile);
				tests.add(tester);
				// execute must run before check, because check reads the outputs that execute
				// produces and does nothing when the run failed.
				tester.execute();
				tester.check();
				if (!tester.isSuccess()) {
					failed++;
				}
			} catch (IllegalStateException isex) {
				Console.out.println(String.format("** WARNING: %s", isex.getMessage()));
			}
			Console.out.println();
		}

		// The report is written before the summary, so an IOException here ends startTests before
		// anything is printed.
		exportJUnitResult(tests, failed);

		// Only constructed runners are counted, so skipped files lower neither total nor success.
		int total = tests.size();
		int success = total - failed;
		Console.out.println();
		Console.out.println("------------- Zusammenfassung -------------");
		for (TestRunner t : tests) {
			Console.out.println(String.format("%6s - %s", t.isSuccess() ? "ok" : "FEHLER", t.getName()));
		}
		Console.out.println();
		Console.out.println("************************************");
		Console.out.println(String.format("** %d von %d Tests erfolgreich", success, total));
		Console.out.println("************************************");

		return failed;
	}

	/**
	 * Generate a JUnit result in XML format.
	 * 
	 * @param tests
	 * @param failed
	 * @throws IOException
	 */
	private static void exportJUnitResult(List<TestRunner> tests, int failed) throws IOException {
		final String outFileName = Configuration.getJUnitOutFile();
		// A null or empty file name turns the XML export off.
		if (!Helper.isNullOrEmpty(outFileName)) {
			// The suite and class name come from the output file name, so report.xml gives report.
			String name = Helper.stripExtension(new File(outFileName).getName());
			try (BufferedWriter junitOut = new BufferedWriter(new FileWriter(outFileName))) {
				junitOut.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");

				junitOut.write(String.format(
						"<testsuite errors=\"0\" failures=\"%d\" hostname=\"empty\" name=\"%s\" skipped=\"0\" tests=\"%d\" time=\"1\" timestamp=\"2014-01-01T08:00:00\">\n",
						failed, name, tests.size()));

				for (TestRunner t : tests) {
					junitOut.write(String.format("    <testcase classname=\"%s\" name=\"%s\" time=\"0.0\">\n", name, Helper.xmlEscapeText(t.getName())));
					if (!t.isSuccess()) {
						junitOut.write("        <failure message=\"expected output is different\" type=\"junit.framework.AssertionFailedError\">\n");
						// The runner's collected difference lines become the failure text, escaped
						// for XML.
						junitOut.write(Helper.xmlEscapeText(t.getReport()));
						junitOut.write("        </failure>\n");
					}
					junitOut.write("    </testcase>\n");
				}

				/* Ende */
				junitOut.write("    <system-out><![CDATA[]]></system-out>\n");
				junitOut.write("    <system-err><![CDATA[]]></system-err>\n");
				junitOut.write("</testsuite>");
			}
		}
	}

}
