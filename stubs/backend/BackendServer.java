// Stand-in for the lottery backend (not the real server): a small JDK HTTP server on 127.0.0.1 that answers
// the app's endpoints with JSON computed from the in-memory state in Data, seeded from backend-data.json.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.Data.*;

public class BackendServer {
    public static final String DEFAULT_DATA = "stubs/backend/backend-data.json";
    private static final Map<Integer, BackendServer> RUNNING = new HashMap<>();
    private static final Pattern BEARER = Pattern.compile("(?i)^\\s*Bearer\\s+(\\S+)\\s*$");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Set<String> POSTS = Set.of("auth/login", "reset/password", "create/ticket", "lockbank/respon", "unlockbank/respon");
    private static final Set<String> GETS = Set.of("entreprise", "tirages/pending", "etat/caisse", "save/ticket", "view/ticket",
            "payer/ticket", "list/wintickets", "list/tickets", "resultat", "banques/respon", "rapport");

    public final int port;
    /** The whole in-memory state; lock it (synchronized (server.data)) when changing it while requests run. */
    public final Data data = new Data();
    /** Seed file: system property "backend.data", else stubs/backend/backend-data.json (relative to the working dir). */
    public String dataPath = System.getProperty("backend.data", DEFAULT_DATA);

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private HttpServer http;
    private ExecutorService pool;
    private Thread keeper;

    private BackendServer(int port) { this.port = port; }

