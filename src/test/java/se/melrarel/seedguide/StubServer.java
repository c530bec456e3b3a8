/*
 * Starts the request-logging server once per JVM and routes HTTP through it by setting the proxy
 * properties. The log file's first line is the server's announcement of its port, and every later
 * line is one request, which is why requests() skips one line. start must run before requests(),
 * which reads the log field.
 */
package se.melrarel.seedguide;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Starts the stand-in data server (stubs/server.py) once for the test run and points Java's
 * proxy setting at it, so the app's requests for the vendor's hosts reach it. The server writes
 * each requested URL to a log file, which requests() reads.
 */
final class StubServer {
	private static File log;

	static synchronized void start() throws Exception {
		// Later calls return at once, so every test class may call start.
		if (log != null) {
			return;
		}
		File file = new File("target/stub-requests.log");
		// Deletes the previous run's log so the counts start from zero.
		file.delete();
		Process process = new ProcessBuilder("python3", "stubs/server.py")
				.redirectErrorStream(true).redirectOutput(file).start();
		// Stops the server when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		// Waits up to 100 × 100 ms = 10 s for the server's first line.
		for (int i = 0; i < 100 && lines(file).isEmpty(); i++) {
			Thread.sleep(100);
		}
		// The first line is "listening on " followed by the port.
		String port = lines(file).get(0).replace("listening on ", "").trim();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		// log is set last, so a start that throws leaves it null and the next call tries again.
		log = file;
	}

	/** How many requests so far hold all the given parts of a URL. */
	static long requests(String... parts) throws IOException {
		// A line counts only if it contains every part, so requests("a", "b") is never more than
		// requests("a").
		return lines(log).stream().skip(1).filter(line -> {
			for (String part : parts) {
				if (!line.contains(part)) {
					return false;
				}
			}
			return true;
		}).count();
	}

	private static List<String> lines(File file) throws IOException {
		return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : List.of();
	}
}
