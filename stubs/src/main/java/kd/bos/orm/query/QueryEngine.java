// Part of the platform stand-in: evaluates QFilters on stored records and builds flat query rows. Paths walk
// references ("supplier.masterid") and entries; a path into an entry matches when any row does, unless the query
// is flattening that entry, in which case the current row is used. Values compare loosely: "42" equals 42L, an empty
// reference equals 0 and null, "1" equals true.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DataStore;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;

public final class QueryEngine {

    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    private QueryEngine() {
    }

    /** Whole records of the entity that pass every filter (null filters are skipped), in stored order. */
    public static List<DynamicObject> load(String entity, QFilter[] filters) {
        List<DynamicObject> records = new ArrayList<>();
        for (DynamicObject record : DataStore.all(entity)) {
            if (matches(record, Collections.emptyMap(), filters)) {
                records.add(record);
            }
        }
        return records;
    }

    /** Flat rows named as the select items: one per entry row when an item reaches into an entry. */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        List<String> items = split(selectFields);
        List<String[]> orders = new ArrayList<>();
        for (String order : split(orderBy)) {
            String[] parts = order.split("\\s+");
            orders.add(new String[] {parts[0], parts.length > 1 ? parts[1].toLowerCase() : "asc"});
        }
        List<String> paths = new ArrayList<>(items);
        orders.forEach(order -> paths.add(order[0]));
        List<String> chain = entryChain(EntityMetadataCache.getDataEntityType(entity), paths);

