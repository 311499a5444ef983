// Stands in for the backend's database: in-memory tables of rows, seeded from the *.json files in stubs/data
// (each {"table": [rows...]}; a non-list value such as "_comment" is skipped).
package com.ixsarix.stub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Store {
    private static Map<String, List<Map<String, Object>>> tables;

    /** The live rows of a table (created empty if absent); copy before sorting. */
    public static synchronized List<Map<String, Object>> table(String name) {
        return tables().computeIfAbsent(name, k -> new ArrayList<>());
    }

    public static synchronized Map<String, Object> find(String table, Object id) {
        for (Map<String, Object> row : table(table)) {
            if (String.valueOf(row.get("id")).equals(String.valueOf(id))) return row;
        }
        return null;
    }

    public static synchronized List<Map<String, Object>> where(String table, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            if (Objects.equals(String.valueOf(row.get(field)), String.valueOf(value))) out.add(row);
        }
        return out;
    }

    /** Adds a copy of row; gives it the next integer id when it has none. Returns the stored row. */
    public static synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        Map<String, Object> copy = new LinkedHashMap<>();
        copy.put("id", row.get("id"));
        copy.putAll(row);
        List<Map<String, Object>> rows = table(table);
        if (copy.get("id") == null) {
            int max = 0;
            for (Map<String, Object> r : rows) {
                try {
                    max = Math.max(max, Integer.parseInt(String.valueOf(r.get("id"))));
                } catch (NumberFormatException e) {
                    // non-numeric id: ignored for numbering
                }
            }
            copy.put("id", max + 1);
        }
        rows.add(copy);
        return copy;
    }

    /** Drops every change and reloads the seed files. */
    public static synchronized void reset() {
        tables = load();
    }

    private static Map<String, List<Map<String, Object>>> tables() {
        if (tables == null) tables = load();
        return tables;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, List<Map<String, Object>>> load() {
        Map<String, List<Map<String, Object>>> t = new LinkedHashMap<>();
        File dir = new File(System.getProperty("stub.data", "stubs/data"));
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) throw new IllegalStateException("no stub data directory: " + dir.getAbsolutePath());
        Arrays.sort(files);
        for (File f : files) {
            Map<String, Object> doc;
            try {
                doc = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("bad stub data file " + f, e);
            }
            for (Map.Entry<String, Object> e : doc.entrySet()) {
                if (!(e.getValue() instanceof List)) continue; // e.g. the file's "_comment"
                List<Map<String, Object>> rows = t.computeIfAbsent(e.getKey(), k -> new ArrayList<>());
                for (Object o : (List<Object>) e.getValue()) {
                    Map<String, Object> row = (Map<String, Object>) o;
                    Map<String, Object> old = null;
                    if (row.get("id") != null) {
                        for (Map<String, Object> r : rows) {
                            if (String.valueOf(r.get("id")).equals(String.valueOf(row.get("id")))) old = r;
                        }
                    }
                    if (old != null) old.putAll(row);
                    else rows.add(new LinkedHashMap<>(row));
                }
            }
        }
        return t;
    }
}