    /** Starts on 127.0.0.1:port, or resets and returns the one this JVM already runs there. */
    public static synchronized BackendServer start(int port) {
        BackendServer s = RUNNING.get(port);
        if (s != null) { s.reset(); return s; }
        // One left by another class loader (e.g. a Robolectric sandbox): its keeper thread stops it when interrupted.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals(keeperName(port))) {
                t.interrupt();
                try { t.join(3000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            }
        s = new BackendServer(port);
        s.reset();
        s.open();
        RUNNING.put(port, s);
        return s;
    }

    private static String keeperName(int port) { return "backend-stand-in-" + port; }

    private void open() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot listen on 127.0.0.1:" + port, e);
        }
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "backend-stand-in-worker"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        // Start from a daemon thread so the HTTP dispatcher thread is a daemon too and never holds the JVM open.
        CountDownLatch started = new CountDownLatch(1);
        keeper = new Thread(() -> {
            http.start();
            started.countDown();
            try { Thread.sleep(Long.MAX_VALUE); } catch (InterruptedException ignored) { }
            stop();
        }, keeperName(port));
        keeper.setDaemon(true);
        keeper.start();
        try { started.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    /** Reloads the seed data: clears tickets and issued tokens. */
    public synchronized void reset() {
        synchronized (data) { data.load(dataPath); }
    }

    public void stop() {
        HttpServer h;
        synchronized (this) { h = http; http = null; }
        if (h == null) return;
        synchronized (BackendServer.class) {
            if (RUNNING.get(port) == this) RUNNING.remove(port);
        }
        h.stop(0);
        pool.shutdownNow();
        if (keeper != Thread.currentThread()) keeper.interrupt();
    }

    public String baseUrl() { return "http://127.0.0.1:" + port + "/"; }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        BackendServer s = start(port);
        System.out.println("Backend stand-in on " + s.baseUrl() + " (seed " + s.dataPath + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** An answer other than 200; thrown by the endpoint code. */
    @SuppressWarnings("serial")
    static class Fail extends RuntimeException {
        final int code;
        final JsonObject body = new JsonObject();
        Fail(int code, String msg) { super(msg, null, false, false); this.code = code; body.addProperty("msg", msg); }
    }

    private static Fail fail(int code, String msg) { return new Fail(code, msg); }

    private void handle(HttpExchange ex) {
        try {
            int code = 200;
            String type = "application/json; charset=utf-8";
            byte[] out;
            try {
                Object r = route(ex);
                if (r instanceof byte[]) { out = (byte[]) r; type = "application/vnd.android.package-archive"; }
                else out = gson.toJson((JsonElement) r).getBytes(StandardCharsets.UTF_8);
            } catch (Fail f) {
                code = f.code;
                out = gson.toJson(f.body).getBytes(StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                code = 500;
                out = gson.toJson(obj("msg", "Erè nan sèvè a: " + e)).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } catch (IOException ignored) {
        } finally {
            ex.close();
        }
    }

    private Object route(HttpExchange ex) throws IOException {
        String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8).replaceAll("^/+|/+$", "");
        String method = ex.getRequestMethod().toUpperCase();
        boolean post = POSTS.contains(path);
        if (!post && !GETS.contains(path) && !path.startsWith("apk/")) throw fail(404, "Chemen sa a pa egziste: /" + path);
        if (!method.equals(post ? "POST" : "GET")) throw fail(405, "Metòd " + method + " pa aksepte pou /" + path);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        JsonObject body = post ? body(ex) : new JsonObject();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        synchronized (data) {
            switch (path) {
                case "entreprise": return entreprise();
                case "auth/login": return login(body);
                case "reset/password": return resetPassword(body);
                case "tirages/pending": return pendingDraws();
                case "etat/caisse": return cashState(q);
                case "create/ticket": return createTicket(body, auth);
                case "save/ticket": return saveTicket(q);
                case "view/ticket": return viewTicket(q);
                case "payer/ticket": return payTicket(q);
                case "list/wintickets": return listTickets(q, true);
                case "list/tickets": return listTickets(q, false);
                case "resultat": return results();
                case "banques/respon": return respBanks(q);
                case "lockbank/respon": return lockBank(body, auth, "INACTIVE");
                case "unlockbank/respon": return lockBank(body, auth, "ACTIVE");
                case "rapport": return report(q);
                default: return apk(path.substring(4));
            }
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            String k = i < 0 ? part : part.substring(0, i), v = i < 0 ? "" : part.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) { }
        throw fail(422, "Done yo voye yo pa JSON ki bon");
    }

    // ---------------------------------------------------------------- input helpers

    /** A string or number field as text; "" when missing or null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    private static int num(String s, String name) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            throw fail(422, "Valè \"" + name + "\" a pa bon: " + s);
        }
    }

    private static int num(JsonObject o, String key) { return num(str(o, key), key); }

    private static int param(Map<String, String> q, String key) { return num(q.getOrDefault(key, ""), key); }

    private Bank bankOr404(int id) {
        Bank b = data.bank(id);
        if (b == null) throw fail(404, "Bank sa a pa egziste: " + id);
        return b;
    }

    private Ticket ticketOr404(Map<String, String> q) {
        String n = q.getOrDefault("ticket_number", "").trim();
        if (n.isEmpty()) throw fail(422, "Mete nimewo tikè a");
        Ticket t = data.ticket(n);
        if (t == null) throw fail(404, "Tikè sa a pa egziste: " + n);
        return t;
    }

    private User userOfToken(String header) {
        Matcher m = BEARER.matcher(header == null ? "" : header);
        Integer id = m.matches() ? data.tokens.get(m.group(1)) : null;
        User u = id == null ? null : data.userById(id);
        if (u == null) throw fail(401, "Ou pa konekte oswa token an pa bon");
        return u;
    }

    /** [from, to] from datdebut/datfin (screens' format); a missing one means today. */
    private static LocalDate[] range(Map<String, String> q) {
        LocalDate[] r = new LocalDate[2];
        String[] keys = {"datdebut", "datfin"};
        for (int i = 0; i < 2; i++) {
            String s = q.getOrDefault(keys[i], "").trim();
            r[i] = s.isEmpty() ? LocalDate.now() : Data.parseScreenDate(s);
            if (r[i] == null) throw fail(422, "Dat sa a pa bon: " + s + " (egzanp: 5 Mas 2024)");
        }
        return r;
    }

    private List<Ticket> ticketsOf(int bankId, LocalDate[] range) {
        List<Ticket> list = new ArrayList<>();
        for (Ticket t : data.tickets) {
            LocalDate d = t.date.toLocalDate();
            if (t.bank_id == bankId && !d.isBefore(range[0]) && !d.isAfter(range[1])) list.add(t);
        }
        list.sort(Comparator.comparing((Ticket t) -> t.date).thenComparingInt(t -> t.sequence));
        return list;
    }

    private static boolean canceled(Ticket t) { return "CANCELED".equals(t.status); }

    /** A JSON object from key, value pairs (values: String, Number, Boolean or JsonElement). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? null : v.toString());
        }
        return o;
    }

    // ---------------------------------------------------------------- endpoints

    private JsonObject entreprise() {
        return obj("Entreprise", obj("apklink", baseUrl() + "apk/lotto-" + data.apkVersion + ".apk", "apkverion", data.apkVersion));
    }

    /** The offered update: a small zip naming the version. */
    private byte[] apk(String file) throws IOException {
        if (!file.equals("lotto-" + data.apkVersion + ".apk")) throw fail(404, "Fichye sa a pa egziste: " + file);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(("com.example.lotto versionCode " + data.apkVersion + " (backend stand-in)\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private JsonObject login(JsonObject b) {
        String name = str(b, "username"), pass = str(b, "password");
        if (name.isEmpty() || pass.isEmpty()) throw fail(422, "Mete non itilizatè a ak modpas la");
        User u = data.user(name);
        if (u == null) throw fail(422, "Itilizatè sa pa egziste");
        if (!u.password.equals(pass)) throw fail(401, "Modpas la pa bon");
        if (!u.active) throw fail(401, "Kont sa a bloke");
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 24; i++) token.append(String.format("%02x", RANDOM.nextInt(256)));
        data.tokens.put(token.toString(), u.id);
        JsonObject central = new JsonObject();
        data.central.forEach(central::addProperty);
        JsonObject o = obj("token", token.toString(),
                "User", obj("id", u.id, "first_login", u.first_login, "resetpassword", u.resetpassword, "roleId", u.roleId,
                        "firstname", u.firstname, "lastname", u.lastname),
                "Central", central);
        Bank bank = data.bank(u.bankId);
        if (bank != null) o.add("Bank", obj("id", bank.id, "name", bank.name));
        return o;
    }

    private JsonObject resetPassword(JsonObject b) {
        String pass = str(b, "password");
        if (pass.isEmpty()) throw fail(422, "Mete yon modpas");
        User u = data.userById(num(b, "id"));
        if (u == null) throw fail(422, "Itilizatè sa pa egziste");
        u.password = pass;
        u.first_login = 1;
        u.resetpassword = 0;
        return obj("message", "Modpas la chanje");
    }

    private JsonObject pendingDraws() {
        JsonArray arr = new JsonArray();
        for (Draw d : data.draws) {
            if (!"OPEN".equalsIgnoreCase(d.status)) continue;
            int qty = 0, total = 0, lose = 0;
            for (Ticket t : data.tickets)
                if (t.tirage_id == d.id && !canceled(t)) { qty++; total += t.price; lose += data.winAmount(t); }
            String stamp = d.datetirage + " 00:00:00";
            arr.add(obj("id", d.id, "lottery_id", d.lottery_id, "draw_id", d.draw_id == null ? String.valueOf(d.id) : d.draw_id,
                    "datetirage", d.datetirage, "status", 1, "ticketqty", String.valueOf(qty), "totalamount", String.valueOf(total),
                    "loseamount", String.valueOf(lose), "created", stamp, "modified", stamp, "label", d.label,
                    "abreviation", d.abreviation, "lotteryId", d.lottery_id, "tirage_Id", d.id, "statusTirage", "OPEN"));
        }
        return obj("Tirages", arr);
    }

    /** Today's saved (PENDING) tickets of the bank. */
    private JsonObject cashState(Map<String, String> q) {
        Bank bank = bankOr404(param(q, "bank_id"));
        int n = 0, sales = 0, loss = 0;
        for (Ticket t : ticketsOf(bank.id, new LocalDate[]{LocalDate.now(), LocalDate.now()}))
            if ("PENDING".equals(t.status)) { n++; sales += t.price; loss += data.winAmount(t); }
        return obj("nbr_ticket", n, "vente", sales, "perte", loss);
    }

    private JsonObject createTicket(JsonObject b, String auth) {
        User u = userOfToken(auth);
        Bank bank = data.bank(num(b, "bank_id"));
        if (bank == null) throw fail(422, "Bank sa a pa egziste");
        if (u.bankId != bank.id) throw fail(401, "Itilizatè sa a pa nan bank sa a");
        String uid = str(b, "uid");
        for (Ticket t : data.tickets)
            if (!uid.isEmpty() && uid.equals(t.uid) && t.bank_id == bank.id) return ticketCreated(t); // a retry
        if (!"ACTIVE".equalsIgnoreCase(bank.bankstatus)) throw fail(402, "Bank la bloke, ou pa ka vann");
        Draw draw = data.draw(num(b, "tirage_id"));
        if (draw == null) throw fail(422, "Tiraj sa a pa egziste");
        if (!"OPEN".equalsIgnoreCase(draw.status)) throw fail(402, "Tiraj " + draw.abreviation + " fèmen");

        JsonElement boules = b.get("boules");
        if (boules == null || !boules.isJsonArray() || boules.getAsJsonArray().isEmpty()) throw fail(422, "Pa gen boul sou tikè a");
        int[] max = {0, 99, 9999, 999, 9999, 99999};
        List<Bet> bets = new ArrayList<>();
        int sum = 0;
        for (JsonElement e : boules.getAsJsonArray()) {
            if (!e.isJsonObject()) throw fail(422, "Boul la pa bon: " + e);
            JsonObject o = e.getAsJsonObject();
            int type = num(o, "type"), n = num(o, "number"), amount = num(o, "amount");
            if (type < 1 || type > 5) throw fail(422, "Jwèt sa a pa egziste: " + type);
            int opt = type <= 3 ? 0 : num(o, "option");
            if (n < 0 || n > max[type]) throw fail(422, "Nimewo " + n + " pa bon pou jwèt " + type);
            if (type >= 4 && (opt < 1 || opt > 3)) throw fail(422, "Opsyon " + opt + " pa bon pou jwèt " + type);
            if (amount < 1) throw fail(422, "Miz la dwe omwen 1");
            bets.add(new Bet(type, n, opt, amount, 0));
            sum += amount;
        }
        if (num(b, "price") != sum) throw fail(422, "Pri a (" + str(b, "price") + ") pa egal total miz yo (" + sum + ")");

        // Limits: the stake already sold on the number in this draw plus this ticket's stake on it.
        Map<String, Integer> stake = new LinkedHashMap<>();
        for (Bet x : bets) stake.merge(x.game_id + ":" + x.number, x.bet, Integer::sum);
        for (Bet x : bets) {
            Integer mine = stake.remove(x.game_id + ":" + x.number);
            int limit = data.limitFor(x.game_id, x.number);
            if (mine == null || limit == Integer.MAX_VALUE) continue;
            int left = limit - data.soldOn(draw.id, x.game_id, x.number);
            if (mine > left) {
                Fail f = fail(401, "Nimewo " + x.number + " depase limit li (rete " + left + ")");
                f.body.add("data", obj("max", left, "number", String.valueOf(x.number)));
                throw f;
            }
        }

        Ticket t = new Ticket();
        t.uid = uid.isEmpty() ? null : uid;
        t.bank_id = bank.id;
        t.user_id = u.id;
        t.tirage_id = draw.id;
        t.price = sum;
        t.date = LocalDateTime.now().withNano(0);
        t.boules.addAll(bets);
        do t.ticket_number = String.valueOf(100_000_000_000L + (long) (RANDOM.nextDouble() * 899_999_999_999L));
        while (data.ticket(t.ticket_number) != null);
        t.sequence = 1 + (int) data.tickets.stream()
                .filter(x -> x.bank_id == bank.id && x.date.toLocalDate().equals(t.date.toLocalDate())).count();
        // Promotions: price >= minPrice and two different bolet numbers -> a free maryaj of the first two.
        List<Integer> bolet = new ArrayList<>();
        for (Bet x : bets) if (x.game_id == 1 && !bolet.contains(x.number)) bolet.add(x.number);
        for (Promotion p : data.promotions)
            if (sum >= p.minPrice && bolet.size() >= 2) {
                t.boules.add(new Bet(2, bolet.get(0) * 100 + bolet.get(1), 0, p.amount, p.promoId));
                t.promotions.add(p);
            }
        data.tickets.add(t);
        return ticketCreated(t);
    }

    private JsonObject ticketCreated(Ticket t) {
        JsonArray promos = new JsonArray();
        for (Promotion p : t.promotions) promos.add(obj("promotion", p.promotion, "promoId", p.promoId));
        int miz = t.boules.stream().filter(x -> x.promotion_id == 0).mapToInt(x -> x.bet).sum();
        return obj("message", "Tikè kreye", "Ticket", obj("ticket_number", t.ticket_number, "sequence", t.sequence,
                "date", t.date.format(Data.DATE_TIME), "miz", miz, "Boules", Data.toTree(t.boules), "Promotion", promos));
    }

    private JsonObject saveTicket(Map<String, String> q) {
        Ticket t = ticketOr404(q);
        if (canceled(t)) throw fail(409, "Tikè sa a anile");
        t.status = "PENDING";
        return obj("message", "Tikè " + t.ticket_number + " anrejistre");
    }

    private JsonObject viewTicket(Map<String, String> q) {
        Ticket t = ticketOr404(q);
        int win = data.winAmount(t);
        Draw d = data.draw(t.tirage_id);
        return obj("Ticket", obj("bank_id", t.bank_id, "wincheck", win > 0 ? 1 : 0, "paycheck", t.paycheck,
                        "ticket_number", t.ticket_number, "winamout", win, "sequence", t.sequence, "price", t.price,
                        "status", t.status, "date", t.date.format(Data.DATE_TIME), "tirage_id", t.tirage_id,
                        "abreviation", d == null ? "" : d.abreviation),
                "TicketDetail", Data.toTree(t.boules));
    }

    private JsonObject payTicket(Map<String, String> q) {
        Ticket t = ticketOr404(q);
        if (t.bank_id != param(q, "bank_id")) throw fail(403, "Tikè sa a pa pou bank ou a");
        if (!data.wins(t)) throw fail(422, "Tikè sa a pa genyen");
        if (t.paycheck == 1) throw fail(409, "Tikè sa a peye deja");
        t.paycheck = 1;
        return obj("message", "Tikè " + t.ticket_number + " peye: " + data.winAmount(t));
    }

    private JsonObject listTickets(Map<String, String> q, boolean winnersOnly) {
        Bank bank = bankOr404(param(q, "bank_id"));
        JsonArray arr = new JsonArray();
        for (Ticket t : ticketsOf(bank.id, range(q))) {
            int win = data.winAmount(t);
            if (winnersOnly && win == 0) continue;
            arr.add(obj("ticket_number", Long.parseLong(t.ticket_number), "sequence", t.sequence, "price", t.price,
                    "winamout", win, "wincheck", win > 0 ? 1 : 0, "paycheck", t.paycheck, "status", t.status,
                    "date", t.date.format(Data.DATE_TIME)));
        }
        return obj("Tickets", arr, "DateRapport", Data.screenDate(LocalDate.now()));
    }

    private JsonObject results() {
        List<Result> list = new ArrayList<>(data.results);
        list.sort((a, b) -> b.datetirage.compareTo(a.datetirage)); // stable: seed order within a day
        JsonArray arr = new JsonArray();
        for (Result r : list)
            arr.add(obj("datetirage", r.datetirage, "abreviation", r.abreviation,
                    "lotto3", String.format("%03d", Integer.parseInt(r.lotto3.trim())),
                    "lot2", String.format("%02d", Integer.parseInt(r.lot2.trim())),
                    "lot3", String.format("%02d", Integer.parseInt(r.lot3.trim()))));
        return obj("Resultats", arr);
    }

    private JsonObject respBanks(Map<String, String> q) {
        User u = data.userById(param(q, "user_id"));
        if (u == null) throw fail(404, "Itilizatè sa pa egziste");
        LocalDate[] range = range(q);
        JsonArray arr = new JsonArray();
        for (Bank b : data.banks) {
            if (b.responsable_id != u.id) continue;
            int sales = 0, loss = 0, n = 0, winners = 0;
            for (Ticket t : ticketsOf(b.id, range)) {
                if (canceled(t)) continue;
                int win = data.winAmount(t);
                n++; sales += t.price; loss += win;
                if (win > 0) winners++;
            }
            arr.add(obj("id", b.id, "name", b.name, "device_key", b.device_key, "seller_id", b.seller_id,
                    "responsable_id", b.responsable_id, "limite", b.limite, "regle_id", b.regle_id, "bankstatus", b.bankstatus,
                    "commussion", b.commussion, "vente", sales, "perte", loss, "nbrticket", n, "totalticketwin", winners));
        }
        return obj("Banque", arr);
    }

    private JsonObject lockBank(JsonObject b, String auth, String status) {
        User u = userOfToken(auth);
        String uid = str(b, "user_id");
        if (!uid.isEmpty() && num(uid, "user_id") != u.id) throw fail(403, "Token an pa pou itilizatè sa a");
        Bank bank = bankOr404(num(b, "banque_id"));
        if (bank.responsable_id != u.id) throw fail(403, "Ou pa responsab bank " + bank.name);
        bank.bankstatus = status;
        return obj("message", "Bank " + bank.name + ("ACTIVE".equals(status) ? " debloke" : " bloke"));
    }

    private JsonObject report(Map<String, String> q) {
        Bank bank = bankOr404(param(q, "bank_id"));
        LocalDate[] range = range(q);
        Map<Integer, int[]> rows = new LinkedHashMap<>(); // draw id -> tickets, winners, sales, payouts
        int canceledCount = 0;
        for (Ticket t : ticketsOf(bank.id, range)) {
            int[] r = rows.computeIfAbsent(t.tirage_id, k -> new int[4]);
            if (canceled(t)) { canceledCount++; continue; }
            int win = data.winAmount(t);
            r[0]++; r[2] += t.price; r[3] += win;
            if (win > 0) r[1]++;
        }
        JsonArray arr = new JsonArray();
        int[] g = new int[4];
        rows.forEach((drawId, r) -> {
            Draw d = data.draw(drawId);
            arr.add(obj("tirage", d == null ? "TIRAJ " + drawId : d.abreviation, "nbr_ticket", String.valueOf(r[0]),
                    "nbr_tck_gagnant", String.valueOf(r[1]), "total_v", String.valueOf(r[2]), "total_p", String.valueOf(r[3]),
                    "balans", String.valueOf(r[2] - r[3])));
            for (int i = 0; i < 4; i++) g[i] += r[i];
        });
        String from = q.getOrDefault("datdebut", "").trim(), to = q.getOrDefault("datfin", "").trim();
        return obj("Rapports", arr, "Grandtotal", g[0], "GTotalTicketG", g[1], "GTotalTicketCanceled", canceledCount,
                "GrandTotalV", g[2], "GrandTotalP", g[3],
                "DateDebut", from.isEmpty() ? Data.screenDate(range[0]) : from,
                "DateFin", to.isEmpty() ? Data.screenDate(range[1]) : to,
                "DateRapport", Data.screenDate(LocalDate.now()));
    }
}
