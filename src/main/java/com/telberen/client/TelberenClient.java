/*
 * Posts one cloud request per call and turns the answer into that request's own response object.
 * request() first lets the request build itself, then picks the base URL from setHost or from the
 * configured server. It wraps the API id, the credentials from setAuth and the params into one
 * JSON envelope and writes it over a fresh HttpURLConnection. A non-200 status comes back with
 * desc "HTTP n" and nothing parsed; otherwise code and desc are copied, and the data object goes
 * to a SaasApiResponse only when code is 0. host, user and password are read by every later call,
 * so setHost and setAuth must come first to take effect.
 */
package com.telberen.client;

import com.mm.easy4ip.dhcommonlib.config.Easy4IpConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends requests to the cloud platform: POST {base}/api/{method} with
 * {"id":apiId,"user":...,"password":...,"params":{...}} as JSON; the answer is
 * {"code":"0","desc":"...","data":{...}}. The base is the host given, else
 * Easy4IpConfig's server URL.
 */
public class TelberenClient {
    /**
     * Null until setHost is called; null and empty both fall back to the configured server, which
     * is looked up again on each request.
     */
    private String host;
    /**
     * Empty strings rather than null, so the envelope always carries both keys; setAuth keeps this
     * by mapping null to "".
     */
    private String user = "";
    private String password = "";

    /** A full base URL such as http://10.0.0.2:8080; null or empty uses the configured server. */
    public void setHost(String host) {
        this.host = host;
    }

    public void setAuth(String user, String password) {
        this.user = user == null ? "" : user;
        this.password = password == null ? "" : password;
    }

    /**
     * timeout is in milliseconds, as HttpURLConnection takes it, and is used for both connect and
     * read. IOException covers a failed build(), network errors, and params or an answer that are
     * not valid JSON.
     */
    public TelberenResponse request(SaasApiRequest request, int timeout) throws IOException {
        if (!request.build()) {
            throw new IOException("request not built: " + request.getClass().getName());
        }
        String base = host == null || host.length() == 0 ? Easy4IpConfig.getInstance().getServerUrl() : host;
        // Trailing slashes are stripped so the joined path has exactly one slash; for example, a
        // base "x//" becomes "x" and then "x/api/m".
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        // Created before connecting so that the HTTP status can be stored on it even when the body
        // is never parsed.
        TelberenResponse response = request.createResponse();
        HttpURLConnection conn = (HttpURLConnection) new URL(base + "/api/" + request.getMethod()).openConnection();
        try {
            JSONObject body = new JSONObject();
            body.put("id", request.getApiId() == null ? "" : request.getApiId());
            body.put("user", user);
            body.put("password", password);
            // Params are parsed back into an object so they nest as JSON rather than as a quoted
            // string. Invalid params raise the JSONException caught below.
            body.put("params", new JSONObject(request.getParams()));
            byte[] out = body.toString().getBytes("UTF-8");
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The length is the UTF-8 byte count, not the character count, so non-ASCII text in
            // the body is sized correctly.
            conn.setFixedLengthStreamingMode(out.length);
            OutputStream os = conn.getOutputStream();
            os.write(out);
            os.close();
            response.httpCode = conn.getResponseCode();
            if (response.httpCode != HttpURLConnection.HTTP_OK) {
                response.desc = "HTTP " + response.httpCode;
                return response;
            }
            JSONObject answer = new JSONObject(read(conn.getInputStream()));
            try {
                // The code arrives as a string such as "0". optString gives "" when the key is
                // absent, and parseInt throws on that, so a missing or non-numeric code becomes
                // -1.
                response.apiRetCode = Integer.parseInt(answer.optString("code"));
            } catch (NumberFormatException e) {
                response.apiRetCode = -1;
            }
            response.desc = answer.optString("desc");
            // A missing "data" is passed as an empty object, so parseData never receives null;
            // responses that are not SaasApiResponse keep only status, code and desc.
            if (response.apiRetCode == 0 && response instanceof SaasApiResponse) {
                JSONObject data = answer.optJSONObject("data");
                ((SaasApiResponse) response).parseData(data == null ? new JSONObject() : data);
            }
            return response;
        } catch (JSONException e) {
            throw new IOException("bad JSON: " + e.getMessage());
        } finally {
            // Runs on every path, including the early non-200 return and the JSONException
            // rethrow.
            conn.disconnect();
        }
    }

    /**
     * Copies 4096 bytes at a time until read returns -1, then decodes the whole buffer at once, so
     * a multibyte character split across two chunks is still decoded correctly.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }
}
