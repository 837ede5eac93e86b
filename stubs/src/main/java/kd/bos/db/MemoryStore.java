// Stand-in for the host platform's database: one in-memory store of tables keyed by entity number,
// rows keyed by id. Every data call of the stand-in host goes through it. Rows are copied in and out,
// filters are evaluated on property paths, and flat queries join entry rows as SQL would.
package kd.bos.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000_000L);
    private static final String SCHEMA = "/entity-schema.txt";
    private static List<String[]> schema;

    private MemoryStore() {
    }

    /**
     * The one type of an entity number, made on first use with the properties that the entity
     * schema declares for it.
     */
    public static MainEntityType type(String entity) {
        return TYPES.computeIfAbsent(entity, MemoryStore::declaredType);
    }

    private static MainEntityType declaredType(String entity) {
        MainEntityType type = new MainEntityType(entity);
        for (String[] line : schema()) {
            String[] path = line[0].split("\\.");
            if (path[0].equals(entity)) {
                DynamicObjectType owner = type;
                for (int i = 1; i < path.length - 1; i++) {
                    owner = owner.getEntryType(path[i]);
                }
                owner.declareProperty(path[path.length - 1], line[1], line.length > 2 ? line[2] : null);
            }
        }
        return type;
    }

    /**
     * The lines of the entity schema that ships with the main code: "entity.path = kind [entity]",
     * where a path through entries names each entry, and '#' starts a comment.
     */
    private static synchronized List<String[]> schema() {
        if (schema == null) {
            schema = new ArrayList<>();
            InputStream in = MemoryStore.class.getResourceAsStream(SCHEMA);
            if (in != null) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        String text = line.replaceAll("#.*", "").trim();
                        if (!text.isEmpty()) {
                            String[] parts = text.split("=", 2);
                            schema.add((parts[0].trim() + " " + parts[1].trim()).split("\\s+"));
                        }
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return schema;
    }

    public static long nextId() {
        return IDS.incrementAndGet();
    }

    /**
     * Gives each new row and new entry row (id 0 or absent) an id, and stores a copy of each row in
     * the table of its entity. A row that holds only some properties, as a query loads it, keeps
     * the stored values of the others, so an update writes just the properties the row holds.
     */
    public static synchronized DynamicObject[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            assignIds(row);
            DynamicObject copy = copy(row);
            String entity = row.getDataEntityType().getName();
            DynamicObject stored = table(entity).put(key(row.getPkValue()), copy);
            journal(entity, key(row.getPkValue()), stored);
            if (stored != null) {
                stored.getValues().forEach((name, value) -> {
                    if (!copy.getValues().containsKey(name)) {
                        copy.getValues().put(name, value);
                    }
                });
            }
        }
        return rows;
    }

    public static synchronized List<DynamicObject> load(String entity, QFilter[] filters, String orderBy, int top) {
        List<Context> matched = new ArrayList<>();
        for (DynamicObject row : rows(entity)) {
            Context context = new Context(row, Collections.emptyMap());
            if (context.matches(filters)) {
                matched.add(context);
            }
        }
        List<DynamicObject> result = new ArrayList<>();
        for (Context context : order(matched, orderBy, top)) {
            result.add(copy(context.row));
        }
        return result;
    }

    /**
     * Flat rows that hold each selected path under its own name (or under the alias written after
     * it, "path alias"); a reference gives its id. A path through an entry gives one row per entry
     * row.
     */
    public static synchronized DynamicObjectCollection query(String entity, String fields, QFilter[] filters,
                                                             String orderBy, int top) {
        List<String[]> columns = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (String name : split(fields)) {
            String[] pathAlias = name.split("\\s+");
            columns.add(pathAlias);
            paths.add(pathAlias[0]);
        }
        List<Context> matched = new ArrayList<>();
        for (DynamicObject row : rows(entity)) {
            for (Context context : joinEntries(row, paths)) {
                if (context.matches(filters)) {
                    matched.add(context);
                }
            }
        }
        DynamicObjectType rowType = new DynamicObjectType(entity);
        DynamicObjectCollection result = new DynamicObjectCollection(rowType);
        for (Context context : order(matched, orderBy, top)) {
            DynamicObject flat = new DynamicObject(rowType);
            for (String[] pathAlias : columns) {
                Object value = context.resolve(pathAlias[0]).get(0);
                if (value instanceof DynamicObject) {
                    value = ((DynamicObject) value).getPkValue();
                } else if (value instanceof LocaleString) {
                    value = value.toString();
                }
                flat.set(pathAlias[pathAlias.length - 1], copyValue(value));
            }
            result.add(flat);
        }
        return result;
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        int count = 0;
        Iterator<DynamicObject> rows = table(entity).values().iterator();
        while (rows.hasNext()) {
            DynamicObject row = rows.next();
            if (new Context(row, Collections.emptyMap()).matches(filters)) {
                rows.remove();
                journal(entity, key(row.getPkValue()), row);
                count++;
            }
        }
        return count;
    }

    /**
     * The value that the stored row {@code id} of {@code entity} holds under {@code key}, or null.
     */
    public static synchronized Object storedValue(String entity, Object id, String key) {
        Map<Object, DynamicObject> table = TABLES.get(entity);
        DynamicObject row = table == null ? null : table.get(key(id));
        return row == null ? null : copyValue(row.getValues().get(key));
    }

    /**
     * Lets the open transaction of this thread put back what the row {@code id} of {@code entity}
     * held before a write: the stored row, or none.
     */
    private static void journal(String entity, Object id, DynamicObject before) {
        TXHandle.journal(() -> {
            synchronized (MemoryStore.class) {
                if (before == null) {
                    table(entity).remove(id);
                } else {
                    table(entity).put(id, before);
                }
            }
        });
    }

    /**
     * Empties every table; the entity types stay.
     */
    public static synchronized void clear() {
        TABLES.clear();
    }

    /**
     * The rows of the entity. An entity that the schema declares the entry of another
     * ("entity.masterid = entryof parent.entry") has the entry rows of the parent's stored rows,
     * each holding its parent's id under that property.
     */
    private static Collection<DynamicObject> rows(String entity) {
        for (String[] line : schema()) {
            String[] path = line[0].split("\\.");
            if (path[0].equals(entity) && "entryof".equals(line[1])) {
                String[] source = line[2].split("\\.");
                List<DynamicObject> rows = new ArrayList<>();
                for (DynamicObject parent : table(source[0]).values()) {
                    Object entries = parent.getValues().get(source[1]);
                    for (DynamicObject entry : entries instanceof DynamicObjectCollection
                            ? (DynamicObjectCollection) entries : new DynamicObjectCollection()) {
                        DynamicObject row = new DynamicObject(type(entity));
                        row.getValues().putAll(entry.getValues());
                        row.getValues().put(path[1], parent.getPkValue());
                        rows.add(row);
                    }
                }
                return rows;
            }
        }
        return table(entity).values();
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    private static Object key(Object id) {
        return id instanceof Number ? (Object) ((Number) id).longValue() : id;
    }

    private static void assignIds(DynamicObject row) {
        Object id = row.getValues().get("id");
        if (id == null || (id instanceof Number && ((Number) id).longValue() == 0L)) {
            row.set("id", nextId());
        }
        for (Object value : row.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject entryRow : (DynamicObjectCollection) value) {
                    assignIds(entryRow);
                }
            }
        }
    }

    private static DynamicObject copy(DynamicObject source) {
        DynamicObject target = new DynamicObject(source.getDataEntityType());
        target.getDataEntityState().setFromDatabase(true);
        for (Map.Entry<String, Object> entry : source.getValues().entrySet()) {
            target.getValues().put(entry.getKey(), copyValue(entry.getValue()));
        }
        return target;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection source = (DynamicObjectCollection) value;
            DynamicObjectCollection target = new DynamicObjectCollection(source.getDynamicObjectType());
            for (DynamicObject row : source) {
                target.add(copy(row));
            }
            return target;
        }
        if (value instanceof DynamicObject) {
            return copy((DynamicObject) value);
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof LocaleString) {
            return new LocaleString(value.toString());
        }
        return value;
    }

    private static List<String> split(String fields) {
        List<String> names = new ArrayList<>();
        for (String name : fields.split(",")) {
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        return names;
    }

    /**
     * One context per combination of the entry rows that the selected paths pass through; an empty
     * entry still gives one context, whose entry values are null.
     */
    private static List<Context> joinEntries(DynamicObject row, List<String> names) {
        List<String> entries = new ArrayList<>();
        for (String name : names) {
            Object current = row;
            StringBuilder prefix = new StringBuilder();
            for (String segment : name.split("\\.")) {
                if (!(current instanceof DynamicObject)) {
                    break;
                }
                prefix.append(prefix.length() == 0 ? "" : ".").append(segment);
                current = ((DynamicObject) current).get(segment);
                if (current instanceof DynamicObjectCollection) {
                    if (!entries.contains(prefix.toString())) {
                        entries.add(prefix.toString());
                    }
                    DynamicObjectCollection rows = (DynamicObjectCollection) current;
                    current = rows.isEmpty() ? null : rows.get(0);
                }
            }
        }
        entries.sort(Comparator.comparingInt(String::length));
        List<Context> result = new ArrayList<>();
        bind(row, entries, 0, new HashMap<>(), result);
        return result;
    }

    private static void bind(DynamicObject row, List<String> entries, int index, Map<String, DynamicObject> bound,
                             List<Context> result) {
        if (index == entries.size()) {
            result.add(new Context(row, new HashMap<>(bound)));
            return;
        }
        String entry = entries.get(index);
        List<DynamicObject> rows = new ArrayList<>();
        for (Object value : new Context(row, bound).resolve(entry)) {
            if (value instanceof DynamicObjectCollection) {
                rows.addAll((DynamicObjectCollection) value);
            } else if (value instanceof DynamicObject) {
                rows.add((DynamicObject) value);
            }
        }
        if (rows.isEmpty()) {
            rows.add(null);
        }
        for (DynamicObject entryRow : rows) {
            bound.put(entry, entryRow);
            bind(row, entries, index + 1, bound, result);
        }
        bound.remove(entry);
    }

    private static List<Context> order(List<Context> contexts, String orderBy, int top) {
        // Without an order, rows come in the order their table holds them, and a top then keeps
        // the first of those. SQL promises no order in that case, so code that relies on this
        // order may get a different one from a real database.
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<Context> comparator = null;
            for (String part : split(orderBy)) {
                String[] words = part.split("\\s+");
                boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
                Comparator<Context> next = (a, b) -> compareForOrder(a.resolve(words[0]).get(0),
                        b.resolve(words[0]).get(0));
                next = desc ? next.reversed() : next;
                comparator = comparator == null ? next : comparator.thenComparing(next);
            }
            contexts.sort(comparator);
        }
        return top > 0 && contexts.size() > top ? contexts.subList(0, top) : contexts;
    }

    private static int compareForOrder(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        Integer result = compare(a, b);
        return result == null ? normalize(a).toString().compareTo(normalize(b).toString()) : result;
    }

    /**
     * Compares two values: numbers by value whatever their boxed type, dates by time, a reference
     * by its id, a boolean with "1"/"0"/"true"/"false"; null where they cannot be compared.
     */
    private static Integer compare(Object a, Object b) {
        Object x = normalize(a);
        Object y = normalize(b);
        if (x instanceof Boolean || y instanceof Boolean) {
            Boolean bx = toBoolean(x);
            Boolean by = toBoolean(y);
            return bx == null || by == null ? null : Boolean.compare(bx, by);
        }
        if (x instanceof BigDecimal || y instanceof BigDecimal) {
            BigDecimal nx = toNumber(x);
            BigDecimal ny = toNumber(y);
            return nx == null || ny == null ? null : nx.compareTo(ny);
        }
        if (x instanceof Date && y instanceof Date) {
            return Long.compare(((Date) x).getTime(), ((Date) y).getTime());
        }
        if (x instanceof String && y instanceof String) {
            return ((String) x).compareTo((String) y);
        }
        return x.equals(y) ? 0 : null;
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof LocaleString || value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        return value;
    }

    private static BigDecimal toNumber(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        try {
            return value instanceof String ? new BigDecimal(((String) value).trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).signum() != 0;
        }
        if ("1".equals(value) || "true".equals(value)) {
            return true;
        }
        return "0".equals(value) || "false".equals(value) ? false : null;
    }

    private static boolean test(Object actual, String cp, Object expected) {
        switch (cp) {
            case "is null":
                return actual == null;
            case "is not null":
                return actual != null;
            case "=":
                return actual == null ? expected == null : expected != null && Integer.valueOf(0).equals(compare(actual, expected));
            // Here a null value passes "!=" and "<>", and by the same negation "not in" and "not
            // like". Also, "=" or "in" with a null expected value matches a null value. In SQL a
            // comparison with null is never true, so a database would select none of these rows.
            case "!=":
            case "<>":
                return !test(actual, "=", expected);
            case ">":
            case ">=":
            case "<":
            case "<=":
                Integer result = actual == null || expected == null ? null : compare(actual, expected);
                if (result == null) {
                    return false;
                }
                return cp.equals(">") ? result > 0 : cp.equals(">=") ? result >= 0 : cp.equals("<") ? result < 0 : result <= 0;
            case "in":
                for (Object item : items(expected)) {
                    if (test(actual, "=", item)) {
                        return true;
                    }
                }
                return false;
            case "not in":
                return !test(actual, "in", expected);
            case "like":
                return actual != null && like(expected).matcher(normalize(actual).toString()).matches();
            case "not like":
                return !test(actual, "like", expected);
            default:
                throw new IllegalArgumentException("unsupported filter operator: " + cp);
        }
    }

    private static Collection<?> items(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
            return items;
        }
        return Collections.singletonList(value);
    }

    private static Pattern like(Object pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : String.valueOf(pattern).toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    /**
     * A stored row with, for a joined query, the entry row bound to each entry path.
     */
    private static final class Context {

        private final DynamicObject row;
        private final Map<String, DynamicObject> bound;

        Context(DynamicObject row, Map<String, DynamicObject> bound) {
            this.row = row;
            this.bound = bound;
        }

        /**
         * The values at the path: an unbound entry on the way gives one value per entry row.
         */
        List<Object> resolve(String path) {
            if (row.getValues().containsKey(path)) {
                return Collections.singletonList(row.get(path));
            }
            List<Object> current = Collections.singletonList(row);
            StringBuilder prefix = new StringBuilder();
            for (String segment : path.split("\\.")) {
                prefix.append(prefix.length() == 0 ? "" : ".").append(segment);
                List<Object> next = new ArrayList<>();
                for (Object value : current) {
                    Object child = null;
                    if (value instanceof DynamicObject) {
                        child = ((DynamicObject) value).getReference(segment);
                    } else if (value instanceof Number && "id".equals(segment)) {
                        child = value;
                    }
                    if (child instanceof DynamicObjectCollection) {
                        if (bound.containsKey(prefix.toString())) {
                            next.add(bound.get(prefix.toString()));
                        } else if (((DynamicObjectCollection) child).isEmpty()) {
                            next.add(null);
                        } else {
                            next.addAll((DynamicObjectCollection) child);
                        }
                    } else {
                        next.add(child);
                    }
                }
                current = next;
            }
            return current;
        }

        boolean matches(QFilter[] filters) {
            if (filters != null) {
                for (QFilter filter : filters) {
                    if (filter != null && !matches(filter)) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * The filter with its nests, "and" binding tighter than "or".
         */
        private boolean matches(QFilter filter) {
            boolean any = false;
            boolean all = matchesOwn(filter);
            for (QFilter.QFilterNest nest : filter.getNests(false)) {
                if ("or".equals(nest.getOp())) {
                    any = any || all;
                    all = matches(nest.getFilter());
                } else {
                    all = all && matches(nest.getFilter());
                }
            }
            return any || all;
        }

        private boolean matchesOwn(QFilter filter) {
            String cp = filter.getCP();
            for (Object value : resolve(filter.getProperty())) {
                if (test(value, cp, filter.getValue())) {
                    return true;
                }
            }
            return false;
        }
    }
}
