/*
 * Launches the server as a separate java process, waits until it answers over HTTP, then sets
 * system properties that send the app's HTTP traffic to it. Once the STARTED property holds a URL,
 * later calls return it without launching a second process. synchronized keeps two threads from
 * launching at once.
 */
package com.evrotia;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;

/**
 * Starts the stand-in server (stubs/server/XiehouServer.java, with stubs/server/seed.json) once per JVM on a free port
 * of 127.0.0.1 and points the app at it: xiehou.server is its base URL, and http.proxyHost/http.proxyPort send
 * requests for other hosts (the sinaLogin URL, the Weibo API) to it too. Robolectric sandboxes have their own
 * statics, so the started server is remembered in a System property. The server's output goes to target/server.log;
 * it stops with this JVM.
 */
public class TestServer {

	private static final String STARTED = "xiehou.testserver";

	public static synchronized String start() {
		String base = System.getProperty(STARTED);
		if (base != null) {
			return base;
		}
		try {
			int port;
			// Port 0 asks the system for a free port. The socket is closed before the child
			// process binds that port.
			try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				port = free.getLocalPort();
			}
			File dir = new File(System.getProperty("user.dir"));
			File log = new File(dir, "target/server.log");
			log.getParentFile().mkdirs();
			// Runs the server's single source file directly with this JVM's java. Output and
			// errors are appended to the log.
			Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"-Dxiehou.hold=" + System.getProperty("xiehou.hold", "2000"), "-Dxiehou.stdinExit=true",
					"stubs/server/XiehouServer.java", String.valueOf(port), "stubs/server/seed.json").directory(dir)
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
			// Ends the child process when this JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			base = "http://127.0.0.1:" + port + "/";
			// Polls every 200 ms for up to 60 s. Any HTTP status, even an error, means the server
			// is up.
			for (long end = System.currentTimeMillis() + 60000;; Thread.sleep(200)) {
				try {
					// NO_PROXY is used because the proxy properties point at this same server and
					// are set only once it is up.
					HttpURLConnection c = (HttpURLConnection) new URL(base + "i/position").openConnection(Proxy.NO_PROXY);
					c.getResponseCode();
					c.disconnect();
					break;
				} catch (IOException notYet) {
					// Gives up at once if the process has died.
					if (!server.isAlive() || System.currentTimeMillis() > end) {
						throw new IllegalStateException("the stand-in server did not start, see " + log, notYet);
					}
				}
			}
			System.setProperty("xiehou.server", base);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
			// Set last, so a failed start leaves it unset and the next call tries again.
			System.setProperty(STARTED, base);
			return base;
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
