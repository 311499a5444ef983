// Stands in for the race-analysis servlets: races and their runners, the signed analysis table, horse runs and
// profiles, popular-but-lost and per-region statistics, prediction weight sets, analysis orders and the signed
// coin debit (refused when the key is not SHA-256 over id+name+match_id+match_name+coin or the balance is short).
package com.ixsarix.stub;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

public class RaceHandlers {
    public static void register() {
        BackendStub.register("SelectMatchServlet", RaceHandlers::matches);
        BackendStub.register("SelectMatchHistoryServlet", RaceHandlers::runners);
        BackendStub.register("SelectMatchAnalysisServlet", RaceHandlers::analysis);
        BackendStub.register("SelectMatchHistoryByHorseServlet", r -> BackendStub.data(runs("horse_name", r.param("horse_name"))));
        BackendStub.register("SelectHorseServlet", RaceHandlers::horse);
        BackendStub.register("SelectPopularLostStatisticsServlet", RaceHandlers::popularLost);
        BackendStub.register("SelectStatisticsServlet", RaceHandlers::statistics);
        BackendStub.register("SelectWeightServlet", RaceHandlers::weights);
        BackendStub.register("InsertWeightServlet", RaceHandlers::insertWeights);
        for (String host : new String[] {"www.ixsarix.com", "www.racing-stats.example"}) BackendStub.register(host + "/SelectOrderServlet", RaceHandlers::orders);
        BackendStub.register("UpdateMemberCoinServlet", RaceHandlers::debit);
    }

