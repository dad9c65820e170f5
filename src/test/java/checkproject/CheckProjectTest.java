/*
 * Runs checkproject.Main as a separate JVM in a temporary exercise folder and asserts on its exit
 * code and combined output. setUp creates the folder "uebung" with an executable shell script of
 * the same name that copies its input to its output. Each test writes .in and expected-output
 * files, calls run, and then checks text with assertOut, which reads the out field left by the
 * most recent run. Some tests need /bin/sh, /bin/sleep, gcc and a stubs/DrMemory path relative to
 * the working directory.
 */
package checkproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Startet checkproject wie ein Benutzer in einem Übungsordner "uebung", dessen Programm ein Shell-Skript ist, das die
 * Eingabe ausgibt.
 */
public class CheckProjectTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;
	private String out;

	@Before
	public void setUp() throws IOException {
		dir = tmp.newFolder("uebung");
		// The tool has to launch the script, so it must be executable.
		write("uebung", "#!/bin/sh\ncat\n").setExecutable(true);
	}

	private File write(String name, String content) throws IOException {
		File file = new File(dir, name);
		// Creates parent folders so that names such as "bin/debug/x" can be written.
		file.getParentFile().mkdirs();
		java.nio.file.Files.writeString(file.toPath(), content);
		return file;
	}

	/** Argumente mit "-D" gehen als System Property an die JVM, alle anderen an checkproject. */
	private int run(String... args) throws Exception {
		// Uses the current JVM's java binary and target/classes as an absolute path, because the
		// child process runs inside dir.
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", new File("target/classes").getAbsolutePath()));
		List<String> toolArgs = new ArrayList<>();
		for (String arg : args) {
			(arg.startsWith("-D") ? cmd : toolArgs).add(arg);
		}
		cmd.add("checkproject.Main");
		cmd.addAll(toolArgs);
		// Runs in dir so the tool searches the exercise folder, and merges stderr into stdout so
		// assertOut sees both streams.
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		// Reads the output to end of stream before waitFor, so the child cannot block on a full
		// pipe.
		out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return p.waitFor();
	}

	private void assertOut(String... expected) {
		for (String e : expected) {
			assertTrue("fehlt: " + e + "\n" + out, out.contains(e));
		}
	}

	@Test
	public void help() throws Exception {
		write("a.in", "x\n");
		assertEquals(0, run("-h"));
		assertOut("Kontrolle der Übungen BMR/PAD", "checkproject [-h | --help] {infile1 infile2 ...}");
		// With -h the tool exits 0 and runs no tests.
		assertFalse(out.contains("Starte Tests"));
	}

	@Test
	public void runAllTests() throws Exception {
		write("a.in", "# Kopf\n#\n\nWelt\n");
		write("a.sexp", "Welt\n");
		write("b.in", "# Kopf\n\n\nMax\n");
		write("b.sexp", "Moritz\n");
		write("c.in", "# Kopf\nWelt\n");
		write("c.sexp", "Welt\n");
		assertEquals(1, run());
		assertOut("Ausführbare Datei gefunden: \"" + new File(dir, "uebung").getCanonicalPath(), "exp    1: Moritz\nout    2: Max\n",
				"Der Header der In-Datei wird nicht mit einer Leezeile beendet.", "    ok - a\nFEHLER - b\n    ok - c\n", "** 2 von 3 Tests erfolgreich");
	}

	@Test
	public void programInBinDebugWithExe() throws Exception {
		new File(dir, "bin/debug").mkdirs();
		// Moves the program to bin/debug/UEBUNG.exe; the test expects the tool to find it there.
		new File(dir, "uebung").renameTo(new File(dir, "bin/debug/UEBUNG.exe"));
		write("a.in", "x\n");
		write("a.sexp", "x\n");
		assertEquals(0, run());
		assertOut("bin/debug/UEBUNG.exe\"", "** 1 von 1 Tests erfolgreich");
	}

	@Test
	public void testCaseNames() throws Exception {
		write("a.in", "x\n");
		write("a.sexp", "y\n");
		write("b.in", "x\n");
		write("b.sexp", "x\n");
		// The argument "B" selects only b.in; exit 0 shows that the failing case a was not run.
		assertEquals(0, run("B"));
		assertOut("Teste mit \"b.in\"", "** 1 von 1 Tests erfolgreich");
		assertFalse(out.contains("a.in"));
	}

	@Test
	public void fileOutput() throws Exception {
		File program = write("fprog", "#!/bin/sh\ncat > \"$1.fout\"\n");
		program.setExecutable(true);
		write("x.in", "eins\n");
		write("x.fexp", "eins\n");
		write("y.in", "zwei\n");
		write("y.fexp", "zwei\n");
		write("y.sexp", "zwei\n");
		// The single argument starts with -D, so the whole string, including " x", becomes the
		// exec property and no test names are passed. The script then always gets x as $1 and
		// writes x.fout even while y is tested, so the leftover y.fout is reported as not created.
		write("y.fout", "zwei\n"); // von einem früheren Lauf
		assertEquals(1, run("-Dexec=" + program.getAbsolutePath() + " x"));
		assertOut("    ok - x", "** INFO: Datei 'y.fout' wurde vom Programm nicht erstellt", "FEHLER - y");
	}

	@Test
	public void strictMode() throws Exception {
		write("a.in", "a\n\n  b \n");
		write("a.sexp", "a\nb\n");
		assertEquals(0, run());
		assertEquals(1, run("-Dstrict=yes"));
		assertOut("exp    2: b\nout    2: \n");
	}

	@Test
	public void timeout() throws Exception {
		write("a.in", "x\n");
		write("a.sexp", "x\n");
		// sleep runs for 10 seconds against a 1-second timeout, so the tool must abort it.
		assertEquals(1, run("-Dexec=/bin/sleep 10", "-DexecTimeout=1"));
		assertOut("** ERROR: Prozess wurde nach Erreichen des Timeouts von 1 sek abgebrochen", "FEHLER - a");
	}

	@Test
	public void junitReport() throws Exception {
		write("a.in", "x\n");
		write("a.sexp", "x\n");
		// The characters & < > check that the failure text in the XML report is escaped.
		write("b.in", "<&>\n");
		write("b.sexp", "y\n");
		assertEquals(1, run("-DjunitOutFile=report.xml"));
		String xml = java.nio.file.Files.readString(new File(dir, "report.xml").toPath());
		assertTrue(xml, xml.contains("failures=\"1\" hostname=\"empty\" name=\"report\" skipped=\"0\" tests=\"2\""));
		assertTrue(xml, xml.contains("name=\"a\" time=\"0.0\">\n    </testcase>"));
		assertTrue(xml, xml.contains("name=\"b\" time=\"0.0\">\n        <failure message=\"expected output is different\""));
		assertTrue(xml, xml.contains("exp    1: y\nout    1: &lt;&amp;&gt;\n        </failure>"));
	}

	@Test
	public void errorPaths() throws Exception {
		// Only the script exists so far, so the tool exits with the no-in-files code.
		assertEquals(Constants.RET_NO_IN_FILES_FOUND, run());
		assertOut("** ERROR: Es wurden keine in-Dateien gefunden");
		write("a.in", "x\n");
		write("b.in", "x\n");
		write("b.sexp", "x\n");
		assertEquals(0, run());
		assertOut("** WARNING: Out-File(s) \"a.sexp\" wurde nicht gefunden", "** 1 von 1 Tests erfolgreich");
		assertEquals(Constants.RET_EXEC_NOT_FOUND, run("-Dexec=nix"));
		assertOut("** ERROR: Ausführbare Datei wurde nicht gefunden");
	}

	@Test
	public void settings() throws Exception {
		write("a.in", "a\n\n");
		write("a.sexp", "a\n");
		// An unparsable timeout only warns; the run still succeeds.
		assertEquals(0, run("-DexecTimeout=abc"));
		assertOut("** WARNING: properties.txt not found", "** WARNING: unable to parse execTimeout setting");
		write("properties.txt", "strict=yes\n");
		// strict=yes from properties.txt wins over -Dstrict=no, and the trailing blank line in
		// a.in then fails.
		assertEquals(1, run("-Dstrict=no"));
		assertOut("-- listing properties --", "strict=yes");
		assertFalse(out.contains("properties.txt not found"));
	}

	@Test
	public void checkmem() throws Exception {
		// Reads p after free; the memory check is expected to report this as one error while the
		// output still matches.
		write("mem.c", "#include <stdio.h>\n#include <stdlib.h>\nint main(void) {\n\tchar *p = malloc(8);\n\tputs(\"ok\");\n\tfree(p);\n\treturn p[0] == 1;\n}\n");
		assertEquals(0, new ProcessBuilder("gcc", "-g", "-o", "uebung", "mem.c").directory(dir).inheritIO().start().waitFor());
		write("a.in", "\n");
		write("a.sexp", "ok\n");
		assertEquals(1, run("-Dcheckmem=yes", "-DdrMemoryPath=" + new File("stubs/DrMemory").getAbsolutePath()));
		assertOut("** INFO: 0 Unterschiede gefunden\n** INFO: 1 Speicherfehler gefunden", "FEHLER - a");
		// The report is named after the input file: memoryreport-a.in.log.
		String report = java.nio.file.Files.readString(new File(dir, "memoryreport-a.in.log").toPath());
		assertTrue(report, report.startsWith("Error #1: Invalid read of size 1\n"));
	}

}
