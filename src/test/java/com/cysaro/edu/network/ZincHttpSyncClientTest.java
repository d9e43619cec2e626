/*
 * Tests ZincHttpSyncClient against a com.sun HttpServer running in the same process on a free
 * loopback port. For each request the server sends back the method, the path and the Content-Type,
 * then the request body on a new line. Paths starting with "/missing" get a 404 reply. The tests
 * cover URL-encoded form POST, GET, multipart upload, downloads to a file, and a server that is
 * not running.
 */
package com.cysaro.edu.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The client against a small local HTTP server that echoes what it got.
 */
public class ZincHttpSyncClientTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	private String base;

	@Before
	public void start() throws IOException {
		// Port 0 lets the system pick a free port; base is built after start() from the port
		// actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				// Reads until read() returns 0 or -1, so a GET with no body gives an empty body.
				while ((n = in.read(buf)) > 0) {
					body.write(buf, 0, n);
				}
				String path = ex.getRequestURI().toString();
				int status = path.startsWith("/missing") ? 404 : 200;
				// When the request has no Content-Type, getFirst returns null and the
				// concatenation writes the text "null".
				byte[] out = (ex.getRequestMethod() + " " + path + " " + ex.getRequestHeaders().getFirst("Content-Type")
						+ "\n" + body.toString("UTF-8")).getBytes("UTF-8");
				// The length is fixed up front because the echo is fully built before sending.
				ex.sendResponseHeaders(status, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void postSendsUtf8FormAndGetHasNoBody() {
		ZincHttpSyncClient client = new ZincHttpSyncClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("content", "a+b=你"));
		// A null value is expected to be sent as an empty field, "fid=".
		params.add(new BasicNameValuePair("fid", null));
		client.post(base + "/addMsg/1/t001/member/rest.action", params);
		assertEquals(200, client.getStatusCode());
		// The value must be URL-encoded as UTF-8: '+' becomes %2B, '=' becomes %3D, and 你 becomes
		// its three bytes %E4%BD%A0.
		assertTrue(client.getBody(), client.getBody().endsWith("\ncontent=a%2Bb%3D%E4%BD%A0&fid="));
		client.get(base + "/getContacts/t001/1/member/rest.action", null);
		// A GET is expected to send no Content-Type and no body.
		assertEquals("GET /getContacts/t001/1/member/rest.action null\n", client.getBody());
	}

	@Test
	public void postFileUploadsOnePartWithItsName() throws Exception {
		File f = tmp.newFile("photo.jpg");
		FileOutputStream out = new FileOutputStream(f);
		out.write("JPEGDATA".getBytes("UTF-8"));
		out.close();
		ZincHttpSyncClient client = new ZincHttpSyncClient();
		client.postFile(f.getAbsolutePath(), base + "/upload/t001/member/rest.action");
		assertTrue(client.getBody().startsWith("POST /upload/t001/member/rest.action multipart/form-data; boundary="));
		assertTrue(client.getBody().contains("name=\"file\"; filename=\"photo.jpg\""));
		// The blank line ends the part headers, and the file bytes are followed by CRLF and the
		// next boundary.
		assertTrue(client.getBody().contains("\r\n\r\nJPEGDATA\r\n--"));
	}

	@Test
	public void downloadWritesOnlyOnSuccess() throws Exception {
		ZincHttpSyncClient client = new ZincHttpSyncClient();
		// The "cache" folder does not exist yet, so the expected success means the client creates
		// parent folders.
		File ok = new File(tmp.getRoot(), "cache/a.jpg");
		assertTrue(client.downloadFile(base + "/getFileById/a/util/rest.action", ok.getAbsolutePath()));
		assertEquals("GET /getFileById/a/util/rest.action null\n", new String(Files.readAllBytes(ok.toPath()), "UTF-8"));
		File missing = new File(tmp.getRoot(), "b.jpg");
		// A 404 reply must return false and leave no file behind.
		assertFalse(client.downloadFile(base + "/missing/b", missing.getAbsolutePath()));
		assertEquals(404, client.getStatusCode());
		assertFalse(missing.exists());
	}

	@Test
	public void failedConnectionLeavesNoStatusAndNoBody() {
		// With the server stopped the connection fails, and the client is expected to report -1
		// and a null body.
		server.stop(0);
		ZincHttpSyncClient client = new ZincHttpSyncClient();
		client.post(base + "/login/t001/123456/member/rest.action", null);
		assertEquals(-1, client.getStatusCode());
		assertNull(client.getBody());
	}
}
