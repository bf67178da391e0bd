/*
 * Stand-in for the shhttp library (see SHHttpUtils): a form-encoded POST whose answer must be a
 * JSON object. An HTTP error, an I/O error or a body that is not JSON goes to onFailed.
 */
package and.pojour.com.shhttp.builder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import and.pojour.com.shhttp.SHHttpUtils;
import and.pojour.com.shhttp.response.JsonResponseListener;

public class PostBuilder extends RequestBuilder {

    private static final int TIMEOUT_MS = 15000;

    private final SHHttpUtils mHttp;
    private final Map<String, String> mParams = new LinkedHashMap<>();

    public PostBuilder(SHHttpUtils http) {
        mHttp = http;
    }

    public PostBuilder params(Map<String, String> params) {
        mParams.putAll(params);
        return this;
    }

    public void enqueue(final JsonResponseListener listener) {
        final String url = mUrl;
        final String body = formBody();
        mHttp.execute(new Runnable() {
            @Override
            public void run() {
                request(url, body, listener);
            }
        });
    }

    /** A null value is sent empty: a form field has no null. */
    private String formBody() {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                String value = param.getValue() == null ? "" : param.getValue();
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    private void request(String url, String body, final JsonResponseListener listener) {
        int code = -1;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    fail(listener, code, "HTTP " + code + " " + connection.getResponseMessage());
                    return;
                }
                final int status = code;
                final JSONObject json = new JSONObject(read(connection.getInputStream()));
                final JSONArray headers = headers(connection.getHeaderFields());
                mHttp.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(status, json, headers);
                    }
                });
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            fail(listener, code, e.toString());
        }
    }

    private void fail(final JsonResponseListener listener, final int code, final String errorMsg) {
        mHttp.runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(code, errorMsg);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Each header as "Name: value"; the status line, which has no name, is left out. */
    private static JSONArray headers(Map<String, List<String>> fields) {
        JSONArray headers = new JSONArray();
        for (Map.Entry<String, List<String>> field : fields.entrySet()) {
            if (field.getKey() != null) {
                for (String value : field.getValue()) {
                    headers.put(field.getKey() + ": " + value);
                }
            }
        }
        return headers;
    }
}