        List<Object[]> contexts = new ArrayList<>();
        for (DynamicObject record : DataStore.all(entity)) {
            List<Map<String, DynamicObject>> bindings = new ArrayList<>();
            expand(record, chain, 0, new HashMap<>(), bindings);
            for (Map<String, DynamicObject> bound : bindings) {
                if (matches(record, bound, filters)) {
                    contexts.add(new Object[] {record, bound});
                }
            }
        }
        for (int i = orders.size() - 1; i >= 0; i--) {
            String[] order = orders.get(i);
            Comparator<Object[]> comparator = (a, b) -> order(first(a, order[0]), first(b, order[0]));
            contexts.sort("desc".equals(order[1]) ? comparator.reversed() : comparator);
        }
        DynamicObjectType rowType = new DynamicObjectType(entity);
        items.forEach(item -> rowType.addProperty(new DynamicProperty(item, "raw")));
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        for (Object[] context : contexts) {
            if (top > 0 && rows.size() >= top) {
                break;
            }
            DynamicObject row = rows.addNew();
            for (int i = 0; i < items.size(); i++) {
                row.set(i, first(context, items.get(i)));
            }
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static Object first(Object[] context, String path) {
        return resolve((DynamicObject) context[0], path, (Map<String, DynamicObject>) context[1]).get(0);
    }

    private static List<String> split(String text) {
        List<String> parts = new ArrayList<>();
        if (text != null) {
            for (String part : text.split(",")) {
                if (!part.trim().isEmpty()) {
                    parts.add(part.trim());
                }
            }
        }
        return parts;
    }

    private static List<String> entryChain(DynamicObjectType type, List<String> paths) {
        List<String> best = new ArrayList<>();
        for (String path : paths) {
            List<String> chain = new ArrayList<>();
            DynamicObjectType current = type;
            for (String segment : path.split("\\.")) {
                DynamicProperty property = current.getProperty(segment);
                if (!(property instanceof EntryProp)) {
                    break;
                }
                chain.add(segment.toLowerCase());
                current = ((EntryProp) property).getItemType();
            }
            if (chain.size() > best.size()) {
                best = chain;
            }
        }
        return best;
    }

    private static void expand(DynamicObject current, List<String> chain, int level, Map<String, DynamicObject> bound,
            List<Map<String, DynamicObject>> out) {
        if (level == chain.size()) {
            out.add(new HashMap<>(bound));
            return;
        }
        String entry = chain.get(level);
        List<DynamicObject> rows = current == null ? Collections.emptyList() : current.getDynamicObjectCollection(entry);
        if (rows.isEmpty()) {
            bound.put(entry, null);
            expand(null, chain, level + 1, bound, out);
        }
        for (DynamicObject row : rows) {
            bound.put(entry, row);
            expand(row, chain, level + 1, bound, out);
        }
        bound.remove(entry);
    }

    public static boolean matches(DynamicObject record, Map<String, DynamicObject> bound, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !test(filter, record, bound)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean test(QFilter filter, DynamicObject record, Map<String, DynamicObject> bound) {
        boolean result = false;
        for (Object candidate : resolve(record, filter.property, bound)) {
            result |= compare(filter.cp.trim().toLowerCase(), candidate, filter.value);
        }
        for (Object[] nest : filter.nests) {
            boolean next = test((QFilter) nest[1], record, bound);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    /** The values a path reaches from a record: one, or one per entry row it passes through. */
    private static List<Object> resolve(DynamicObject record, String path, Map<String, DynamicObject> bound) {
        DynamicObjectType type = record.getDynamicObjectType();
        DynamicProperty property = type.getProperty(path);
        if (property == null && path.toLowerCase().endsWith("_id")
                && type.getProperty(path.substring(0, path.length() - 3)) instanceof BasedataProp) {
            property = type.getProperty(path.substring(0, path.length() - 3));
        }
        if (property != null) {
            return Collections.singletonList(leaf(record, property));
        }
        int dot = path.indexOf('.');
        DynamicProperty head = dot > 0 ? type.getProperty(path.substring(0, dot)) : null;
        if (head == null) {
            if (NUMBER.matcher(path).matches()) {
                return Collections.singletonList(new BigDecimal(path));
            }
            throw new KDBizException("Entity " + type.getName() + " has no field " + path);
        }
        String rest = path.substring(dot + 1);
        if (head instanceof BasedataProp) {
            if ("id".equalsIgnoreCase(rest)) {
                return Collections.singletonList(leaf(record, head));
            }
            DynamicObject referenced = record.getDynamicObject(head.getName());
            return referenced == null ? Collections.singletonList(null) : resolve(referenced, rest, Collections.emptyMap());
        }
        String key = head.getName().toLowerCase();
        List<DynamicObject> rows = bound.containsKey(key) ? Collections.singletonList(bound.get(key))
                : record.getDynamicObjectCollection(head);
        List<Object> values = new ArrayList<>();
        for (DynamicObject row : rows) {
            values.addAll(row == null ? Collections.singletonList(null) : resolve(row, rest, bound));
        }
        if (values.isEmpty()) {
            values.add(null);
        }
        return values;
    }

    private static Object leaf(DynamicObject record, DynamicProperty property) {
        if (property instanceof BasedataProp) {
            return record.get(property.getName() + "_id");
        }
        Object value = record.get(property);
        return value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value;
    }

    private static boolean compare(String cp, Object actual, Object expected) {
        switch (cp) {
            case "=":
                return same(actual, expected);
            case "!=":
            case "<>":
                return !same(actual, expected);
            case "in":
                return contains(expected, actual);
            case "not in":
                return !contains(expected, actual);
            case "like":
                return actual != null && String.valueOf(norm(actual)).matches(
                        Pattern.quote(String.valueOf(expected)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
            case ">":
                return actual != null && order(actual, expected) > 0;
            case ">=":
                return actual != null && order(actual, expected) >= 0;
            case "<":
                return actual != null && order(actual, expected) < 0;
            case "<=":
                return actual != null && order(actual, expected) <= 0;
            default:
                throw new KDBizException("Unsupported filter operator " + cp);
        }
    }

    private static boolean contains(Object values, Object actual) {
        Collection<?> list;
        if (values instanceof Collection) {
            list = (Collection<?>) values;
        } else if (values != null && values.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < Array.getLength(values); i++) {
                items.add(Array.get(values, i));
            }
            list = items;
        } else {
            list = Arrays.asList(values);
        }
        for (Object value : list) {
            if (actual != null && value != null && same(actual, value)) {
                return true;
            }
        }
        return false;
    }

    private static Object norm(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        return value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value;
    }

    private static BigDecimal number(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(String.valueOf(value));
        }
        return value instanceof String && NUMBER.matcher(((String) value).trim()).matches() ? new BigDecimal(((String) value).trim()) : null;
    }

    private static boolean same(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            Object other = a == null ? b : a;
            BigDecimal n = number(other);
            return other == null || "".equals(other) || (n != null && n.signum() == 0);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return DynamicProperty.toBoolean(a) == DynamicProperty.toBoolean(b);
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb) == 0;
        }
        return a.toString().equals(b.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int order(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /** Keeps map order: used by helpers that return records keyed by id. */
    public static Map<Object, DynamicObject> byId(List<DynamicObject> records) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        records.forEach(record -> map.put(record.getPkValue(), record));
        return map;
    }
}
