/*
 * A small stand-in for the app's upload servers, for tests and tries on this machine.
 * Not part of the app's build. Start it from the project's root with
 *
 *     java stubs/server/BillsServer.java <data-folder>
 *
 * and map the hosts with stubs/hosts (-Djdk.net.hosts.file=stubs/hosts). It speaks HTTPS with the
 * self-signed certificate in stubs/server/bills.p12 (PKCS12, password billsserver, both host names),
 * which a client must trust (-Djavax.net.ssl.trustStore=stubs/server/bills.p12). It listens on 127.0.0.1:
 * - port 1992, the API (api2.bills.example): POST /v1/invoice/invoiceUpload (form field invoiceInfo)
 *   and POST /v1/invoice/estimatesUpload (form field estimatesInfo). The posted JSON is stored as
 *   <data-folder>/api/invoice/<invoiceId>.json or <data-folder>/api/estimates/<estimateId>.json
 *   and answered with {"statusCode":200,"message":...}; a body it can't read gets HTTP 400 and
 *   statusCode 400.
 * - port 443, the bucket (s3.bills.example): PUT /<key> stores the body as <data-folder>/s3/<key>,
 *   GET /<key> serves it back (404 when absent).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BillsServer {

    private static final String HOST = "127.0.0.1";

    private static final int API_PORT = 1992;

    private static final int BUCKET_PORT = 443;

    private static final String KEY_STORE = "stubs/server/bills.p12";

    private static final char[] KEY_STORE_PASSWORD = "billsserver".toCharArray();

    private static Path apiDir;

    private static Path bucketDir;

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        if (args.length != 1) {
            System.err.println("usage: java stubs/server/BillsServer.java <data-folder>");
            System.exit(2);
        }
        Path dataDir = Paths.get(args[0]).toAbsolutePath().normalize();
        apiDir = dataDir.resolve("api");
        bucketDir = dataDir.resolve("s3");
        Files.createDirectories(apiDir);
        Files.createDirectories(bucketDir);
        HttpsConfigurator tls = new HttpsConfigurator(sslContext());

        HttpsServer api = HttpsServer.create(new InetSocketAddress(HOST, API_PORT), 0);
        api.setHttpsConfigurator(tls);
        api.createContext("/v1/invoice/invoiceUpload", exchange -> upload(exchange, "invoiceInfo", "invoiceId", "invoice"));
        api.createContext("/v1/invoice/estimatesUpload", exchange -> upload(exchange, "estimatesInfo", "estimateId", "estimates"));
        api.start();

        HttpsServer bucket = HttpsServer.create(new InetSocketAddress(HOST, BUCKET_PORT), 0);
        bucket.setHttpsConfigurator(tls);
        bucket.createContext("/", BillsServer::bucket);
        bucket.start();

        System.out.println("BillsServer: API on https://" + HOST + ":" + API_PORT + ", bucket on https://" + HOST + ":" + BUCKET_PORT + ", data in " + dataDir);
    }

    /**
     * TLS with the one certificate of {@link #KEY_STORE}, valid for both host names.
     */
    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(KEY_STORE))) {
            keyStore.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEY_STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    /**
     * 保存上传的 Invoice / Estimate JSON: form field {@code field} holds the JSON, whose
     * {@code idName} string names the file.
     */
    private static void upload(HttpExchange exchange, String field, String idName, String folder) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().equals(exchange.getHttpContext().getPath())) {
            answer(exchange, 404, 404, "not found");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String json = formField(body, field);
        if (json == null || !json.trim().startsWith("{")) {
            answer(exchange, 400, 400, "form field " + field + " with a JSON object expected");
            return;
        }
        Matcher matcher = Pattern.compile("\"" + idName + "\"\\s*:\\s*\"([A-Za-z0-9_-]+)\"").matcher(json);
        if (!matcher.find()) {
            answer(exchange, 400, 400, idName + " missing in " + field);
            return;
        }
        String id = matcher.group(1);
        Path file = apiDir.resolve(folder).resolve(id + ".json");
        Files.createDirectories(file.getParent());
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        Files.write(file, bytes);
        System.out.println("POST " + exchange.getRequestURI() + " -> " + file + " (" + bytes.length + " bytes)");
        answer(exchange, 200, 200, folder + " " + id + " stored, " + bytes.length + " bytes");
    }

    /**
     * The decoded value of a field in an application/x-www-form-urlencoded body, null when absent.
     */
    private static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int index = pair.indexOf('=');
            if (index < 0) {
                continue;
            }
            try {
                if (name.equals(URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8))) {
                    return URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8);
                }
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int httpCode, int statusCode, String message) throws IOException {
        String json = "{\"statusCode\":" + statusCode + ",\"message\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, httpCode, json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 存储桶: PUT 保存文件, GET 读取文件
     */
    private static void bucket(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Path file = bucketDir.resolve(key).normalize();
        if (key.isEmpty() || !file.startsWith(bucketDir) || file.equals(bucketDir)) {
            send(exchange, 400, new byte[0]);
            return;
        }
        String method = exchange.getRequestMethod();
        if ("PUT".equals(method)) {
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            Files.createDirectories(file.getParent());
            Files.write(file, bytes);
            System.out.println("PUT /" + key + " -> " + file + " (" + bytes.length + " bytes)");
            send(exchange, 200, new byte[0]);
        } else if ("GET".equals(method)) {
            if (!Files.isRegularFile(file)) {
                send(exchange, 404, new byte[0]);
                return;
            }
            String type = Files.probeContentType(file);
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            send(exchange, 200, Files.readAllBytes(file));
        } else {
            send(exchange, 405, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
