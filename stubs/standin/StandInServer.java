package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the CMS, log and push servers (cms.patcher.example, push.example): it serves the
 * files of a folder for GET, appends each POST's body to the file of its path plus ".posts" in
 * that folder, and answers 200. It speaks HTTPS with the JVM's default key store
 * (-Djavax.net.ssl.keyStore=stubs/standin/standin.p12 -Djavax.net.ssl.keyStorePassword=standin).
 * Start: java -cp target/classes standin.StandInServer FOLDER [PORT]
 */
public class StandInServer implements HttpHandler {
	private final File mRoot;

	public StandInServer(File root) { mRoot = root; }

	public static HttpServer start(File root, int port) throws Exception {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/", new StandInServer(root));
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 443);
	}

	@Override
	public void handle(HttpExchange ex) throws java.io.IOException {
		File file = new File(mRoot, ex.getRequestURI().getPath());
		byte[] body = new byte[0];
		int code = 200;
		if ("POST".equals(ex.getRequestMethod())) {
			InputStream in = ex.getRequestBody();
			synchronized (this) {
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file.getPath() + ".posts", true);
				in.transferTo(out);
				out.write('\n');
				out.close();
			}
		} else if (file.isFile()) {
			body = Files.readAllBytes(file.toPath());
		} else {
			code = 404;
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
