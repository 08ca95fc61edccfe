// Stand-in for Facebook's Graph API server (a server that can't be had here). It serves the app
// requests that a run or test gives it: GET me/apprequests lists them, POST {request-id}?method=delete
// removes one. It listens on this machine as the HTTPS proxy that the JVM settings https.proxyHost
// and https.proxyPort name, so the app's Graph URLs stay as they are: each CONNECT tunnel is answered
// with TLS under the certificate of javax.net.ssl.keyStore, which the client trusts through
// javax.net.ssl.trustStore.
package com.facebook;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GraphApiServer implements Closeable {
    private final ServerSocket server;
    private final Map<String, JSONObject> requests = new LinkedHashMap<>();

    public GraphApiServer() throws IOException {
        server = new ServerSocket(Integer.getInteger("https.proxyPort"), 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptAll, "graph-api");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Holds an app request sent by fromId to toId at createdTime ("2026-12-01T10:00:00+0000"). */
    public synchronized void addRequest(String id, String createdTime, String fromId, String toId) throws JSONException {
        requests.put(id, new JSONObject().put("id", id).put("created_time", createdTime)
                .put("from", new JSONObject().put("id", fromId)).put("to", new JSONObject().put("id", toId)));
    }

    public synchronized List<String> requestIds() {
        return new ArrayList<>(requests.keySet());
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void acceptAll() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                new Thread(() -> tunnel(socket)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tunnel(Socket socket) {
        try (Socket plain = socket) {
            String[] connect = readLine(plain.getInputStream()).split(" ");
            while (!readLine(plain.getInputStream()).isEmpty()) {
                // the proxy headers carry nothing needed here
            }
            if (!connect[0].equals("CONNECT")) {
                return;
            }
            plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            String[] hostPort = connect[1].split(":");
            SSLSocket tls = (SSLSocket) SSLContext.getDefault().getSocketFactory()
                    .createSocket(plain, hostPort[0], Integer.parseInt(hostPort[1]), true);
            tls.setUseClientMode(false);
            serve(tls.getInputStream(), tls.getOutputStream());
            tls.close();
        } catch (Exception e) {
            System.err.println("GraphApiServer: " + e);
        }
    }

    private void serve(InputStream in, OutputStream out) throws IOException, JSONException {
        String[] request = readLine(in).split(" ");
        int bodyLength = 0;
        for (String header; !(header = readLine(in)).isEmpty(); ) {
            if (header.toLowerCase().startsWith("content-length:")) {
                bodyLength = Integer.parseInt(header.substring(15).trim());
            }
        }
        in.readNBytes(bodyLength);
        String path = request[1].split("\\?")[0];
        int status = 200;
        JSONObject answer;
        synchronized (this) {
            if (request[0].equals("GET") && path.equals("/me/apprequests")) {
                answer = new JSONObject().put("data", new JSONArray(requests.values()));
            } else if (request[0].equals("POST") && request[1].contains("method=delete") && requests.remove(path.substring(1)) != null) {
                answer = new JSONObject().put("success", true);
            } else {
                status = 404;
                answer = new JSONObject().put("error", new JSONObject().put("message", "Unknown path " + request[1]));
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: application/json\r\n"
                + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /** Reads one CRLF-ended line a byte at a time, so nothing after it is taken from the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b == -1) {
                throw new IOException("connection closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
