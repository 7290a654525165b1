/*
 * A stand-in for the payment gateway, the billing service the SDK talks to. It is not the real
 * gateway: it keeps everything in memory, takes its apps' products and pay settings from
 * stubs/gateway-data.tsv, and leaves every order unpaid until settle() is called (tests call it).
 * Start it with: java stubs/PaymentGateway.java <port> [data file]
 * Requests are form-encoded POSTs; replies are JSON {status, error_code, rsp_data}.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PaymentGateway {
    public static final String UNKNOWN_APP = "1001";
    public static final String AMOUNT_OUT_OF_RANGE = "1002";
    public static final String UNKNOWN_ORDER = "1003";
    public static final String UNKNOWN_PRODUCT = "1004";
    public static final String UNKNOWN_COUNTRY = "1005";
    /** The status of an order that is neither paid nor failed. */
    public static final String WAITING = "02";

    private final List<String[]> data = new ArrayList<String[]>();
    private final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<String, Map<String, Object>>();
    private final Map<String, String> reports = new ConcurrentHashMap<String, String>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final HttpServer server;

    public static void main(String[] args) throws IOException {
        PaymentGateway gateway = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/gateway-data.tsv");
        System.out.println("Payment gateway stand-in on http://localhost:" + gateway.port());
    }

    public static PaymentGateway start(int port, String dataFile) throws IOException {
        return new PaymentGateway(port, dataFile);
    }

    private PaymentGateway(int port, String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                data.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Ends an unpaid order as paid ("00") or failed ("01"). */
    public void settle(String tradeId, String orderStatus) {
        Map<String, Object> order = orders.get(tradeId);
        order.put("order_status", orderStatus);
        order.put("finish_time", now());
    }

    /** A stored order's field, e.g. order_status, notify_status, order_amt; null when absent. */
    public String order(String tradeId, String field) {
        Map<String, Object> order = orders.get(tradeId);
        return order == null ? null : (String) order.get(field);
    }

    /** The order JSON last reported for a Google order, or null. */
    public String report(String tradeId) {
        return reports.get(tradeId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/pay/")) {
            String tradeId = path.substring(5);
            String status = order(tradeId, "order_status");
            String text = status == null ? "No such order." : WAITING.equals(status)
                    ? "Order " + tradeId + " is waiting for payment." : "Order " + tradeId + " has ended: " + status + ".";
            send(exchange, "text/html", "<html><body><p>" + text + "</p></body></html>");
            return;
        }
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Object reply;
        switch (path) {
            case "/init": reply = init(form); break;
            case "/order": reply = placeOrder(form, "http://" + exchange.getRequestHeaders().getFirst("Host")); break;
            case "/query": reply = query(form); break;
            case "/notify_status": reply = notifyStatus(form); break;
            case "/report": reply = reportOrder(form); break;
            default: reply = error("404");
        }
        send(exchange, "application/json", json(reply));
    }

    private Object init(Map<String, String> form) {
        String app = form.get("app_id");
        String country = form.get("country_code");
        List<Object> products = new ArrayList<Object>();
        for (String[] p : lines("product", app, country)) {
            products.add(map("prd_id", p[3], "prd_name", p[4], "price", p[5], "currency_id", p[6], "rate", p[7],
                    "prd_type", p[8], "ext_info", p[9]));
        }
        if (products.isEmpty()) {
            return error(lines("product", app, null).isEmpty() ? UNKNOWN_APP : UNKNOWN_COUNTRY);
        }
        List<Object> amounts = new ArrayList<Object>();
        for (String[] a : lines("amounts", app, country)) {
            amounts.addAll(List.of((Object[]) a[3].split(",")));
        }
        List<Object> range = new ArrayList<Object>();
        for (String[] r : lines("range", app, country)) {
            range.add(r[3]);
            range.add(r[4]);
        }
        return ok(map("products", products, "amt_list", amounts, "min_max", range));
    }

    private Object placeOrder(Map<String, String> form, String base) {
        String app = form.get("app_id");
        if (lines("product", app, null).isEmpty()) {
            return error(UNKNOWN_APP);
        }
        String[] product = null;
        for (String[] p : lines("product", app, null)) {
            if (p[3].equals(form.get("prd_id"))) {
                product = p;
            }
        }
        if (product == null) {
            return error(UNKNOWN_PRODUCT);
        }
        String amount = "1".equals(product[8]) ? product[5] : form.get("amount");
        for (String[] r : lines("range", app, product[2])) {
            try {
                double value = Double.parseDouble(amount);
                if ("2".equals(product[8]) && (value < Double.parseDouble(r[3]) || value > Double.parseDouble(r[4]))) {
                    return error(AMOUNT_OUT_OF_RANGE);
                }
            } catch (NumberFormatException | NullPointerException e) {
                return error(AMOUNT_OUT_OF_RANGE);
            }
        }
        String tradeId = "T" + System.currentTimeMillis() + "-" + nextId.getAndIncrement();
        Map<String, Object> order = map("trade_id", tradeId, "order_id", form.get("cp_order_id"), "prd_id", product[3],
                "prd_name", product[4], "prd_type", product[8], "currency_id", product[6], "pay_type",
                form.get("pay_type"), "order_amt", amount, "rate", product[7], "order_status", WAITING,
                "order_time", now(), "finish_time", "", "attach_info", form.get("attach_info"), "ext_info", product[9]);
        orders.put(tradeId, order);
        Map<String, Object> reply = map("trade_id", tradeId, "order_time", order.get("order_time"),
                "pay_url", base + "/pay/" + tradeId, "ext_info", product[9]);
        if ("SMS".equals(form.get("pay_type"))) {
            for (String[] s : lines("sms", app, product[2])) {
                reply.put("sms_port", s[3]);
                reply.put("sms_cmd", "PAY " + tradeId);
            }
        }
        return ok(reply);
    }

    private Object query(Map<String, String> form) {
        Map<String, Object> order = orders.get(String.valueOf(form.get("trade_id")));
        return order == null ? error(UNKNOWN_ORDER) : ok(order);
    }

    private Object notifyStatus(Map<String, String> form) {
        Map<String, Object> order = orders.get(String.valueOf(form.get("trade_id")));
        if (order == null) {
            return error(UNKNOWN_ORDER);
        }
        order.put("notify_status", form.get("notify_status"));
        return ok(map());
    }

    private Object reportOrder(Map<String, String> form) {
        reports.put(form.get("trade_id"), form.get("order_status") + " " + form.get("order"));
        return ok(map());
    }

    /** The data lines of a kind for an app, and a country unless it is null. */
    private List<String[]> lines(String kind, String app, String country) {
        List<String[]> found = new ArrayList<String[]>();
        for (String[] line : data) {
            if (line[0].equals(kind) && line[1].equals(app) && (country == null || line[2].equals(country))) {
                found.add(line);
            }
        }
        return found;
    }

    private static Map<String, Object> ok(Map<String, Object> rspData) {
        return map("status", "ok", "error_code", "", "rsp_data", rspData);
    }

    private static Map<String, Object> error(String code) {
        return map("status", "error", "error_code", code, "rsp_data", map());
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String json(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append(']').toString();
        }
        StringBuilder out = new StringBuilder("\"");
        for (char ch : value.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') {
                out.append('\\').append(ch);
            } else if (ch < 0x20) {
                out.append(String.format("\\u%04x", (int) ch));
            } else {
                out.append(ch);
            }
        }
        return out.append('"').toString();
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
