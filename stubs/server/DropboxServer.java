/*
 * Replacement of the Dropbox API server (not to be had here): serves the calls the Dropbox SDK
 * makes for DropboxManager (users/get_current_account, files/get_metadata, files/upload and
 * files/download) from a folder, over HTTPS on a loopback port. It knows one access token and its
 * account; another token gets the 401 the SDK reports as invalid_access_token, and a path it does
 * not hold gets the not_found error. It keeps the revision it gives each upload.
 *
 * The SDK talks HTTPS to fixed host names, so the server answers as an HTTPS proxy: each CONNECT
 * gets a tunnel in which the server itself speaks TLS, with a certificate for those hosts made by
 * keytool in getTrustStore(). Runs point the SDK at it with the JVM settings
 * https.proxyHost=127.0.0.1, https.proxyPort=getPort() and javax.net.ssl.trustStore (password
 * "changeit", type PKCS12).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONException;
import org.json.JSONObject;

public class DropboxServer {

    public static final String STORE_PASSWORD = "changeit";

    private final File folder;
    private final String token;
    private final String displayName;
    private final Map<String, String> revisions = new HashMap<>();
    private final File trustStore;
    private final SSLContext tls;
    private final ServerSocket proxy;
    private int nextRevision = 1;

    /** One answer: its status, content type, body and, for downloads, the file's metadata. */
    private static final class Response {
        final int status;
        final String type;
        final byte[] body;
        final String result;

        Response(int status, String type, byte[] body, String result) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.result = result;
        }
    }

    public DropboxServer(File folder, String token, String displayName) throws Exception {
        this.folder = folder;
        this.token = token;
        this.displayName = displayName;
        folder.mkdirs();
        trustStore = File.createTempFile("dropbox", ".p12");
        trustStore.delete();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "dropbox", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=api.dropbox.com", "-ext", "SAN=dns:api.dropbox.com,dns:api-content.dropbox.com",
                "-storetype", "PKCS12", "-keystore", trustStore.getPath(), "-storepass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(trustStore)) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, STORE_PASSWORD.toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptTunnels, "dropbox-proxy");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return proxy.getLocalPort();
    }

    public File getTrustStore() {
        return trustStore;
    }

    public void stop() throws IOException {
        proxy.close();
    }

    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                final Socket client = proxy.accept();
                Thread tunnel = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        tunnel(client);
                    }
                }, "dropbox-tunnel");
                tunnel.setDaemon(true);
                tunnel.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers a CONNECT, whatever host it names, then serves the calls that come through it. */
    private void tunnel(Socket client) {
        try (Socket plain = client) {
            String connect = readHead(plain.getInputStream());
            if (connect == null || !connect.startsWith("CONNECT ")) {
                plain.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                return;
            }
            plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket socket = (SSLSocket) tls.getSocketFactory().createSocket(plain, null, plain.getPort(), false);
            socket.setUseClientMode(false);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            for (String head; (head = readHead(in)) != null; ) {
                Map<String, String> headers = new HashMap<>();
                String[] lines = head.split("\r\n");
                for (int i = 1; i < lines.length; i++) {
                    int colon = lines[i].indexOf(':');
                    headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
                }
                byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
                for (int read = 0; read < body.length; ) {
                    int n = in.read(body, read, body.length - read);
                    if (n == -1) {
                        return;
                    }
                    read += n;
                }
                Response response;
                try {
                    response = handle(lines[0].split(" ")[1], headers, body);
                } catch (JSONException e) {
                    response = new Response(400, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8), null);
                }
                StringBuilder reply = new StringBuilder("HTTP/1.1 " + response.status + " " + (response.status == 200 ? "OK" : "Error")
                        + "\r\nContent-Type: " + response.type + "\r\nContent-Length: " + response.body.length + "\r\n");
                if (response.result != null) {
                    reply.append("dropbox-api-result: ").append(response.result).append("\r\n");
                }
                out.write(reply.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
                out.write(response.body);
                out.flush();
            }
        } catch (IOException e) {
            // The client closed the tunnel.
        }
    }

    /** The request line and headers, or null at the end of the stream. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        while (true) {
            int b = in.read();
            if (b == -1) {
                return null;
            }
            head.write(b);
            String text = head.toString("ISO-8859-1");
            if (text.endsWith("\r\n\r\n")) {
                return text.trim();
            }
        }
    }

    private synchronized Response handle(String uri, Map<String, String> headers, byte[] body) throws IOException, JSONException {
        if (!("Bearer " + token).equals(headers.get("authorization"))) {
            return error(401, "invalid_access_token", new JSONObject().put(".tag", "invalid_access_token"));
        }
        // The API version comes first, as in /2-beta-2/files/upload.
        String call = uri.replaceFirst("^/[^/]*/", "");
        if (call.equals("users/get_current_account")) {
            JSONObject name = new JSONObject().put("given_name", displayName).put("surname", "")
                    .put("familiar_name", displayName).put("display_name", displayName);
            // Every account field but the name is a fixed value here, and the account id is made
            // from the token's hash, not taken from a real account.
            return json(new JSONObject().put("account_id", String.format(Locale.ROOT, "dbid:%035x", token.hashCode() & 0xffffffffL))
                    .put("name", name).put("email", "user@example.com").put("locale", "en")
                    .put("referral_link", "https://www.dropbox.com/referrals").put("is_paired", false)
                    .put("account_type", new JSONObject().put(".tag", "basic")).put("country", "US"));
        } else if (call.equals("files/get_metadata")) {
            String path = new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("path");
            return revisions.containsKey(path.toLowerCase(Locale.ROOT)) ? json(metadata(path)) : notFound();
        } else if (call.equals("files/upload")) {
            // The mode, autorename and other fields of the argument are ignored, so an upload
            // always overwrites. Dropbox's default add mode reports a conflict for an existing
            // file instead.
            String path = new JSONObject(headers.get("dropbox-api-arg")).getString("path");
            Files.write(file(path).toPath(), body);
            revisions.put(path.toLowerCase(Locale.ROOT), String.format(Locale.ROOT, "%09x", nextRevision++));
            return json(metadata(path));
        } else if (call.equals("files/download")) {
            JSONObject arg = new JSONObject(headers.get("dropbox-api-arg"));
            String path = arg.getString("path");
            String revision = revisions.get(path.toLowerCase(Locale.ROOT));
            // Only the latest revision of a path is kept, so a rev other than the latest gets
            // not_found here, where Dropbox would still serve an earlier revision.
            if (revision == null || (arg.has("rev") && !arg.getString("rev").equals(revision))) {
                return notFound();
            }
            return new Response(200, "application/octet-stream", Files.readAllBytes(file(path).toPath()), metadata(path).toString());
        }
        return new Response(404, "text/plain", ("Unknown call " + call).getBytes(StandardCharsets.UTF_8), null);
    }

    private File file(String path) {
        // Folders are flattened: only the last path segment, lower-cased, names the file. So
        // /a/x.txt and /b/x.txt share one file, unlike on Dropbox.
        return new File(folder, path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT));
    }

    private JSONObject metadata(String path) throws JSONException {
        File file = file(path);
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        String modified = time.format(new Date(file.lastModified()));
        // client_modified is the same as server_modified, both the local file's modification time,
        // and never a time the client sent.
        return new JSONObject().put(".tag", "file").put("name", file.getName())
                .put("path_lower", path.toLowerCase(Locale.ROOT)).put("id", "id:" + file.getName())
                .put("client_modified", modified).put("server_modified", modified)
                .put("rev", revisions.get(path.toLowerCase(Locale.ROOT))).put("size", file.length());
    }

    private static Response notFound() throws JSONException {
        return error(409, "path/not_found/", new JSONObject().put(".tag", "path")
                .put("path", new JSONObject().put(".tag", "not_found")));
    }

    private static Response error(int status, String summary, JSONObject error) throws JSONException {
        return new Response(status, "application/json", new JSONObject().put("error_summary", summary).put("error", error)
                .toString().getBytes(StandardCharsets.UTF_8), null);
    }

    private static Response json(JSONObject body) {
        return new Response(200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8), null);
    }
}
