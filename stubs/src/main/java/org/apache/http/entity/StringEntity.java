/*
 * Stand-in for the StringEntity of Android's legacy Apache HTTP library (org.apache.http.legacy),
 * whose (String, String charset) constructor throws UnsupportedEncodingException as MonitorActivity
 * expects. It takes the place of HttpCore 4.4's class of the same name, so it keeps that class's
 * constructors and methods too (HttpClient's UrlEncodedFormEntity, used by loopj, extends it).
 */
package org.apache.http.entity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class StringEntity extends AbstractHttpEntity implements Cloneable {
	protected final byte[] content;

	public StringEntity(String string, ContentType contentType) {
		Charset charset = contentType != null ? contentType.getCharset() : null;
		// A null string fails here with NullPointerException; HttpCore's class rejects it first
		// with IllegalArgumentException.
		this.content = string.getBytes(charset != null ? charset : Charset.forName("ISO-8859-1"));
		if (contentType != null) {
			setContentType(contentType.toString());
		}
	}

	public StringEntity(String string, String mimeType, String charset) throws UnsupportedEncodingException {
		this(string, ContentType.create(mimeType, charset));
	}

	public StringEntity(String string, String charset) throws UnsupportedEncodingException {
		this(string, ContentType.create(ContentType.TEXT_PLAIN.getMimeType(), charset));
	}

	public StringEntity(String string, Charset charset) {
		this(string, ContentType.create(ContentType.TEXT_PLAIN.getMimeType(), charset));
	}

	public StringEntity(String string) throws UnsupportedEncodingException {
		this(string, ContentType.DEFAULT_TEXT);
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public long getContentLength() {
		return content.length;
	}

	@Override
	public InputStream getContent() throws IOException {
		return new ByteArrayInputStream(content);
	}

	@Override
	public void writeTo(OutputStream outStream) throws IOException {
		outStream.write(content);
		outStream.flush();
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
