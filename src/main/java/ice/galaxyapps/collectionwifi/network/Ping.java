/*
 * Runs the system ping binary once against a host and returns its printed output, or an error
 * text, or an empty string when ping ends abnormally.
 */
package ice.galaxyapps.collectionwifi.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class Ping {
	public static String ping(String host, int timeout) {
		String str = "";
		// Blank hosts and hosts starting with "-" are rejected so the host cannot be read as a
		// ping option.
		if (host == null || host.trim().isEmpty() || host.startsWith("-"))
			return "ERROR: Invalid hostname!";
		// The argument array runs ping directly with no shell, and the timeout argument is passed
		// as the value of ping's -t option.
		String[] pingCommand = { "/system/bin/ping", "-c", "1", "-t", Integer.toString(timeout), host };
		try {
			// Run ping command
			Process process = Runtime.getRuntime().exec(pingCommand);
			process.waitFor();
			// Read the command output
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			for (String line = reader.readLine(); line != null; line = reader.readLine())
				str += line + "\n";

			int result = process.exitValue();
			process.destroy();

			// Only exit codes 0 and 1 keep the captured output; any other code returns an empty
			// string.
			if (result != 0 && result != 1)
				str = "";

		} catch (IOException e) {
			str = "ERROR: Invalid hostname!";
		} catch (InterruptedException e) {
			str = "";
		}

		return str;
	}
}
