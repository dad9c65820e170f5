package checkproject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

public class Configuration {

	private static Properties props;
	private static String[] exec;
	private static boolean showHelp;
	private static ArrayList<String> testCases;

	/**
	 * Gibt die auszuführende Datei samt Argumenten zurück. Beim ersten Aufruf wird nach der Datei gesucht.
	 * 
	 * @return Befehl und Argumente oder null, wenn keine Datei gefunden wurde
	 * @throws IOException
	 */
	public static String[] getExec() throws IOException {
		if (exec == null) {
			exec = findExec();
		}
		return exec;
	}

	public static boolean checkmem() {
		return "yes".equals(props.getProperty("checkmem"));
	}

	public static String getCheckmemReportFile(File inFile) {
		String prefix = props.getProperty("checkmemReport");
		if (prefix == null) {
			prefix = "";
		}
		return prefix + inFile.getName() + ".log";
	}

	public static String getDrMemoryLogPath() {
		return props.getProperty("drMemoryLogPath");
	}

	public static String getDrMemoryPath() {
		return props.getProperty("drMemoryPath");
	}

	public static String getTestFilesPath() {
		return props.getProperty("testFilesPath");
	}

	public static boolean isStrictMode() {
		return "yes".equals(props.getProperty("strict"));
	}

	public static String getJUnitOutFile() {
		return props.getProperty("junitOutFile");
	}

	public static int getExecTimeout() {
		try {
			return Integer.parseInt(props.getProperty("execTimeout"));
		} catch (NumberFormatException ex) {
			Console.out.println("** WARNING: unable to parse execTimeout setting");
			return 60;
		}
	}

	public static void load(String[] args) {
		// load configuration from system properties, properties.txt
		// and console arguments in that particular order
		props = loadProperties();
		if (Arrays.stream(args).anyMatch(i -> "--help".equals(i) || "-h".equals(i))) {
			showHelp = true;
		} else if (args.length > 0) {
			// jede andere Option wird als TestCase interpretiert
			testCases = new ArrayList<>();
			for (String arg : args) {
				testCases.add(arg.toLowerCase());
			}
		}
	}

	/**
	 * Sucht im aktuellen, im bin/debug- oder bin/Debug-Ordner nach der auszuführenden Datei (mit oder ohne .exe).
	 * Standardmäßig dient der Name des aktuellen Ordners als Dateiname. Ein absoluter Pfad wird direkt übernommen.
	 * Wird keine ausführbare Datei gefunden, wird null zurückgegeben.
	 * 
	 * @return Befehl und Argumente oder null
	 * @throws IOException
	 */
	private static String[] findExec() throws IOException {
		Console.out.println("Suche ausführbare Datei:");

		final String[] exec = props.getProperty("exec").split(" ");
		final String linuxExecToSearch = exec[0];
		if (new File(linuxExecToSearch).isAbsolute()) {
			Console.out.println(String.format("** INFO: Ausführbare Datei gefunden: \"%s\"", exec[0]));
			return exec;
		}
		final String windowsExecToSearch = String.format("%s.exe", linuxExecToSearch);

		for (File execPath : new File[] { new File("."), new File("bin", "debug"), new File("bin", "Debug") }) {
			if (execPath.exists()) {
				for (String execToSearch : new String[] { linuxExecToSearch, windowsExecToSearch }) {
					Console.out.println(String.format("  %s\\%s", execPath, execToSearch));
					for (File candidate : execPath.listFiles()) {
						String candidateName = candidate.getName();
						if (candidateName.equalsIgnoreCase(execToSearch)) {
							String result = candidate.getCanonicalPath();
							Console.out.println(String.format("** INFO: Ausführbare Datei gefunden: \"%s\"", result));
							exec[0] = result;
							return exec;
						}
					}
				}
			}
		}

		return null;
	}

	private static Properties loadProperties() {
		Properties props = new Properties();

		// System properties will be overwritten by properties.txt
		String currentDir = new File(System.getProperty("user.dir")).getName();
		props.put("exec", System.getProperty("exec", currentDir));
		props.put("strict", System.getProperty("strict", "no"));
		props.put("checkmem", System.getProperty("checkmem", "no"));
		props.put("checkmemReport", System.getProperty("checkmemReport", "memoryreport-"));
		props.put("drMemoryPath", System.getProperty("drMemoryPath", "../DrMemory/"));
		props.put("drMemoryLogPath", System.getProperty("drMemoryLogPath", "./memorylog/"));
		props.put("junitOutFile", System.getProperty("junitOutFile", ""));
		props.put("execTimeout", System.getProperty("execTimeout", "60"));
		props.put("testFilesPath", System.getProperty("testFilesPath", "."));

		// load the properties file and print the effective configuration
		// it will overwrite the current system properties
		try (FileInputStream in = new FileInputStream("properties.txt")) {
			props.load(in);
			props.list(System.out);
		} catch (FileNotFoundException e) {
			System.out.println("** WARNING: properties.txt not found");
		} catch (IOException e) {
			// unexpected exception, print stack trace and continue
			e.printStackTrace();
		}
		return props;
	}

	public static boolean isShowHelp() {
		return showHelp;
	}

	public static ArrayList<String> getTestCases() {
		return testCases;
	}

}
