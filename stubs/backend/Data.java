// Stand-in for the lottery backend (not the real server): the in-memory state (users, banks, draws,
// results, limits, promotions, tickets, tokens), seed loading, the screens' date format and the winning rules.
package backend;

import com.google.gson.*;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class Data {
    public static class User {
        public int id, roleId, first_login, resetpassword, bankId; // bankId 0 = no bank (e.g. role 5)
        public String username, password, firstname, lastname;
        public boolean active = true;
    }

    public static class Bank {
        public int id, seller_id, responsable_id, commussion;
        public String name, device_key, limite = "0", regle_id = "1", bankstatus = "ACTIVE";
    }

    /** One draw of a lottery on one date; sold only while status is "OPEN". */
    public static class Draw {
        public int id, lottery_id;
        public String draw_id, datetirage, label, abreviation, status = "OPEN";
    }

    /** lotto3 = 3 digits, lot2/lot3 = 2 digits; lot1 = last two digits of lotto3. */
    public static class Result {
        public int lottery_id;
        public String datetirage, abreviation, lotto3, lot2, lot3;
    }

    /** Max total stake per number and draw for a game type; number null = every number of the game. */
    public static class Limit {
        public int game, max;
        public Integer number;
    }

    public static class Promotion {
        public int promoId, minPrice, amount;
        public String promotion;
    }

    public static class Bet {
        public int game_id, number, gameoption, bet, promotion_id;
        public Bet() {}
        public Bet(int game, int number, int option, int amount, int promo) {
            game_id = game; this.number = number; gameoption = option; bet = amount; promotion_id = promo;
        }
    }

    /** status: CREATED (made, not yet saved), PENDING (saved = sold), CANCELED. */
    public static class Ticket {
        public String ticket_number, uid, status = "CREATED";
        public int bank_id, user_id, tirage_id, sequence, price, paycheck;
        public LocalDateTime date;
        public List<Bet> boules = new ArrayList<>();
        public List<Promotion> promotions = new ArrayList<>();
    }

    public static final String[] MONTHS = {"Jan", "Fev", "Mas", "Avr", "Me", "Jen", "Jwi", "Daw", "Sept", "Okt", "Nov", "Des"};
    public static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public int apkVersion;
    public final Map<String, String> central = new LinkedHashMap<>();
    /** Multipliers: bolet1, bolet2, bolet3, maryaj, loto3, loto4, loto5. */
    public final Map<String, Integer> payouts = new LinkedHashMap<>();
    public final List<User> users = new ArrayList<>();
    public final List<Bank> banks = new ArrayList<>();
    public final List<Draw> draws = new ArrayList<>();
    public final List<Result> results = new ArrayList<>();
    public final List<Limit> limits = new ArrayList<>();
    public final List<Promotion> promotions = new ArrayList<>();
    public final List<Ticket> tickets = new ArrayList<>();
    /** Issued token -> user id. */
    public final Map<String, Integer> tokens = new HashMap<>();

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(LocalDateTime.class, (JsonDeserializer<LocalDateTime>) (j, t, c) -> dateTime(j.getAsString()))
            .create();

    /** Clears everything and fills it again from the seed file. */
    public synchronized void load(String path) {
        JsonObject o;
        try {
            o = JsonParser.parseString(Files.readString(Path.of(path), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("backend seed not readable: " + Path.of(path).toAbsolutePath(), e);
        }
        apkVersion = o.get("apkVersion").getAsInt();
        central.clear();
        central.putAll(GSON.fromJson(o.get("central"), new TypeToken<Map<String, String>>() {}.getType()));
        payouts.clear();
        payouts.putAll(GSON.fromJson(o.get("payouts"), new TypeToken<Map<String, Integer>>() {}.getType()));
        fill(users, o, "users", User.class);
        fill(banks, o, "banks", Bank.class);
        fill(draws, o, "draws", Draw.class);
        fill(results, o, "results", Result.class);
        fill(limits, o, "limits", Limit.class);
        fill(promotions, o, "promotions", Promotion.class);
        fill(tickets, o, "tickets", Ticket.class);
        tokens.clear();
        for (Draw d : draws) d.datetirage = day(d.datetirage).toString();
        for (Result r : results) {
            r.datetirage = day(r.datetirage).toString();
            if (r.abreviation == null) r.abreviation = lotteryName(r.lottery_id);
        }
        for (Ticket t : tickets) {
            if (t.price == 0) t.price = t.boules.stream().filter(b -> b.promotion_id == 0).mapToInt(b -> b.bet).sum();
            if (t.sequence == 0) t.sequence = (int) tickets.stream()
                    .filter(x -> x != t && x.bank_id == t.bank_id && x.date.toLocalDate().equals(t.date.toLocalDate())
                            && x.date.isBefore(t.date)).count() + 1;
        }
    }

    private static <T> void fill(List<T> list, JsonObject o, String key, Class<T> type) {
        list.clear();
        if (o.has(key)) list.addAll(GSON.fromJson(o.get(key), TypeToken.getParameterized(List.class, type).getType()));
    }

    // ---- dates ----

    /** "today", "today-1", "today+2" or "yyyy-MM-dd". */
    public static LocalDate day(String s) {
        s = s.trim();
        if (s.startsWith("today")) return LocalDate.now().plusDays(s.length() > 5 ? Integer.parseInt(s.substring(5).replace("+", "")) : 0);
        return LocalDate.parse(s);
    }

    /** "<day spec> HH:mm[:ss]", e.g. "today 09:15:00" or "2024-03-05 10:00:00". */
    public static LocalDateTime dateTime(String s) {
        String[] p = s.trim().split("\\s+");
        return LocalDateTime.of(day(p[0]), p.length > 1 ? LocalTime.parse(p[1]) : LocalTime.NOON);
    }

    /** The screens' format: "5 Mas 2024". */
    public static String screenDate(LocalDate d) {
        return d.getDayOfMonth() + " " + MONTHS[d.getMonthValue() - 1] + " " + d.getYear();
    }

    /** Parses "5 Mas 2024" (month case-insensitive; "Sep" too) or "yyyy-MM-dd"; null when not a date. */
    public static LocalDate parseScreenDate(String s) {
        try {
            String[] p = s.trim().split("\\s+");
            if (p.length == 1) return LocalDate.parse(p[0]);
            if (p.length != 3) return null;
            for (int m = 0; m < 12; m++)
                if (MONTHS[m].equalsIgnoreCase(p[1]) || (m == 8 && p[1].equalsIgnoreCase("Sep")))
                    return LocalDate.of(Integer.parseInt(p[2]), m + 1, Integer.parseInt(p[0]));
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    // ---- lookups ----

    public synchronized User user(String username) {
        return users.stream().filter(u -> u.username.equalsIgnoreCase(username)).findFirst().orElse(null);
    }
    public synchronized User userById(int id) { return users.stream().filter(u -> u.id == id).findFirst().orElse(null); }
    public synchronized Bank bank(int id) { return banks.stream().filter(b -> b.id == id).findFirst().orElse(null); }
    public synchronized Draw draw(int id) { return draws.stream().filter(d -> d.id == id).findFirst().orElse(null); }
    public synchronized Ticket ticket(String number) {
        return tickets.stream().filter(t -> t.ticket_number.equals(number)).findFirst().orElse(null);
    }

    private String lotteryName(int lotteryId) {
        return draws.stream().filter(d -> d.lottery_id == lotteryId).map(d -> d.abreviation).findFirst().orElse("TIRAJ " + lotteryId);
    }

    /** Adds (or replaces) the result of a lottery for a date ("yyyy-MM-dd" or "today"). */
    public synchronized Result addResult(int lotteryId, String date, String lotto3, String lot2, String lot3) {
        Result r = new Result();
        r.lottery_id = lotteryId;
        r.datetirage = day(date).toString();
        r.abreviation = lotteryName(lotteryId);
        r.lotto3 = lotto3; r.lot2 = lot2; r.lot3 = lot3;
        results.removeIf(x -> x.lottery_id == lotteryId && x.datetirage.equals(r.datetirage));
        results.add(r);
        return r;
    }

    // ---- winning rules ----

    public synchronized Result resultFor(Draw d) {
        if (d == null) return null;
        return results.stream().filter(r -> r.lottery_id == d.lottery_id && r.datetirage.equals(d.datetirage)).findFirst().orElse(null);
    }

    /** Sum won by the ticket's bets (promotion bets included); 0 when canceled or no result yet. */
    public synchronized int winAmount(Ticket t) {
        if ("CANCELED".equals(t.status)) return 0;
        Result r = resultFor(draw(t.tirage_id));
        if (r == null) return 0;
        int sum = 0;
        for (Bet b : t.boules) sum += betWin(b, r);
        return sum;
    }

    public boolean wins(Ticket t) { return winAmount(t) > 0; }

    /**
     * bolet: number == lot1 (x bolet1), lot2 (x bolet2), lot3 (x bolet3), each match pays.
     * maryaj: the two halves (n/100, n%100) equal two different lots, in either order (x maryaj).
     * loto3: number == lotto3 (x loto3).
     * loto4: option 1 = lot1 lot2, 2 = lot1 lot3, 3 = lot2 lot3, as 4 digits (x loto4).
     * loto5: option 1 = lotto3 lot2, 2 = lotto3 lot3, 3 = lotto3 lot1, as 5 digits (x loto5).
     */
    public int betWin(Bet b, Result r) {
        int l3 = Integer.parseInt(r.lotto3.trim()), lot1 = l3 % 100;
        int lot2 = Integer.parseInt(r.lot2.trim()), lot3 = Integer.parseInt(r.lot3.trim());
        int[] lots = {lot1, lot2, lot3};
        int n = b.number, o = b.gameoption;
        switch (b.game_id) {
            case 1:
                return b.bet * ((n == lot1 ? pay("bolet1") : 0) + (n == lot2 ? pay("bolet2") : 0) + (n == lot3 ? pay("bolet3") : 0));
            case 2:
                for (int i = 0; i < 3; i++)
                    for (int j = 0; j < 3; j++)
                        if (i != j && lots[i] == n / 100 && lots[j] == n % 100) return b.bet * pay("maryaj");
                return 0;
            case 3:
                return n == l3 ? b.bet * pay("loto3") : 0;
            case 4: {
                int want = o == 1 ? lot1 * 100 + lot2 : o == 2 ? lot1 * 100 + lot3 : o == 3 ? lot2 * 100 + lot3 : -1;
                return n == want ? b.bet * pay("loto4") : 0;
            }
            case 5: {
                int want = o == 1 ? l3 * 100 + lot2 : o == 2 ? l3 * 100 + lot3 : o == 3 ? l3 * 100 + lot1 : -1;
                return n == want ? b.bet * pay("loto5") : 0;
            }
            default:
                return 0;
        }
    }

    private int pay(String key) { return payouts.getOrDefault(key, 0); }

    /** Max total stake on a number of a game in one draw (a per-number limit wins over the per-game one). */
    public synchronized int limitFor(int game, int number) {
        Integer all = null;
        for (Limit l : limits) {
            if (l.game != game) continue;
            if (l.number != null && l.number == number) return l.max;
            if (l.number == null) all = l.max;
        }
        return all == null ? Integer.MAX_VALUE : all;
    }

    /** Stake already sold (not canceled, promotion bets excluded) on a number of a game in a draw. */
    public synchronized int soldOn(int drawId, int game, int number) {
        int sum = 0;
        for (Ticket t : tickets)
            if (t.tirage_id == drawId && !"CANCELED".equals(t.status))
                for (Bet b : t.boules)
                    if (b.promotion_id == 0 && b.game_id == game && b.number == number) sum += b.bet;
        return sum;
    }

    static JsonElement toTree(Object o) { return GSON.toJsonTree(o); }
}
