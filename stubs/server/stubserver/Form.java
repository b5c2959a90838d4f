package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the app's server: the fields of one form post
 * (application/x-www-form-urlencoded or multipart/form-data, as the app's HTTP client sends them)
 * and their typed reading. A missing or malformed field refuses the call with BAD_PARAMS.
 */
class Form {

    /** Thrown by a call to answer with a non-zero result. */
    static class Refused extends RuntimeException {
        final int code;

        Refused(int code) {
            super("result " + code);
            this.code = code;
        }
    }

    final Map<String, String> fields = new HashMap<String, String>();
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** host:port the client addressed, for absolute urls in answers */
    final String host;

    Form(String rawQuery, String contentType, byte[] body, String host) {
        this.host = host;
        addUrlEncoded(rawQuery);
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (m.find()) {
                addMultipart(body, m.group(1));
            }
        } else {
            addUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
    }

    static void refuse(int code) {
        throw new Refused(code);
    }

    /** a required text field, trimmed */
    String str(String name) {
        String v = opt(name);
        if (v.isEmpty()) {
            refuse(ResultCodes.BAD_PARAMS);
        }
        return v;
    }

    /** an optional text field, trimmed, "" when absent */
    String opt(String name) {
        String v = fields.get(name);
        return v == null ? "" : v.trim();
    }

    boolean has(String name) {
        return fields.containsKey(name);
    }

    long lng(String name) {
        return parse(str(name));
    }

    long lngOr(String name, long absent) {
        String v = opt(name);
        return v.isEmpty() ? absent : parse(v);
    }

    /** absolute url of a file the server serves ("" stays "") */
    String url(String path) {
        return path == null || path.isEmpty() ? "" : "http://" + host + "/" + path;
    }

    private static long parse(String v) {
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new Refused(ResultCodes.BAD_PARAMS);
        }
    }

    private void addUrlEncoded(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void addMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            int headerEnd = indexOf(body, blank, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            Matcher m = name.matcher(headers);
            if (m.find()) {
                if (headers.contains("filename=")) {
                    files.put(m.group(1), data);
                } else {
                    fields.put(m.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