    static String sign(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String success(boolean ok) {
        return BackendStub.data(Collections.singletonList(row("success", ok ? 1 : 0)));
    }

    static int num(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : -1;
    }

    static double odds(Map<String, Object> run) {
        try {
            return Double.parseDouble(String.valueOf(run.get("odds")));
        } catch (NumberFormatException e) {
            return 99;
        }
    }

    /** Races, newest date first; only the given date's when one is asked for. */
    static Object matches(Request r) {
        List<Map<String, Object>> rows = r.param("date") == null ? new ArrayList<>(Store.table("matches")) : Store.where("matches", "date", r.param("date"));
        rows.sort(Comparator.comparing((Map<String, Object> m) -> String.valueOf(m.get("date"))).reversed());
        return BackendStub.data(rows);
    }

    /** The race's runners, each with the race's "expired" flag. */
    static Object runners(Request r) {
        Map<String, Object> match = Store.find("matches", r.param("match_id"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : Store.where("runners", "match_id", r.param("match_id"))) {
            out.add(new LinkedHashMap<>(m));
            out.get(out.size() - 1).put("expired", match == null ? 0 : match.get("expired"));
        }
        return BackendStub.data(out);
    }

    /** Past runs matching field=value, newest first. */
    static List<Map<String, Object>> runs(String field, Object value) {
        List<Map<String, Object>> rows = Store.where("horse_runs", field, value);
        rows.sort(Comparator.comparing((Map<String, Object> m) -> String.valueOf(m.get("match_date"))).reversed());
        return rows;
    }

    /** Share of runs that hit among those of, as text; "-1" when there are none. */
    static String rate(Predicate<Map<String, Object>> of, Predicate<Map<String, Object>> hit) {
        int n = 0, h = 0;
        for (Map<String, Object> m : Store.table("horse_runs")) {
            if (of.test(m)) {
                n++;
                if (hit.test(m)) h++;
            }
        }
        return n == 0 ? "-1" : String.valueOf((double) h / n);
    }

    /** The race's runners with rates computed from the horse runs; empty unless key = sign(match_id). */
    static Object analysis(Request r) throws Exception {
        List<Map<String, Object>> out = new ArrayList<>();
        if (!sign(String.valueOf(r.param("match_id"))).equals(r.param("key"))) return BackendStub.data(out);
        Predicate<Map<String, Object>> win = m -> num(m.get("rank")) == 1, place = m -> num(m.get("rank")) >= 1 && num(m.get("rank")) <= 3;
        Predicate<Map<String, Object>> popular = m -> odds(m) <= 5, unpopular = m -> odds(m) > 10;
        for (Map<String, Object> runner : Store.where("runners", "match_id", r.param("match_id"))) {
            if (r.intParam("hot", 0) == 1 && num(runner.get("hot")) != 1) continue;
            Map<String, Object> a = new LinkedHashMap<>(runner);
            Map<String, Predicate<Map<String, Object>>> by = new LinkedHashMap<>();
            by.put("horse", m -> m.get("horse_name").equals(runner.get("horse_name")));
            by.put("racer", m -> m.get("racer").equals(runner.get("racer")));
            by.put("trainer", m -> m.get("trainer").equals(runner.get("trainer")));
            by.put("owner", m -> !Store.where("horses", "name", m.get("horse_name")).isEmpty()
                    && Store.where("horses", "name", m.get("horse_name")).get(0).get("owner").equals(runner.get("owner")));
            a.put("history_count", runs("horse_name", runner.get("horse_name")).size());
            a.put("position_win_percentage", rate(m -> num(m.get("position")) == num(runner.get("position")), win));
            a.put("position_win_position_percentage", rate(m -> num(m.get("position")) == num(runner.get("position")), place));
            a.put("horse_total_lost_percentage", rate(by.get("horse"), place.negate()));
            for (String who : new String[] {"horse", "racer", "trainer"}) {
                a.put(who + "_win_percentage", rate(by.get(who), win));
                a.put(who + "_win_position_percentage", rate(by.get(who), place));
            }
            a.put("racer_trainer_win_percentage", rate(by.get("racer").and(by.get("trainer")), win));
            a.put("racer_trainer_win_position_percentage", rate(by.get("racer").and(by.get("trainer")), place));
            for (String who : by.keySet()) {
                String p = who.equals("horse") ? "ghost_" : "ghost_" + who + "_";
                a.put(p + "win_unpopular_percentage", rate(by.get(who).and(unpopular), win));
                a.put(p + "win_position_unpopular_percentage", rate(by.get(who).and(unpopular), place));
                a.put(p + "lost_popular_percentage", rate(by.get(who).and(popular), win.negate()));
                a.put(p + "lost_position_popular_percentage", rate(by.get(who).and(popular), place.negate()));
            }
            a.put("is_ghost_unpopular_data", Double.parseDouble((String) a.get("ghost_win_unpopular_percentage")) > 0 ? 1 : 0);
            a.put("is_ghost_popular_data", Double.parseDouble((String) a.get("ghost_lost_popular_percentage")) > 0 ? 1 : 0);
            a.put("is_ghost_match", num(a.get("is_ghost_unpopular_data")) | num(a.get("is_ghost_popular_data")));
            out.add(a);
        }
        return BackendStub.data(out);
    }

    static Object horse(Request r) {
        List<Map<String, Object>> rows = Store.where("horses", "name", r.param("name"));
        if (rows.isEmpty()) return success(false);
        Map<String, Object> m = new LinkedHashMap<>(rows.get(0));
        m.put("success", 1);
        return BackendStub.data(Collections.singletonList(m));
    }

    /** The racer's popular runs (odds up to 5) that lost: out of first (W) or out of the first three (Q). */
    static Object popularLost(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : runs("racer", r.param("name"))) {
            if (odds(m) <= 5 && num(m.get("rank")) > ("W".equals(r.param("payout")) ? 1 : 3)) {
                out.add(row("date", m.get("match_date"), "match_name", m.get("match_region") + " " + m.get("match_level"),
                        "name", m.get("racer"), "horse_name", m.get("horse_name"), "odds", m.get("odds"), "rank", String.valueOf(m.get("rank"))));
            }
        }
        return BackendStub.data(out);
    }

    /** Wins per jockey in the region's races up to the date. */
    static Object statistics(Request r) {
        Map<String, Integer> wins = new TreeMap<>();
        for (Map<String, Object> match : Store.where("matches", "region", r.param("region"))) {
            if (r.param("date") != null && String.valueOf(match.get("date")).compareTo(r.param("date")) > 0) continue;
            for (Map<String, Object> runner : Store.where("runners", "match_id", match.get("id"))) {
                if (num(runner.get("rank")) == 1) wins.merge(String.valueOf(runner.get("racer")), 1, Integer::sum);
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        wins.forEach((k, v) -> out.add(row("name", k, "value", v)));
        return BackendStub.data(out);
    }

    /** One weight set by id, else all, newest first. */
    static Object weights(Request r) {
        List<Map<String, Object>> rows = r.param("id") != null ? Store.where("weight_sets", "id", r.param("id")) : new ArrayList<>(Store.table("weight_sets"));
        Collections.reverse(rows);
        return BackendStub.data(rows);
    }

    static Object insertWeights(Request r) {
        Map<String, Object> merchant = Store.find("members", r.param("merchant_id"));
        if (merchant == null) return success(false);
        Map<String, Object> m = row("merchant_name", merchant.get("nickname"), "match_region", r.param("match_region"), "name", r.param("name"));
        for (int i = 0; r.param("data" + i) != null; i++) m.put("data" + i, r.param("data" + i));
        Store.insert("weight_sets", m);
        return success(true);
    }

    static Object orders(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : Store.where("match_orders", "user_id", r.param("user_id"))) {
            if (String.valueOf(o.get("product_id")).equals(r.param("product_id"))) out.add(row("success", 1, "department_type", o.get("department_type")));
        }
        return BackendStub.data(out);
    }

    static Object debit(Request r) throws Exception {
        synchronized (Store.class) {
            Map<String, Object> m = Store.find("members", r.param("id"));
            String matchName = r.param("match_name") == null ? null : URLEncoder.encode(r.param("match_name"), StandardCharsets.UTF_8);
            String key = sign(r.param("id") + r.param("name") + r.param("match_id") + matchName + r.param("coin"));
            int coin = r.intParam("coin", 0);
            boolean ok = m != null && key.equals(r.param("key")) && String.valueOf(m.get("name")).equals(r.param("name"))
                    && coin <= 0 && num(m.get("coin")) + coin >= 0;
            if (ok) {
                m.put("coin", num(m.get("coin")) + coin);
                Store.insert("match_orders", row("user_id", m.get("id"), "product_id", r.param("match_id"),
                        "department_type", r.intParam("department_type", 0), "name", r.param("match_name"), "coin", coin));
            }
            return success(ok);
        }
    }
}
