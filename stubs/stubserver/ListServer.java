// Stand-in for the two app-list servers the code names (crossapps.example and apps.example), which
// can't be had here. It serves the files of one folder (stubs/www) as they are, and nothing else.
// Clients reach it directly or through it as their proxy (http.proxyHost / https.proxyHost): an
// https CONNECT is answered in TLS under the test certificate stubs/stub.p12.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class ListServer {
	/** The port that the icon URLs in stubs/www name. */
	public static final int PORT = 18998;

	private final ServerSocket socket;
	private final File root;

	public ListServer(File root, int port) throws IOException {
		this.root = root;
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this::acceptAll, "ListServer");
		thread.setDaemon(true);
		thread.start();
	}

	/** Points java.net.URL's http and https connections at this server as their proxy. */
	public void useAsProxy() {
		for (String scheme : new String[]{"http", "https"}) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(socket.getLocalPort()));
		}
	}

	public void stop() throws IOException {
		socket.close();
	}

	/** TLS under stubs/stub.p12, which holds the key and is the only trusted certificate. */
	public static SSLContext tls() throws Exception {
		char[] password = "stubpass".toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/stub.p12")) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(store);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		return context;
	}

	private void acceptAll() {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				new Thread(() -> serve(client)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket client) {
		try (Socket plain = client) {
			Socket connection = plain;
			String[] request = readRequestLine(plain.getInputStream());
			if (request[0].equals("CONNECT")) {
				plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
				SSLSocket tls = (SSLSocket) tls().getSocketFactory().createSocket(plain, "127.0.0.1", plain.getPort(), false);
				tls.setUseClientMode(false);
				connection = tls;
				request = readRequestLine(tls.getInputStream());
			}
			File file = new File(root, URI.create(request[1]).getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			OutputStream out = connection.getOutputStream();
			out.write(((file.isFile() ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Length: "
					+ body.length + "\r\nConnection: close\r\n\r\n").getBytes());
			out.write(body);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Reads the request up to its blank line, a byte at a time so that nothing after it is taken. */
	private static String[] readRequestLine(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			head.write(b);
			if (head.toString().endsWith("\r\n\r\n"))
				break;
		}
		return head.toString().split(" ");
	}
}
