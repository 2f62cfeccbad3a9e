/*
 * Writes the request by hand: the multipart head and tail are built and encoded first so their
 * byte counts fix Content-Length, the file streams between them, then the status line and headers
 * are parsed here and the body read. mSocket is shared with close(), which another thread may call
 * to abort a post in progress.
 */
package com.evrotia.base.http;

import com.evrotia.base.XiehouApplication;
import com.evrotia.base.error.HttpException;

import org.apache.http.message.BasicNameValuePair;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;

/**
 * Uploads a file with form values as one multipart/form-data POST over its own socket, without
 * the HttpClient's cookies; cookies the reply sets go to the HttpClient. close() aborts the upload.
 */
public class SocketHttpRequester {

	/**
	 * Volatile so a close() on another thread sees the socket post just opened.
	 */
	private volatile Socket mSocket;

	/**
	 * Returns the reply's body; a reply whose status is not 2xx throws an HttpException with that
	 * status.
	 */
	public String post(String path, ArrayList<BasicNameValuePair> params, FormFile formFile) throws Exception {
		URL url = new URL(path);
		// The clock makes each upload's boundary differ from the last.
		String boundary = "----XiehouBoundary" + System.currentTimeMillis();
		StringBuilder text = new StringBuilder();
		for (BasicNameValuePair param : params) {
			// Each value part is the boundary line, its disposition, a blank line and the raw
			// value; names and values are not escaped.
			text.append("--").append(boundary).append("\r\n");
			text.append("Content-Disposition: form-data; name=\"").append(param.getName()).append("\"\r\n\r\n");
			text.append(param.getValue()).append("\r\n");
		}
		text.append("--").append(boundary).append("\r\n");
		text.append("Content-Disposition: form-data; name=\"").append(formFile.field).append("\"; filename=\"")
				.append(formFile.fileName).append("\"\r\n");
		text.append("Content-Type: ").append(formFile.contentType).append("\r\n\r\n");
		// Encoded here because Content-Length counts bytes, not characters.
		byte[] head = text.toString().getBytes("UTF-8");
		byte[] end = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");

		int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
		mSocket = new Socket(url.getHost(), port);
		try {
			OutputStream out = mSocket.getOutputStream();
			// E.g. a 200-byte head, a 10000-byte file and a 40-byte end give Content-Length:
			// 10240; Connection: close has the server end the stream after its reply.
			String request = "POST " + url.getFile() + " HTTP/1.1\r\n"
					+ "Host: " + url.getHost() + ":" + port + "\r\n"
					+ "Content-Type: multipart/form-data; boundary=" + boundary + "\r\n"
					+ "Content-Length: " + (head.length + formFile.file.length() + end.length) + "\r\n"
					+ "Connection: close\r\n\r\n";
			out.write(request.getBytes("UTF-8"));
			out.write(head);
			InputStream file = new FileInputStream(formFile.file);
			byte[] buffer = new byte[8192];
			for (int n; (n = file.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			file.close();
			out.write(end);
			out.flush();

			InputStream in = new BufferedInputStream(mSocket.getInputStream());
			String statusLine = readLine(in);
			// The second token of e.g. "HTTP/1.1 200 OK" gives 200; an empty status line throws
			// here.
			int status = Integer.parseInt(statusLine.split(" ")[1]);
			long length = -1;
			for (String line; (line = readLine(in)).length() > 0;) {
				if (line.toLowerCase().startsWith("content-length:")) {
					// substring(15) and substring(11) below drop the header names with their
					// colons.
					length = Long.parseLong(line.substring(15).trim());
				} else if (line.toLowerCase().startsWith("set-cookie:")) {
					// a session the reply starts (registration's) is the app's session from now on
					XiehouApplication.mApi.getHttpClient().saveCookie(line.substring(11).trim());
				}
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Without a Content-Length the body runs to the end of the stream.
			while (length != 0) {
				// Never asks for more than remains; e.g. with 10000 bytes left it reads at most
				// 8192, then at most 1808.
				int n = in.read(buffer, 0, length < 0 ? buffer.length : (int) Math.min(buffer.length, length));
				// A stream that ends early leaves a shorter body with no error.
				if (n == -1) {
					break;
				}
				body.write(buffer, 0, n);
				if (length > 0) {
					length -= n;
				}
			}
			// Checked only after the whole body is read; a failing reply's body is dropped.
			if (status < 200 || status >= 300) {
				throw new HttpException("POST " + path + ": " + status, status);
			}
			return body.toString("UTF-8");
		} finally {
			close();
		}
	}

	/**
	 * Closing the socket makes a post blocked in a read or write throw; errors from close are
	 * ignored.
	 */
	public void close() {
		Socket socket = mSocket;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * One header line without its CRLF; "" at the end of the headers or of the stream.
	 */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		// Each byte becomes one char, so header bytes above 127 are not decoded as UTF-8.
		for (int c; (c = in.read()) != -1 && c != '\n';) {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}
}
