/*
 * Sends a JSON POST over HttpURLConnection. buildQuery appends URL-encoded parameters to the URL,
 * and caller headers are added after the UTF-8 JSON content type. The body is then written, and
 * the response is either read whole or rejected by status. The finally block disconnects the
 * connection on both success and exception.
 */
package kd.imc.bdm.common.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;

/**
 * HTTP 调用工具
 */
public class HttpUtil {

    /**
     * Applied separately to connecting and to reading, in milliseconds.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * POST 一段 JSON，返回 UTF-8 响应体；非 2xx 状态抛出 IOException
     */
    public static String doPostJson(String url, Map<String, String> headers, Map<String, String> params, String json)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url + buildQuery(url, params)).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Set after Content-Type, so a caller header named Content-Type replaces the
                    // default.
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            // The \A delimiter makes the scanner return the whole body as one token; an empty body
            // gives "".
            try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return in.hasNext() ? in.next() : "";
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String buildQuery(String url, Map<String, String> params) throws IOException {
        if (params == null || params.isEmpty()) {
            return "";
        }
        // The prefix is & when the URL already has a query, otherwise ?. Because the prefix is one
        // character, the length check below adds & only before the second and later pairs. For
        // example, params a=1 and b=null on a URL without ? give ?a=1&b= (pair order follows the
        // map's iteration).
        StringBuilder query = new StringBuilder(url.contains("?") ? "&" : "?");
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 1) {
                query.append('&');
            }
            query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        return query.toString();
    }
}
