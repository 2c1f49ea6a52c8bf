/*
 * Streams a multipart body of known total length over one plain HTTP connection. The add and set
 * methods only collect settings, and send reads them. It writes the text parts, copies the file
 * stream, writes the closing boundary, and then reads the whole reply into a string.
 */
package com.fenritor.pca.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * multipart/form-data request over HttpURLConnection: the text fields come first, then the one
 * file part (form field "file"). The response body is kept for getResponseBody.
 */
public class HttpMultipartClient {
	private static final String CRLF = "\r\n";

	private final String host;
	private final int port;
	private final String path;
	private String method = "POST";
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final Map<String, String> fields = new LinkedHashMap<String, String>();
	private String fileName;
	private InputStream fileStream;
	private long fileLength;
	private String responseBody = null;

	public HttpMultipartClient(String host, String path, int port) {
		// A host given as "name:port" brings its own port, which wins over the one passed.
		int colon = host.indexOf(':');
		this.host = colon < 0 ? host : host.substring(0, colon);
		// For example, "host:8080" passed with port 80 gives host "host" and port 8080; anything
		// after the colon that is not a number throws NumberFormatException.
		this.port = colon < 0 ? port : Integer.parseInt(host.substring(colon + 1));
		this.path = path;
	}

	public void addFile(String fileName, InputStream stream, long length) {
		this.fileName = fileName;
		this.fileStream = stream;
		this.fileLength = length;
	}

	public void setRequestMethod(String method) {
		this.method = method;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public void addField(String name, String value) {
		fields.put(name, value);
	}

	/**
	 * Sends the request and reads the whole answer. An HTTP error status throws, and the body then
	 * stays null.
	 */
	public void send() throws IOException {
		// The boundary comes from the nano clock, so it differs from call to call; multipart
		// requires that it never appear inside a field value or the file bytes.
		String boundary = "----pca" + Long.toHexString(System.nanoTime());
		StringBuilder head = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			head.append("--").append(boundary).append(CRLF)
				.append("Content-Disposition: form-data; name=\"").append(field.getKey()).append('"').append(CRLF)
				.append(CRLF).append(field.getValue()).append(CRLF);
		}
		head.append("--").append(boundary).append(CRLF)
			.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(fileName).append('"').append(CRLF)
			.append("Content-Type: application/octet-stream").append(CRLF).append(CRLF);
		// Head and tail are encoded first because their UTF-8 byte lengths, not their char counts,
		// go into the declared length.
		byte[] headBytes = head.toString().getBytes("UTF-8");
		byte[] tailBytes = (CRLF + "--" + boundary + "--" + CRLF).getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL("http", host, port, path).openConnection();
		try {
			connection.setRequestMethod(method);
			connection.setDoOutput(true);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// The declared length is head plus file plus tail, e.g. 200 + 1000 + 40 = 1240 bytes;
			// writing more or fewer bytes than that makes the request fail.
			connection.setFixedLengthStreamingMode(headBytes.length + fileLength + tailBytes.length);

			OutputStream out = connection.getOutputStream();
			out.write(headBytes);
			byte[] buffer = new byte[8192];
			long left = fileLength;
			int read;
			// Each read asks for at most the bytes still owed, so a stream longer than fileLength
			// is cut off there.
			while (left > 0 && (read = fileStream.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
				out.write(buffer, 0, read);
				left -= read;
			}
			out.write(tailBytes);
			out.close();

			InputStream in = connection.getInputStream();
			// The global headers ask for gzip, so a compressed answer is unpacked here.
			if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response names.
			responseBody = body.toString("UTF-8");
		} finally {
			// Runs on success and on failure alike, releasing the connection.
			connection.disconnect();
		}
	}

	public String getResponseBody() {
		return responseBody;
	}
}
