/*
 * Stand-in for the platform's float-ball server, for tests and runs only (the real server is not
 * reachable here). It answers POST /api/float_ball_init.php over HTTPS on 127.0.0.1:443, where the
 * test hosts file maps sdk.game.example, with a certificate for that name that this JVM is made to
 * trust while the server is up. It checks sign = MD5(uname + game_code + timestamp) and answers
 * {"ret":"0","msg":{icon:{"jump_url":url},...}} with the icons it was started with, or ret "1" for
 * a bad sign.
 */
package platform;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatBallServer implements Closeable {

    public static final String HOST = "sdk.game.example";
    public static final String PATH = "/api/float_ball_init.php";

    private final MockWebServer mServer = new MockWebServer();
    private final Map<String, String> mIcons;
    private final SSLSocketFactory mOldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    /** icons: icon key (icon_usr, icon_que, ...) to its jump_url. */
    public static FloatBallServer start(Map<String, String> icons) throws IOException {
        return new FloatBallServer(icons);
    }

    private FloatBallServer(Map<String, String> icons) throws IOException {
        mIcons = new LinkedHashMap<>(icons);
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName(HOST).build();
        mServer.useHttps(new HandshakeCertificates.Builder()
                .heldCertificate(certificate).build().sslSocketFactory());
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        mServer.start(InetAddress.getByName("127.0.0.1"), 443);
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
    }

    private MockResponse answer(RecordedRequest request) {
        if (!"POST".equals(request.getMethod()) || !PATH.equals(request.getUrl().encodedPath())) {
            return new MockResponse.Builder().code(404).build();
        }
        Map<String, String> form = parseForm(request.getBody() == null ? "" : request.getBody().utf8());
        String expected = md5(form.get("uname") + form.get("game_code") + form.get("timestamp"));
        try {
            JSONObject answer = new JSONObject();
            if (!expected.equals(form.get("sign"))) {
                answer.put("ret", "1").put("msg", "sign error");
            } else {
                JSONObject msg = new JSONObject();
                for (Map.Entry<String, String> icon : mIcons.entrySet()) {
                    msg.put(icon.getKey(), new JSONObject().put("jump_url", icon.getValue()));
                }
                answer.put("ret", "0").put("msg", msg);
            }
            return new MockResponse.Builder().code(200)
                    .addHeader("Content-Type", "application/json").body(answer.toString()).build();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return form;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int requestCount() {
        return mServer.getRequestCount();
    }

    @Override
    public void close() {
        HttpsURLConnection.setDefaultSSLSocketFactory(mOldFactory);
        mServer.close();
    }
}
