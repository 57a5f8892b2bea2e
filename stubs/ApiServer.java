/*
 * Stand-in for the app's REST API (every path after /api/v1/), for runs and tests. JDK only.
 * State lives in memory, seeded from stubs/seed.txt (system property kml.stubData overrides);
 * every reply is computed from that state and the request. Images are served from
 * placeholder.png next to the seed file. Run: java stubs/ApiServer.java PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {

    /** The user-record fields the app's sign-in reads, in reply order (ACCESS_TOKEN is added). */
    private static final String[] USER_FIELDS = {"PERSION_ID", "PERSON_TYPE", "PERSON_NO", "PERSON_LEVEL",
            "SUB_DIVISION", "FIRST_NAME", "LAST_NAME", "EMAIL", "LOGIN_ID", "U_PASSWORD", "JOB_TITLE", "COUNTRY",
            "COMPANY", "DEPARTMENT", "LENGTH_UOM", "WEIGHT_UOM", "CURRENCY", "CONTACT_NO", "COMPANY_ADDRESS",
            "USER_SAMPLE_SIZE", "USER_NOTIFICATION", "ALLOW_NOTIFICATION", "PERSON_DETAIL", "STATUS", "REC_STATUS",
            "ATTRIBUTE1", "ATTRIBUTE2", "ATTRIBUTE3", "ATTRIBUTE4", "ATTRIBUTE5", "CREATED_BY", "CREATION_DATE",
            "LAST_UPDATE_DATE", "LAST_UPDATED_BY", "ORGANIZATION", "WHATSAPPID", "SKYPEID"};
    /** update_profile form field -> user-record field. */
    private static final String[][] PROFILE_FIELDS = {{"first_name", "FIRST_NAME"}, {"last_name", "LAST_NAME"},
            {"organization", "ORGANIZATION"}, {"job_title", "JOB_TITLE"}, {"company", "COMPANY"},
            {"department", "DEPARTMENT"}, {"contact_no", "CONTACT_NO"}, {"company_address", "COMPANY_ADDRESS"},
            {"skype_id", "SKYPEID"}, {"whatsapp_id", "WHATSAPPID"}};
    /** Settings fields of update_profile; an empty value leaves the stored one. */
    private static final String[][] SETTING_FIELDS = {{"user_notification", "USER_NOTIFICATION"},
            {"length_uom", "LENGTH_UOM"}, {"user_sample_size", "USER_SAMPLE_SIZE"}};
    /** library_search parameter -> catalogue field compared with equalsIgnoreCase. */
    private static final String[][] FILTER_FIELDS = {{"fabric", "STRETCH"}, {"stretch_level", "FAB_STRETCH_DESC"},
            {"weave", "WEAVE_CATEGORY"}, {"weave_selvedge", "WEAVE_SELVEDGE"}, {"blend_category", "BLEND_CATEGORY"},
            {"blend_sub_category", "BLEND"}, {"chemical_finish", "CHEM_FINISH"}, {"mechanical_finish", "FINISH"}};
    /** library_search parameters that each name one collection. */
    private static final List<String> COLLECTION_PARAMS = Arrays.asList("new_old_articles", "best_sellers",
            "shade_pfgd", "shade_dyed", "workwear", "capsule_collection", "performance_range", "color_denim_sulphur",
            "lycra_beauty_range", "x_fit_range", "prints", "yarn_dyed_range", "coated_fabrics", "slubs", "chambrays",
            "wider_width_range", "linens", "plied_yarns", "denim_look", "core_spun_range");
    /** products/search key -> {catalogue field, reply field}. */
    private static final String[][] SEARCH_KEYS = {{"FABRIC", "STRETCH", "STRETCH"},
            {"WEAVE", "WEAVE_CATEGORY", "WEAVE_CATEGORY"}, {"BLEND", "BLEND_CATEGORY", "BLEND_CATEGORY"},
            {"CHEMICAL FINISH", "CHEM_FINISH", "DESCRIPTION"}, {"MECHANICAL FINISH", "FINISH", "DESCRIPTION"},
            {"STRETCH LEVEL", "FAB_STRETCH_DESC", "FAB_STRETCH_DESC"}};
    private static final double OZ_TO_GSM = 33.906, YARD = 0.9144;
    private static final double[] WEIGHT_STEPS = {8, 12}, PRICE_STEPS = {4.5, 6.0};

    private final HttpServer server;
    private final byte[] placeholder;
    private final Random random = new Random();
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> resetTokens = new HashMap<>();
    private final Map<String, String> mails = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> lists = new HashMap<>();
    private final List<Product> products = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Map<String, String>> ratings = new ArrayList<>();
    private int nextId = 1000;
    /** For tests: a path mapped to an HTTP code makes its calls answer with that code and status 0. */
    public final Map<String, Integer> failing = new ConcurrentHashMap<>();

    private static final class Product {
        final Map<String, String> f;
        final List<Map<String, String>> samples = new ArrayList<>();

        Product(Map<String, String> f) {
            this.f = f;
        }
    }

    private static final class Order {
        final Map<String, String> f;
        final List<Map<String, Object>> lines = new ArrayList<>();
        final Map<String, Map<String, String>> addresses = new HashMap<>();

        Order(Map<String, String> f) {
            this.f = f;
        }
    }

    /** One request: its path after /api/v1/, its parameters, and the user its token belongs to. */
    private static final class Req {
        String path, base;
        final Map<String, String> p = new HashMap<>();
        Map<String, String> user;

        String get(String name) {
            String v = p.get(name);
            return v == null ? "" : v.trim();
        }
    }

    private ApiServer(int port, Path seed) throws IOException {
        placeholder = Files.readAllBytes(seed.resolveSibling("placeholder.png"));
        load(seed);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer(port, Paths.get(System.getProperty("kml.stubData", "stubs/seed.txt")));
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/api/v1/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last secret (reset token or password) "mailed" to this address, or null. */
    public String lastMail(String email) {
        return mails.get(email.toLowerCase(Locale.ROOT));
    }

    /** The parameters of the last call of this path (as "orders/save"), or null. */
    public Map<String, String> lastParams(String path) {
        return lastParams.get(path);
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(Integer.parseInt(args[0]));
        System.out.println("Serving " + s.baseUrl());
    }

    // ---------------------------------------------------------------- seed

    private void load(Path seed) throws IOException {
        Product product = null;
        Order order = null;
        for (String raw : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\|");
            Map<String, String> f = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                f.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
            }
            switch (parts[0]) {
                case "defaults":
                    defaults.putAll(f);
                    break;
                case "user":
                    addUser(f);
                    break;
                case "product":
                    product = new Product(f);
                    products.add(product);
                    break;
                case "sample":
                    product.samples.add(f);
                    break;
                case "order":
                    order = new Order(f);
                    orders.add(order);
                    nextId = Math.max(nextId, Integer.parseInt(f.get("ORDER_MASTER_ID")));
                    break;
                case "line":
                    order.lines.add(seedLine(order, f));
                    break;
                default:
                    rows(parts[0]).add(f);
                    if (f.containsKey("SHIPPING_ADDRESS_ID"))
                        nextId = Math.max(nextId, Integer.parseInt(f.get("SHIPPING_ADDRESS_ID")));
                    if (f.containsKey("USER_NOTIFICATION_DID"))
                        nextId = Math.max(nextId, Integer.parseInt(f.get("USER_NOTIFICATION_DID")));
            }
        }
    }

    private Map<String, String> addUser(Map<String, String> given) {
        Map<String, String> u = new LinkedHashMap<>();
        for (String field : USER_FIELDS) u.put(field, given.getOrDefault(field, defaults.getOrDefault(field, "")));
        if (u.get("LOGIN_ID").isEmpty()) u.put("LOGIN_ID", u.get("EMAIL"));
        if (u.get("PERSON_NO").isEmpty()) u.put("PERSON_NO", "C-" + u.get("PERSION_ID"));
        nextId = Math.max(nextId, Integer.parseInt(u.get("PERSION_ID")));
        users.put(u.get("EMAIL").toLowerCase(Locale.ROOT), u);
        return u;
    }

    /** A seeded order line, shaped like what the app's review screen posts. */
    private Map<String, Object> seedLine(Order order, Map<String, String> f) {
        Map<String, Object> line = new LinkedHashMap<>();
        Product p = productOfItem(f.get("INVENTORY_ITEM_ID"));
        Map<String, String> s = sampleOf(p, f.get("INVENTORY_ITEM_ID"));
        Map<String, String> address = find("address", "SHIPPING_ADDRESS_ID", f.get("SHIPPING_ADDRESS_ID"));
        line.put("LEG_PANEL", Long.parseLong(f.get("LEG_PANEL")));
        line.put("QTY", Long.parseLong(f.get("QTY")));
        line.put("ARTICLE_NAME", p.f.get("SAMPLE_NAME"));
        line.put("SAMPLE_NO", p.f.get("SAMPLE_NO"));
        line.put("SHADE_NAME", s.get("SHADE_NAME"));
        line.put("INVENTERY_ITEM_ID", s.get("INVENTORY_ITEM_ID"));
        line.put("INVENTERY_ITEM_DESC", s.get("INVENTORY_ITEM_CODE"));
        line.put("SERVICE_TYPE", address.get("SERVICE_TYPE"));
        line.put("ACCOUNTNO", address.get("ACCOUNTNO"));
        line.put("SHIPPING_ADDRESS_ID", address.get("SHIPPING_ADDRESS_ID"));
        order.addresses.put(address.get("SHIPPING_ADDRESS_ID"), new HashMap<>(address));
        return line;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object body;
        try {
            String path = ex.getRequestURI().getRawPath();
            if (!path.startsWith("/api/v1/")) {
                code = 404;
                body = fail("Unknown endpoint.");
            } else if (path.startsWith("/api/v1/images/")) {
                send(ex, 200, "image/png", placeholder);
                return;
            } else {
                Req r = new Req();
                r.path = path.substring("/api/v1/".length());
                String host = ex.getRequestHeaders().getFirst("Host");
                r.base = "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/api/v1/";
                parseForm(ex.getRequestURI().getRawQuery(), r.p);
                parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), r.p);
                lastParams.put(r.path, new HashMap<>(r.p));
                if (failing.containsKey(r.path)) {
                    code = failing.get(r.path);
                    body = fail("Not available now.");
                } else synchronized (this) {
                    r.user = userOfToken(ex.getRequestHeaders().getFirst("X-API-KEY"));
                    if (r.user == null && needsKey(r)) {
                        code = 401;
                        body = map("error", "Invalid API Key.");
                    } else {
                        body = route(r);
                        if (body == null) {
                            code = 404;
                            body = fail("Unknown endpoint.");
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            body = fail("Server error.");
        }
        send(ex, code, "application/json; charset=utf-8", json(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static boolean needsKey(Req r) {
        switch (r.path) {
            case "user/signin":
            case "user/signup":
            case "user/signout":
            case "user/forget_password":
                return false;
            case "user/change_password":
                return !r.p.containsKey("change_password_token");
            default:
                return true;
        }
    }

    private Map<String, String> userOfToken(String token) {
        String email = token == null ? null : tokens.get(token);
        return email == null ? null : users.get(email);
    }

    private Object route(Req r) {
        switch (r.path) {
            case "user/signin": return signin(r);
            case "user/signup": return signup(r);
            case "user/signout": return signout(r);
            case "user/forget_password": return forgetPassword(r);
            case "user/change_password": return changePassword(r);
            case "user/update_profile": return updateProfile(r);
            case "user/reset_default_filters": return resetDefaults(r);
            case "user/get_sample_sizes": return ok("Sample sizes.", rows("size"));
            case "user/get_service_types": return ok("Service types.", rows("service"));
            case "user/get_sub_divisions": return ok("Divisions.", rows("division"));
            case "user/shipping_address": return shippingAddresses(r);
            case "user/shipping_address_add": return addAddress(r);
            case "user/delete_shipping_address": return deleteAddress(r);
            case "user/feedback": return feedback(r);
            case "user/pending": return pending(r);
            case "user/approve": return approve(r);
            case "user/reject": return reject(r);
            case "user/help": return help(r);
            case "products/scanned_product_details": return scanned(r, false);
            case "products/scanned_product": return scanned(r, true);
            case "products/search": return search(r);
            case "products/global_search": return globalSearch(r);
            case "products/library_search": return librarySearch(r, false);
            case "products/library_search/1": return librarySearch(r, true);
            case "orders/save": return saveOrder(r);
            case "orders/list": return listOrders(r);
            case "orders/odetail": return orderDetail(r);
            case "orders/specs": return specs(r);
            case "notifications/get_unread": return unread(r);
            case "notifications/read": return markNotification(r, false);
            case "notifications/delete": return markNotification(r, true);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- users

    private Map<String, String> user(String email) {
        return users.get(email.trim().toLowerCase(Locale.ROOT));
    }

    private static boolean isAdmin(Map<String, String> u) {
        return "ADMIN".equalsIgnoreCase(u.get("PERSON_LEVEL"));
    }

    private Object signin(Req r) {
        Map<String, String> u = user(r.get("email"));
        if (u == null || !u.get("U_PASSWORD").equals(r.p.get("password")))
            return failS("Invalid email or password.");
        Map<String, Object> record = new LinkedHashMap<>(u);
        String token = "";
        if ("A".equalsIgnoreCase(u.get("STATUS"))) {
            token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, u.get("EMAIL").toLowerCase(Locale.ROOT));
        }
        record.put("ACCESS_TOKEN", token);
        return okS(token.isEmpty() ? "Your account is waiting for approval." : "Login successful.", list(record));
    }

    private Object signup(Req r) {
        String email = r.get("email");
        if (email.isEmpty() || r.get("first_name").isEmpty() || r.get("last_name").isEmpty())
            return fail("Please fill all fields.");
        if (user(email) != null) return fail("This email is already registered.");
        Map<String, String> f = new HashMap<>();
        f.put("PERSION_ID", String.valueOf(++nextId));
        f.put("FIRST_NAME", r.get("first_name"));
        f.put("LAST_NAME", r.get("last_name"));
        f.put("EMAIL", email);
        f.put("COMPANY", r.get("company"));
        f.put("COUNTRY", r.get("country"));
        f.put("SUB_DIVISION", r.get("sub_division"));
        f.put("STATUS", r.get("status").isEmpty() ? "P" : r.get("status").toUpperCase(Locale.ROOT));
        f.put("CREATED_BY", r.get("approved_by").isEmpty() ? email : r.get("approved_by"));
        f.put("CREATION_DATE", today());
        f.put("U_PASSWORD", secret());
        Map<String, String> u = addUser(f);
        if ("A".equals(u.get("STATUS"))) {
            mail(email, "Your account is ready. Password", u.get("U_PASSWORD"));
            return ok("User created and approved.", null);
        }
        mail(email, "Your account request was received. Password (works once approved)", u.get("U_PASSWORD"));
        return ok("Your request has been sent. You can sign in once it is approved.", null);
    }

    private Object signout(Req r) {
        Map<String, String> u = user(r.get("email"));
        if (u == null) return fail("User not found.");
        tokens.values().removeIf(e -> e.equals(u.get("EMAIL").toLowerCase(Locale.ROOT)));
        return ok("Logged out.", null);
    }

    private Object forgetPassword(Req r) {
        Map<String, String> u = user(r.get("email"));
        if (u == null) return fail("No account with this email.");
        String token = secret();
        resetTokens.put(u.get("EMAIL").toLowerCase(Locale.ROOT), token);
        mail(u.get("EMAIL"), "Password reset token", token);
        return ok("A reset token has been sent to your email.", null);
    }

    private Object changePassword(Req r) {
        Map<String, String> u = user(r.get("email"));
        String password = r.p.getOrDefault("new_password", "");
        if (u == null) return fail("No account with this email.");
        if (password.length() < 6) return fail("Password characters must be of 6 or greater.");
        if (r.p.containsKey("change_password_token")) {
            String key = u.get("EMAIL").toLowerCase(Locale.ROOT);
            if (!r.get("change_password_token").equals(resetTokens.get(key))) return fail("Invalid reset token.");
            resetTokens.remove(key);
        } else if (u != r.user) {
            return fail("You can change only your own password.");
        } else if (!u.get("U_PASSWORD").equals(r.p.get("old_password"))) {
            return fail("Old password is incorrect.");
        }
        u.put("U_PASSWORD", password);
        touch(u, u.get("EMAIL"));
        return ok("Password changed.", null);
    }

    private Object updateProfile(Req r) {
        Map<String, String> u = user(r.get("email"));
        if (u == null || u != r.user) return fail("You can update only your own profile.");
        for (String[] pf : PROFILE_FIELDS) if (r.p.containsKey(pf[0])) u.put(pf[1], r.get(pf[0]));
        for (String[] sf : SETTING_FIELDS) if (!r.get(sf[0]).isEmpty()) u.put(sf[1], r.get(sf[0]));
        touch(u, u.get("EMAIL"));
        return ok("Profile updated.", null);
    }

    private Object resetDefaults(Req r) {
        Map<String, String> u = user(r.get("email"));
        if (u == null || u != r.user) return fail("You can reset only your own settings.");
        Map<String, Object> result = new LinkedHashMap<>();
        for (String[] sf : SETTING_FIELDS) {
            u.put(sf[1], defaults.get(sf[1]));
            result.put(sf[1], defaults.get(sf[1]));
        }
        touch(u, u.get("EMAIL"));
        return ok("Settings reset.", list(result));
    }

    private void touch(Map<String, String> u, String by) {
        u.put("LAST_UPDATE_DATE", today());
        u.put("LAST_UPDATED_BY", by);
    }

    private Object pending(Req r) {
        if (!isAdmin(r.user)) return fail("Only an administrator can see pending users.");
        List<Object> result = new ArrayList<>();
        for (Map<String, String> u : users.values())
            if ("P".equals(u.get("STATUS")))
                result.add(map("ID", u.get("PERSION_ID"), "FIRST_NAME", u.get("FIRST_NAME"), "LAST_NAME",
                        u.get("LAST_NAME"), "EMAIL", u.get("EMAIL"), "COMPANY", u.get("COMPANY")));
        return ok(result.size() + " pending users.", result);
    }

    private Object approve(Req r) {
        Map<String, String> u = user(r.get("email"));
        if (!isAdmin(r.user)) return failS("Only an administrator can approve users.");
        if (u == null || !"P".equals(u.get("STATUS"))) return failS("No pending user with this email.");
        u.put("STATUS", "A");
        u.put("SUB_DIVISION", r.get("sub_division"));
        touch(u, r.get("approved_by"));
        mail(u.get("EMAIL"), "Your account is approved. Password", u.get("U_PASSWORD"));
        return okS("User approved.", null);
    }

    private Object reject(Req r) {
        Map<String, String> u = user(r.get("email"));
        if (!isAdmin(r.user)) return failS("Only an administrator can reject users.");
        if (u == null || !"P".equals(u.get("STATUS"))) return failS("No pending user with this email.");
        users.remove(u.get("EMAIL").toLowerCase(Locale.ROOT));
        System.out.println("[mail] to " + u.get("EMAIL") + ": your account request was rejected by "
                + r.get("rejected_by"));
        return okS("User rejected.", null);
    }

    private Object feedback(Req r) {
        double rating;
        try {
            rating = Double.parseDouble(r.get("rating"));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (rating < 1 || rating > 5) return fail("Please rate between 1 to 5");
        ratings.add(new HashMap<>(r.p));
        return ok("Thank you for your feedback.", null);
    }

    private Object help(Req r) {
        List<Object> result = new ArrayList<>();
        for (Map<String, String> h : rows("help"))
            if (h.get("DEVICE").equalsIgnoreCase(r.get("device")))
                result.add(map("HELP_IMAGE_URL", r.base + "images/help/" + h.get("NAME")));
        return result.isEmpty() ? fail("No help pages for this device.") : ok("Help pages.", result);
    }

    private void mail(String to, String what, String secret) {
        mails.put(to.toLowerCase(Locale.ROOT), secret);
        System.out.println("[mail] to " + to + ": " + what + ": " + secret);
    }

    private String secret() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 8; i++) b.append(chars.charAt(random.nextInt(chars.length())));
        return b.toString();
    }

    // ---------------------------------------------------------------- addresses, notifications

    /** The seed records of one type (addresses, notifications, divisions, ...); created when absent. */
    private List<Map<String, String>> rows(String type) {
        return lists.computeIfAbsent(type, k -> new ArrayList<>());
    }

    private Map<String, String> find(String list, String key, String value) {
        for (Map<String, String> m : rows(list))
            if (m.get(key).equals(value)) return m;
        return null;
    }

    private Object shippingAddresses(Req r) {
        List<Object> result = new ArrayList<>();
        for (Map<String, String> a : rows("address"))
            if (a.get("EMAIL").equalsIgnoreCase(r.get("login_id"))) {
                Map<String, String> copy = new LinkedHashMap<>(a);
                copy.remove("EMAIL");
                result.add(copy);
            }
        return ok(result.size() + " addresses.", result);
    }

    private Object addAddress(Req r) {
        Map<String, String> u = user(r.get("login_id"));
        if (u == null) return fail("User not found.");
        if (r.get("attention_to").isEmpty() || r.get("address1").isEmpty()) return fail("Please fill all fields.");
        Map<String, String> a = new LinkedHashMap<>();
        a.put("SHIPPING_ADDRESS_ID", String.valueOf(++nextId));
        a.put("EMAIL", u.get("EMAIL"));
        a.put("ATTENTION_TO", r.get("attention_to"));
        for (int i = 1; i <= 5; i++) a.put("ADDRESS" + i, r.get("address" + i));
        a.put("SERVICE_TYPE", r.get("service_type"));
        a.put("ACCOUNTNO", r.get("accountno"));
        rows("address").add(a);
        return ok("Address added.", null);
    }

    private Object deleteAddress(Req r) {
        Map<String, String> a = find("address", "SHIPPING_ADDRESS_ID", r.get("SHIPPING_ADDRESS_ID"));
        if (a == null || !a.get("EMAIL").equalsIgnoreCase(r.user.get("EMAIL"))) return fail("Address not found.");
        rows("address").remove(a);
        return ok("Address deleted.", null);
    }

    private Object unread(Req r) {
        List<Object> result = new ArrayList<>();
        for (Map<String, String> n : rows("notification"))
            if (n.get("EMAIL").equalsIgnoreCase(r.get("login_id")) && !n.containsKey("READ")) {
                result.add(map("NOTIFICATION_TITLE", n.get("NOTIFICATION_TITLE"), "SHORT_DESCRIPTION",
                        n.get("SHORT_DESCRIPTION"), "LARGE_DESCRIPTION", n.get("LARGE_DESCRIPTION"),
                        "USER_NOTIFICATION_MID", n.get("USER_NOTIFICATION_MID"), "USER_NOTIFICATION_DID",
                        n.get("USER_NOTIFICATION_DID"), "PUSH_RCV",
                        format(n.get("PUSH_RCV"), "dd-MMM-yy hh.mm.ss.S a Z")));
            }
        return ok(result.size() + " unread notifications.", result);
    }

    /** The app sends the user's USER_NOTIFICATION_MID as "id" to read and USER_NOTIFICATION_DID to delete. */
    private Object markNotification(Req r, boolean delete) {
        Map<String, String> n = null;
        for (Map<String, String> m : rows("notification"))
            if (m.get(delete ? "USER_NOTIFICATION_DID" : "USER_NOTIFICATION_MID").equals(r.get("id"))
                    && m.get("EMAIL").equalsIgnoreCase(r.user.get("EMAIL"))) n = m;
        if (n == null) return fail("Notification not found.");
        if (delete) rows("notification").remove(n);
        else n.put("READ", "Y");
        return ok(delete ? "Notification deleted." : "Notification read.", null);
    }

    // ---------------------------------------------------------------- catalogue

    private Product productOfItem(String itemId) {
        for (Product p : products) if (sampleOf(p, itemId) != null) return p;
        return null;
    }

    private static Map<String, String> sampleOf(Product p, String itemId) {
        for (Map<String, String> s : p.samples) if (s.get("INVENTORY_ITEM_ID").equals(itemId)) return s;
        return null;
    }

    private static boolean yards(String unit) {
        return unit != null && unit.toUpperCase(Locale.ROOT).startsWith("YARD");
    }

    /** The unit a request asks for: its length_uom, else the signed-in user's, else the default. */
    private String unit(Req r) {
        String u = clean(r.p.get("length_uom"));
        if (u == null && r.user != null) u = r.user.get("LENGTH_UOM");
        return u == null ? defaults.get("LENGTH_UOM") : u;
    }

    private static double num(Product p, String field) {
        return Double.parseDouble(p.f.get(field));
    }

    private static int step(double value, double[] steps) {
        int i = 0;
        while (i < steps.length && value >= steps[i]) i++;
        return i;
    }

    private static String weightLabel(Product p, String unit) {
        double k = yards(unit) ? 1 : OZ_TO_GSM;
        String u = yards(unit) ? "oz" : "gsm";
        long a = Math.round(WEIGHT_STEPS[0] * k), b = Math.round(WEIGHT_STEPS[1] * k);
        String[] labels = {"Light below " + a + " " + u, "Medium " + a + " to " + b + " " + u,
                "Heavy " + b + " " + u + " and above"};
        return labels[step(num(p, "WEIGHT_OZ"), WEIGHT_STEPS)];
    }

    private static String priceLabel(Product p, String unit) {
        double k = yards(unit) ? YARD : 1;
        String u = yards(unit) ? "Yard" : "Meter";
        String a = String.format(Locale.ROOT, "%.2f", PRICE_STEPS[0] * k);
        String b = String.format(Locale.ROOT, "%.2f", PRICE_STEPS[1] * k);
        String[] labels = {"Below " + a + " USD per " + u, a + " to " + b + " USD per " + u,
                b + " USD per " + u + " and above"};
        return labels[step(num(p, "PRICE_M"), PRICE_STEPS)];
    }

    /** One catalogue entry as the product screens read it; onlyItem limits the samples to one. */
    private Map<String, Object> productJson(Product p, String unit, String base, String onlyItem) {
        boolean y = yards(unit);
        double oz = num(p, "WEIGHT_OZ"), price = num(p, "PRICE_M") * (y ? YARD : 1);
        String weight = y ? String.valueOf(oz) : String.valueOf(Math.round(oz * OZ_TO_GSM));
        String no = p.f.get("SAMPLE_NO");
        Map<String, Object> m = map("SAMPLE_NO", no, "SAMPLE_NAME", p.f.get("SAMPLE_NAME"), "SEASON", p.f.get("SEASON"),
                "IMAGE", base + "images/" + no + ".png", "WEAVE", p.f.get("WEAVE"), "CONSTRUCTION",
                p.f.get("CONSTRUCTION"), "WEIGHT", weight + (y ? " oz/yd2" : " g/m2"), "WEIGHT_SORT", weight,
                "BLEND", p.f.get("BLEND"), "FINISH", p.f.get("FINISH"), "CHEM_FINISH", p.f.get("CHEM_FINISH"),
                "CUTABLE_WIDTH", p.f.get("WIDTH") + " inch", "DYEING_TYPE", p.f.get("DYEING_TYPE"),
                "PRICE", String.format(Locale.ROOT, "%.2f USD/%s", price, y ? "yd" : "m"),
                "PRICE_SORT", String.format(Locale.ROOT, "%.2f", price), "PRICE_BUCKET", priceLabel(p, unit));
        if (p.f.containsKey("ALONGATION_BW_AW")) {
            m.put("ALONGATION_BW_AW", p.f.get("ALONGATION_BW_AW") + "%");
            m.put("GROWTH_BW_AW", p.f.get("GROWTH_BW_AW") + "%");
        }
        List<Object> samples = new ArrayList<>();
        for (Map<String, String> s : p.samples) {
            String id = s.get("INVENTORY_ITEM_ID");
            if (onlyItem == null || onlyItem.equals(id))
                samples.add(map("SAMPLE_NO", no, "INVENTORY_ITEM_ID", id, "INVENTORY_ITEM_CODE",
                        s.get("INVENTORY_ITEM_CODE"), "SHADE_NAME", s.get("SHADE_NAME"), "MEDIUM_IMAGE",
                        base + "images/" + id + "-m.png", "BIG_IMAGE_NAME", base + "images/" + id + "-b.png"));
        }
        m.put("products_samples", samples);
        return m;
    }

    private List<Object> results(List<Product> found, Req r) {
        List<Object> result = new ArrayList<>();
        for (Product p : found) result.add(map("product", productJson(p, unit(r), r.base, null)));
        return result;
    }

    private Object scanned(Req r, boolean oneSample) {
        for (Product p : products)
            for (Map<String, String> s : p.samples)
                if (s.get("BARCODE").equals(r.get("barcode"))) {
                    String only = oneSample ? s.get("INVENTORY_ITEM_ID") : null;
                    return ok("Product found.", list(map("product", productJson(p, unit(r), r.base, only))));
                }
        return fail("Sorry no product found.");
    }

    /** Filter lists: distinct values in catalogue order, or bucket labels in ascending order. */
    private Object search(Req r) {
        String key = r.get("key").toUpperCase(Locale.ROOT);
        String category = clean(r.p.get("category"));
        Map<String, String> values = new LinkedHashMap<>();
        String replyField = null;
        for (String[] k : SEARCH_KEYS)
            if (k[0].equals(key)) {
                replyField = k[2];
                for (Product p : products) addValue(values, p.f.get(k[1]));
            }
        Map<Integer, String> buckets = new TreeMap<>();
        switch (key) {
            case "COLLECTION":
                replyField = "COLLECTION";
                values.put("ALL", "ALL");
                for (Product p : products) addValue(values, p.f.get("COLLECTION"));
                break;
            case "WEIGHT":
            case "PRICE":
                replyField = key.equals("WEIGHT") ? "MOB_WEIGHT_DESC" : "MOB_PRICE_DESC";
                for (Product p : products)
                    buckets.put(key.equals("WEIGHT") ? step(num(p, "WEIGHT_OZ"), WEIGHT_STEPS)
                                    : step(num(p, "PRICE_M"), PRICE_STEPS),
                            key.equals("WEIGHT") ? weightLabel(p, r.get("unit")) : priceLabel(p, r.get("unit")));
                for (String label : buckets.values()) addValue(values, label);
                break;
            case "SORT ORDER":
                replyField = "WEIGHT";
                for (Map<String, String> s : rows("sort")) addValue(values, s.get("WEIGHT"));
                break;
            case "WEAVE CATEGORY":
            case "BLEND CATEGORY":
                boolean weave = key.startsWith("WEAVE");
                replyField = weave ? "WEAVE_SELVEDGE" : "BLEND_SUB_CATEGORY";
                for (Product p : products)
                    if (p.f.get(weave ? "WEAVE_CATEGORY" : "BLEND_CATEGORY").equalsIgnoreCase(category))
                        addValue(values, p.f.get(weave ? "WEAVE_SELVEDGE" : "BLEND"));
                break;
        }
        if (replyField == null) return fail("Unknown filter.");
        if (values.isEmpty()) return fail("No filter found.");
        List<Object> result = new ArrayList<>();
        for (String v : values.values()) result.add(map(replyField, v));
        return ok(result.size() + " filters found.", result);
    }

    private static void addValue(Map<String, String> values, String v) {
        if (v != null && !v.isEmpty()) values.putIfAbsent(v.toUpperCase(Locale.ROOT), v);
    }

    private Object globalSearch(Req r) {
        String query = clean(r.p.get("key"));
        List<Product> found = new ArrayList<>();
        if (query != null) {
            for (Product p : products) {
                StringBuilder text = new StringBuilder();
                for (String f : new String[]{"SAMPLE_NO", "SAMPLE_NAME", "SEASON", "COLLECTION", "WEAVE", "BLEND",
                        "CHEM_FINISH", "FINISH", "DYEING_TYPE"}) text.append(p.f.get(f)).append(' ');
                for (Map<String, String> s : p.samples)
                    text.append(s.get("SHADE_NAME")).append(' ').append(s.get("INVENTORY_ITEM_CODE")).append(' ');
                String hay = text.toString().toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String word : query.toLowerCase(Locale.ROOT).split("\\s+")) all &= hay.contains(word);
                if (all) found.add(p);
            }
        }
        return ok(found.size() + " results found", found.isEmpty() ? null : results(found, r));
    }

    private Object librarySearch(Req r, boolean countOnly) {
        List<Product> found = new ArrayList<>();
        for (Product p : products) if (matches(p, r)) found.add(p);
        String sort = clean(r.p.get("sort_order"));
        if (sort != null) {
            String field = sort.toUpperCase(Locale.ROOT).replaceAll("_SORT$", "");
            String column = field.equals("PRICE") ? "PRICE_M" : field.equals("WEIGHT") ? "WEIGHT_OZ"
                    : field.equals("WIDTH") ? "WIDTH" : null;
            if (column != null) found.sort(Comparator.comparingDouble(p -> num(p, column)));
        }
        String message = found.size() + " results found";
        return ok(message, countOnly || found.isEmpty() ? null : results(found, r));
    }

    private static boolean matches(Product p, Req r) {
        for (String[] ff : FILTER_FIELDS) {
            String v = clean(r.p.get(ff[0]));
            if (v != null && !v.equalsIgnoreCase(p.f.get(ff[1]))) return false;
        }
        for (String param : COLLECTION_PARAMS) {
            String v = clean(r.p.get(param));
            if (v != null && !v.equalsIgnoreCase(p.f.get("COLLECTION"))) return false;
        }
        String weight = clean(r.p.get("weight")), price = clean(r.p.get("price"));
        if (weight != null && !weight.equalsIgnoreCase(weightLabel(p, "METERS"))
                && !weight.equalsIgnoreCase(weightLabel(p, "YARDS"))) return false;
        return price == null || price.equalsIgnoreCase(priceLabel(p, "METERS"))
                || price.equalsIgnoreCase(priceLabel(p, "YARDS"));
    }

    /** A filter value without its quotes; null when absent or the literal NULL (not filtered). */
    private static String clean(String v) {
        if (v == null) return null;
        v = v.trim();
        if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) v = v.substring(1, v.length() - 1).trim();
        return v.isEmpty() || v.equalsIgnoreCase("NULL") ? null : v;
    }

    // ---------------------------------------------------------------- orders

    private Order order(String id) {
        for (Order o : orders) if (o.f.get("ORDER_MASTER_ID").equals(id)) return o;
        return null;
    }

    private Object saveOrder(Req r) {
        Map<String, String> u = user(r.get("LOGIN_ID"));
        if (u == null) return failS("User not found.");
        Object parsed;
        try {
            parsed = new JsonReader(r.get("PRODUCTS")).value();
        } catch (RuntimeException e) {
            return failS("Unable to read the products.");
        }
        if (!(parsed instanceof List) || ((List<?>) parsed).isEmpty()) return failS("No products in the order.");
        Map<String, String> f = new LinkedHashMap<>();
        f.put("ORDER_MASTER_ID", String.valueOf(++nextId));
        f.put("LOGIN_ID", u.get("EMAIL"));
        f.put("ORDER_STATUS", "PENDING");
        f.put("CREATED", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()));
        for (String k : new String[]{"COMMENTS", "ORDER_DATE", "SUB_DIVISION"}) f.put(k, r.get(k));
        Order o = new Order(f);
        for (Object item : (List<?>) parsed) {
            if (!(item instanceof Map)) return failS("Unable to read the products.");
            @SuppressWarnings("unchecked") Map<String, Object> line = (Map<String, Object>) item;
            o.lines.add(line);
            String addressId = str(line.get("SHIPPING_ADDRESS_ID"));
            Map<String, String> a = find("address", "SHIPPING_ADDRESS_ID", addressId);
            if (a != null) o.addresses.put(addressId, new HashMap<>(a));
        }
        orders.add(o);
        return okS("Your order " + f.get("ORDER_MASTER_ID") + " has been placed.", null);
    }

    private Object listOrders(Req r) {
        List<Object> result = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Map<String, String> f = orders.get(i).f;
            if (f.get("LOGIN_ID").equalsIgnoreCase(r.get("id")))
                result.add(map("ORDER_MASTER_ID", f.get("ORDER_MASTER_ID"), "ORDER_STATUS", f.get("ORDER_STATUS"),
                        "ORDER_DATE", format(f.get("CREATED"), "dd-MMM-yy hh.mm.ss.S a"), "LOGIN_ID",
                        f.get("LOGIN_ID"), "COMMENTS", f.get("COMMENTS"), "SUB_DIVISION", f.get("SUB_DIVISION")));
        }
        return ok(result.size() + " orders.", result);
    }

    /**
     * Order lines grouped by shipping address (in the order stored for an order seeded with
     * LINES=UNSORTED), with the address as it was when ordered.
     */
    private Object orderDetail(Req r) {
        Order o = order(r.get("master_id"));
        if (o == null) return fail("Order not found.");
        List<Map<String, Object>> lines = new ArrayList<>(o.lines);
        if (!"UNSORTED".equals(o.f.get("LINES"))) lines.sort(Comparator.comparing(l -> str(l.get("SHIPPING_ADDRESS_ID"))));
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> l : lines) {
            String addressId = str(l.get("SHIPPING_ADDRESS_ID"));
            Map<String, String> a = o.addresses.getOrDefault(addressId, new HashMap<>());
            String item = str(l.get("INVENTERY_ITEM_ID"));
            Product p = productOfItem(item);
            String medium = p == null ? str(l.get("imgUrl")) : r.base + "images/" + item + "-m.png";
            if (medium.isEmpty()) medium = r.base + "images/none.png";
            long leg = (long) Double.parseDouble(str(l.get("LEG_PANEL"), "0"));
            long qty = (long) Double.parseDouble(str(l.get("QTY"), "0"));
            result.add(map("SHIPPING_ADDRESS_ID", addressId, "ATTENTION_TO", a.getOrDefault("ATTENTION_TO", ""),
                    "ADDRESS1", a.getOrDefault("ADDRESS1", ""), "ADDRESS2", a.getOrDefault("ADDRESS2", ""),
                    "ADDRESS3", a.getOrDefault("ADDRESS3", ""), "ADDRESS4", a.getOrDefault("ADDRESS4", ""),
                    "DISP_TRACK_SERVICE_NO", o.f.getOrDefault("TRACKING", "NULL"),
                    "ARTICLE_NAME", str(l.get("ARTICLE_NAME")),
                    "SAMPLE_TYPE", leg > 0 && qty > 0 ? "LEG PANEL AND LENGTH" : leg > 0 ? "LEG PANEL" : "LENGTH",
                    "SAMPLE_NO", str(l.get("SAMPLE_NO")), "SHADE_NAME", str(l.get("SHADE_NAME")),
                    "BIG_IMAGE_NAME", p == null ? medium : r.base + "images/" + item + "-b.png",
                    "MEDIUM_IMAGE_NAME", medium,
                    "SMALL_IMAGE_NAME", p == null ? medium : r.base + "images/" + item + "-s.png",
                    "QTY", String.valueOf(qty), "LEG_PANEL", String.valueOf(leg)));
        }
        return ok(result.size() + " order lines.", result);
    }

    /** The spec sheet of one ordered sample, from the catalogue and the order line. */
    private Object specs(Req r) {
        Order o = order(r.get("master_id"));
        if (o == null || !o.f.get("LOGIN_ID").equalsIgnoreCase(r.get("login_id"))) return fail("Order not found.");
        for (Map<String, Object> l : o.lines) {
            if (!str(l.get("SAMPLE_NO")).equals(r.get("sample_no"))) continue;
            Product p = productOfItem(str(l.get("INVENTERY_ITEM_ID")));
            if (p == null) break;
            Map<String, String> owner = user(o.f.get("LOGIN_ID"));
            Map<String, Object> pj = productJson(p, owner == null ? null : owner.get("LENGTH_UOM"), r.base, null);
            List<Object> result = new ArrayList<>();
            String[][] rows = {{"Article No", "SAMPLE_NO"}, {"Article Name", "SAMPLE_NAME"}, {"Season", "SEASON"},
                    {"Weave", "WEAVE"}, {"Construction", "CONSTRUCTION"}, {"Weight", "WEIGHT"}, {"Blend", "BLEND"},
                    {"Finish", "FINISH"}, {"Chemical Finish", "CHEM_FINISH"}, {"Cutable Width", "CUTABLE_WIDTH"},
                    {"Dyeing Type", "DYEING_TYPE"}};
            for (String[] row : rows) result.add(map("NAMES", row[0], "VAL", pj.get(row[1])));
            result.add(map("NAMES", "Shade", "VAL", str(l.get("SHADE_NAME"))));
            result.add(map("NAMES", "Collection", "VAL", p.f.get("COLLECTION")));
            return ok("Spec sheet.", result);
        }
        return fail("No spec sheet found for this sample.");
    }

    // ---------------------------------------------------------------- helpers

    private static String str(Object o) {
        return str(o, "");
    }

    private static String str(Object o, String empty) {
        String s = o == null ? "" : o instanceof Double && (Double) o == Math.rint((Double) o)
                ? String.valueOf(((Double) o).longValue()) : String.valueOf(o);
        return s.isEmpty() ? empty : s;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
    }

    /** Re-formats a seed/state time (yyyy-MM-dd HH:mm) in the pattern the app parses. */
    private static String format(String time, String pattern) {
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).parse(time);
            return new SimpleDateFormat(pattern, Locale.ENGLISH).format(d);
        } catch (java.text.ParseException e) {
            throw new IllegalStateException("Bad time " + time, e);
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static List<Object> list(Object item) {
        List<Object> l = new ArrayList<>();
        l.add(item);
        return l;
    }

    private static Map<String, Object> ok(String message, Object result) {
        Map<String, Object> m = map("status", 1, "message", message);
        if (result != null) m.put("result", result);
        return m;
    }

    private static Map<String, Object> fail(String message) {
        return map("status", 0, "message", message);
    }

    /** For the calls whose status the app reads as the string "1". */
    private static Map<String, Object> okS(String message, Object result) {
        Map<String, Object> m = ok(message, result);
        m.put("status", "1");
        return m;
    }

    private static Map<String, Object> failS(String message) {
        return map("status", "0", "message", message);
    }

    /** Form or query text into the map; lenient percent-decoding ('+' is a space). */
    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); ) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
                i++;
            } else if (c == '%' && hex(s, i + 1) >= 0 && hex(s, i + 2) >= 0) {
                out.write(hex(s, i + 1) * 16 + hex(s, i + 2));
                i += 3;
            } else {
                int cp = s.codePointAt(i);
                byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
                i += Character.charCount(cp);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(String s, int i) {
        return i < s.length() ? Character.digit(s.charAt(i), 16) : -1;
    }

    // ---------------------------------------------------------------- JSON

    private static String json(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    private static void write(StringBuilder b, Object v) {
        if (v == null) {
            b.append("null");
        } else if (v instanceof Map) {
            b.append('{');
            Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) v).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<?, ?> e = it.next();
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                if (it.hasNext()) b.append(',');
            }
            b.append('}');
        } else if (v instanceof List) {
            b.append('[');
            for (int i = 0; i < ((List<?>) v).size(); i++) {
                if (i > 0) b.append(',');
                write(b, ((List<?>) v).get(i));
            }
            b.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else {
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }

    /** Just enough JSON reading for the PRODUCTS array the review screen posts. */
    private static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                do {
                    skip();
                    String k = string();
                    skip();
                    expect(':');
                    m.put(k, value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("bad object at " + i);
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                do {
                    l.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("bad array at " + i);
                return l;
            }
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"})
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("bad value at " + i);
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
            return b.toString();
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("expected " + c + " at " + i);
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }
}
