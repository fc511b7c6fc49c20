package flipboard.util;

import android.text.Html;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.zip.DeflaterOutputStream;

/**
 * Helpers for the web: URL and HTML encoding, deflate bodies, and mime types.
 */
public class HttpUtil {

    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /** The body of a request sent with "Content-Encoding: deflate". */
    public static byte[] compressBytes(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 16);
        try {
            DeflaterOutputStream deflater = new DeflaterOutputStream(out);
            deflater.write(data);
            deflater.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    /** Escapes a string to stand between the quotes of a JSON (or JavaScript) string. */
    public static String escapeForJson(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format(Locale.US, "\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    public static String htmlEncode(String s) {
        return TextUtils.htmlEncode(s);
    }

    /** The text of an HTML fragment, without its tags and with its entities decoded. */
    public static String htmlToText(String html) {
        return Html.fromHtml(html).toString().replace('\uFFFC', ' ').trim();
    }

    public static String getHost(String url) {
        try {
            return new URI(url).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    /** The extension of the last path segment of a URL or file name ("gif"), or null. */
    public static String getFileExtension(String url) {
        if (url == null) {
            return null;
        }
        int end = url.length();
        int q = url.indexOf('?');
        if (q >= 0) {
            end = q;
        }
        int h = url.indexOf('#');
        if (h >= 0 && h < end) {
            end = h;
        }
        String path = url.substring(0, end);
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') && dot < path.length() - 1 ? path.substring(dot + 1) : null;
    }

    /** A content type as given, else the one that the file extension names, or null. */
    public static String resolveMimeType(String contentType, String extension) {
        if (contentType != null && !contentType.endsWith("/octet-stream")) {
            return contentType;
        }
        if (extension == null) {
            return null;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        return type != null ? type : URLConnection.guessContentTypeFromName("f." + extension.toLowerCase(Locale.US));
    }

    /** The content type that a suffix names, else the one that the file's first bytes show, or null. */
    public static String guessContentType(File file, String suffix) {
        String type = resolveMimeType(null, suffix);
        if (type == null && file != null) {
            try {
                InputStream in = new BufferedInputStream(new FileInputStream(file));
                try {
                    type = URLConnection.guessContentTypeFromStream(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                type = null;
            }
        }
        return type;
    }

    public static String getMimeType(File file) {
        return guessContentType(file, getFileExtension(file.getName()));
    }
}
