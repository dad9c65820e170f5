/*
 * Polls a child process until it ends or a time limit passes, and kills leftover processes by name
 * with the operating system's kill command.
 */
package checkproject;

import java.io.IOException;

public class ProcessHelper {

	/**
	 * Waits until the process ends or the time limit is reached.
	 * 
	 * @param process
	 * @param seconds time limit in seconds
	 * @throws InterruptedException
	 */
	public static void waitForProcess(Process process, int seconds) throws InterruptedException {
		// This is the deadline in milliseconds. The loop checks again every 10 ms, so it can run
		// over by about that much.
		long timeLimit = System.currentTimeMillis() + (seconds * 1000L);
		while (ProcessHelper.isAlive(process) && System.currentTimeMillis() < timeLimit) {
			Thread.sleep(10);
		}
	}

	public static boolean isAlive(Process process) {
		try {
			// exitValue throws IllegalThreadStateException while the process is still running, and
			// that is read as alive.
			process.exitValue();
			return false;
		} catch (IllegalThreadStateException e) {
			return true;
		}
	}

	public static void killProcess(String processName) {
		try {
			Process process;
			if (Helper.isWindows()) {
				process = new ProcessBuilder().inheritIO().command("taskkill", "/F", "/IM", processName).start();
			} else {
				// This branch kills only processes that are older than one minute.
				process = new ProcessBuilder().inheritIO().command("killall", "--older-than", "1m", processName).start();
			}
			process.waitFor();
		} catch (IOException | InterruptedException e) {
			Console.out.println("** WARNING: Prozess konnte nicht beendet werden.\n" + e);
		}
	}

}
