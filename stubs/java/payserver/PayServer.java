/*
 * Stand-in for the pay server, which can't be had here: a small HTTP server on this machine (loopback,
 * a free port) that makes the orders this module asks for from what is posted, keeps them, and answers
 * the order check. Every order stays unpaid unless a test's own call to markPaid pays it.
 * start() points the setting pay.server.url (ApiConfig) at it.
 */
package payserver;

import com.cj.lib.app.config.ApiConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PayServer {

    public static final String MCH_ID = "1000000001";

    private final HttpServer http;
    private final String baseUrl;
    private final AtomicLong lastOrder = new AtomicLong(System.currentTimeMillis());
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();

    private PayServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.start();
    }

    public static PayServer start() throws IOException {
        PayServer server = new PayServer();
        System.setProperty(ApiConfig.SERVER_URL, server.baseUrl);
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The form posted for an order, or null for an order this server did not make. */
    public Map<String, String> order(String orderId) {
        return orders.get(orderId);
    }

    public void markPaid(String orderId) {
        paid.add(orderId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = parseForm(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            switch (path) {
                case "/app/pay/alipay/user_pay.php":
                    reply(exchange, 200, "application/json", alipayOrder(form).toString());
                    break;
                case "/":
                    reply(exchange, 200, "application/json", unifiedOrder(form).toString());
                    break;
                case "/app/pay/weixinmiao/user_pay.php":
                    String oid = newOrder(form);
                    reply(exchange, 200, "text/html", "<html><head><title>oid[" + oid
                            + "]</title></head><body><a href=\"weixin://wap/pay?oid=" + oid
                            + "\">pay</a></body></html>");
                    break;
                case "/app/pay/check_order.php":
                    String orderId = form.get("order_id");
                    JSONObject data = new JSONObject().put("order_id", orderId)
                            .put("paid", orderId != null && paid.contains(orderId) ? 1 : 0);
                    reply(exchange, 200, "application/json",
                            new JSONObject().put("code", 200).put("data", data).toString());
                    break;
                default:
                    reply(exchange, 404, "text/plain", "not found: " + path);
            }
        } catch (JSONException | NoSuchAlgorithmException e) {
            reply(exchange, 500, "text/plain", e.toString());
        }
    }

    private JSONObject alipayOrder(Map<String, String> form) throws JSONException {
        String fee = form.get("total_fee");
        if (!isPositive(fee)) {
            return new JSONObject().put("data", new JSONObject().put("result", 0)
                    .put("msg", "total_fee must be a positive number"));
        }
        String orderId = newOrder(form);
        String orderString = "out_trade_no=\"" + orderId + "\"&subject=\"" + form.get("subject")
                + "\"&total_fee=\"" + fee + "\"";
        return new JSONObject().put("data", new JSONObject().put("result", 1)
                .put("", orderId).put("data", orderString));
    }

    private JSONObject unifiedOrder(Map<String, String> form)
            throws JSONException, NoSuchAlgorithmException {
        String fee = form.get("total_fee");
        if (!isPositive(fee)) {
            return new JSONObject().put("code", 400).put("desc", "total_fee must be a positive number");
        }
        String tradeType = form.containsKey("trade_type") ? form.get("trade_type") : "MWEB";
        String orderId = newOrder(form);
        String prepayId = "wx" + orderId;
        String signed = "mch_id=" + MCH_ID + "&out_trade_no=" + orderId + "&prepay_id=" + prepayId
                + "&total_fee=" + fee + "&trade_type=" + tradeType;
        String sign = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest(signed.getBytes(StandardCharsets.UTF_8))));
        JSONObject unifypay = new JSONObject()
                .put("return_code", "SUCCESS").put("result_code", "SUCCESS")
                .put("prepay_id", prepayId).put("trade_type", tradeType).put("sign", sign)
                .put("", MCH_ID)
                .put("prepay_url", baseUrl + "/pay/h5?prepay_id=" + prepayId + "&out_trade_no=" + orderId);
        return new JSONObject().put("code", 200).put("desc", "")
                .put("data", new JSONObject().put("", orderId).put("unifypay", unifypay));
    }

    private String newOrder(Map<String, String> form) {
        String orderId = String.valueOf(lastOrder.incrementAndGet());
        orders.put(orderId, form);
        return orderId;
    }

    private static boolean isPositive(String number) {
        try {
            return Double.parseDouble(number) > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static Map<String, String> parseForm(InputStream body) throws IOException {
        Map<String, String> form = new ConcurrentHashMap<>();
        String data = new String(body.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : data.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int code, String type, String body)
            throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
