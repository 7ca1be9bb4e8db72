/*
 * Builds a multipart/form-data POST body. Volley reads getBodyContentType for the header and
 * getBody for the payload, and both use the same per-instance boundary. getBody writes every text
 * part, then streams each attachment file into memory, then writes the closing delimiter.
 */
package com.torvono.earlylearningacademy.controller;

import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * A multipart/form-data POST: every param as a text part, then every attachment as a file part.
 * Attachments map a form field name to the path of the file to send.
 */
public class MultipartRequest extends PostRequest {

	private static final String LINE_END = "\r\n";
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * The boundary is fixed when the request is built, so the header and the body always agree.
	 * The timestamp makes it differ from one request to the next.
	 */
	private final String mBoundary = "----MultipartBoundary" + System.currentTimeMillis();
	private final Map<String, String> mAttachments;
	private final Map<String, String> mParams;

	public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, boolean retryEnabled,
							Map<String, String> attachments, Map<String, String> params) {
		super(url, listener, errorListener, retryEnabled);
		mAttachments = attachments;
		mParams = params;
	}

	@Override
	protected Map<String, String> getParams() {
		// The same map also produces the text parts in getBody.
		return mParams;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + mBoundary;
	}

	/**
	 * An attachment that cannot be read fails the request; Volley hands the exception to the
	 * error listener.
	 */
	@Override
	public byte[] getBody() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			for (Map.Entry<String, String> param : mParams.entrySet()) {
				// Each text part is a boundary line, a Content-Disposition header naming the
				// field, a Content-Type header, a blank line, then the value followed by CRLF.
				write(body, "--" + mBoundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END
						+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
						+ param.getValue() + LINE_END);
			}
			for (Map.Entry<String, String> attachment : mAttachments.entrySet()) {
				File file = new File(attachment.getValue());
				// The type is guessed from the file extension, e.g. "photo.png" gives "image/png".
				// An unknown extension falls back to application/octet-stream.
				String contentType = URLConnection.guessContentTypeFromName(file.getName());
				write(body, "--" + mBoundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + attachment.getKey() + "\"; filename=\"" + file.getName() + "\"" + LINE_END
						+ "Content-Type: " + (contentType != null ? contentType : "application/octet-stream") + LINE_END + LINE_END);
				// The file is copied in 8 KB chunks, and the finally block closes it even when a
				// read fails.
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) != -1) {
						body.write(buffer, 0, read);
					}
				} finally {
					in.close();
				}
				// This CRLF ends the file's bytes so the next boundary starts on its own line.
				write(body, LINE_END);
			}
			// The closing delimiter is the boundary followed by "--".
			write(body, "--" + mBoundary + "--" + LINE_END);
		} catch (IOException e) {
			// getBody cannot throw IOException, so the error is rethrown unchecked with the URL
			// for context.
			throw new IllegalStateException("Unable to read attachment for " + getUrl(), e);
		}
		return body.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) {
		// Headers and values are encoded as UTF-8, matching the charset declared in each text
		// part.
		byte[] bytes = text.getBytes(UTF_8);
		out.write(bytes, 0, bytes.length);
	}
}
