// Replacement of the app's backend server (which cannot be had), in memory: one parsed request.
package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Path segments under /api/v1/, parameters from the query string and from a multipart/form-data
 * body (UTF-8), and the access token's user.
 */
public class Request {

    public final String method;
    public final String[] segments;
    public final Map<String, String> params = new HashMap<>();
    /** Every value of each parameter, in order (a repeated field such as "IDsDevices[]"). */
    private final Map<String, List<String>> allValues = new HashMap<>();
    /** The user the access token was issued to; null for the public token. */
    public final BackOffice.User user;
    final boolean tokenValid;
    /** The server's URL root, "http://127.0.0.1:<port>/api/v1/". */
    public final String root;
    private final BackOffice backOffice;

    Request(BackOffice backOffice, String root, String method, String[] segments, String rawQuery,
            String contentType, byte[] body) {
        this.backOffice = backOffice;
        this.root = root;
        this.method = method;
        this.segments = segments;
        parseUrlEncoded(rawQuery);
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(contentType, body);
        }
        String token = params.get("access_token");
        user = backOffice.userOfToken(token);
        tokenValid = user != null || backOffice.isPublicToken(token);
    }

    public BackOffice backOffice() {
        return backOffice;
    }

    public String param(String name) {
        return params.get(name);
    }

    /** All the values sent under the name (none: an empty list). */
    public List<String> params(String name) {
        return allValues.getOrDefault(name, new ArrayList<>());
    }

    private void add(String name, String value) {
        params.put(name, value);
        allValues.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    /** The path segment at index i (e.g. the id in user/getallcars/<id> is segment(2)). */
    public String segment(int i) {
        return segments[i];
    }

    /** The token's user, or a 401 answer when the token is the public one. */
    public BackOffice.User needUser() {
        if (user == null) throw new BackendServer.HttpError(401);
        return user;
    }

    private void parseUrlEncoded(String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Parts as okhttp's MultipartBody writes them: "--boundary", headers, blank line, content. */
    private void parseMultipart(String contentType, byte[] body) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        // ISO-8859-1 keeps one char per byte, so the parts can be cut as text and their bytes restored.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = null;
            for (String header : headers.split("\r\n")) {
                if (header.toLowerCase().startsWith("content-disposition:")) name = quoted(header, "name");
            }
            if (name != null) add(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    /** The value of key="..." in a Content-Disposition header (okhttp writes " \r \n as %22 %0D %0A). */
    private static String quoted(String header, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(header);
        if (!m.find()) return null;
        String v = new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        return v.replace("%22", "\"").replace("%0D", "\r").replace("%0A", "\n");
    }
}
