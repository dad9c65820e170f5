/*
 * Entry point. It prints a banner and the working directory, then loads the configuration from the
 * arguments. After that it either shows usage help or runs the tests. The exit code is the number
 * of failed tests, the return code carried by a CheckProjectException, or a fixed code for any
 * other exception.
 */
package checkproject;

public class Main {

	public static void main(String[] args) {
		Console.init();
		Console.out.println(String.format("checkproject v%s", Version.CURRENT));
		Console.out.println("=============================");
		Console.out.println("Kontrolle der Übungen BMR/PAD");
		Console.out.println();
		Console.out.println(String.format("Das aktuelle Verzeichnis ist: \"%s\"", System.getProperty("user.dir")));

		Configuration.load(args);

		if (Configuration.isShowHelp()) {
			Console.out.println();
			Console.out.println("** Verwendung:");
			Console.out.println("checkproject [-h | --help] {infile1 infile2 ...}");
			Console.out.println();
			Console.out.println("-h | --help\t\tZeigt diese Hilfe");
			Console.out.println("infile1 ...\t\tJedes weitere Argument wird als in-Datei (ohne .in Erweiterung) gewertet. Nur diese in-Dateien werden zu den Tests herangezogen.");
		} else {
			try {
				final int result = TestController.startTests();
				// The exit code is 0 only when no test failed.
				System.exit(result);
			} catch (CheckProjectException cpex) {
				Console.out.println("** ERROR: " + cpex.getMessage());
				System.exit(cpex.getRetCode());
			} catch (Exception ex) {
				Console.out.println("** ERROR: Unexpected exception: " + ex);
				System.exit(Constants.RET_UNEXPECTED_EXCEPTION);
			}
		}
	}

}
