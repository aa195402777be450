/*
 * Stand-in for the JavocSoft toolbox's Base64 (es.javocsoft.android.lib.toolbox.encoding):
 * decodes the Base64 text that the web API sends.
 */
package es.javocsoft.android.lib.toolbox.encoding;

import java.nio.charset.Charset;

public class Base64 {

	public static String decode(String encoded) {
		return decode(encoded, "UTF-8");
	}

	public static String decode(String encoded, String charset) {
		return new String(java.util.Base64.getMimeDecoder().decode(encoded), Charset.forName(charset));
	}
}
