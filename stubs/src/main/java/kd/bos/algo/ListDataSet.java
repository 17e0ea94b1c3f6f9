// Part of the platform stand-in: a DataSet over rows held in memory (column name -> value, case-insensitive).
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Rows are held as maps and read once through one cursor, which next, the iterator and groupBy all
 * share. groupBy drains the rows still unread into groups in first-seen order of their key values.
 * sum adds each group's non-null values as BigDecimal and leaves null when a group has none.
 * finish returns the groups as a new ListDataSet.
 */
public class ListDataSet implements DataSet {

    private final List<Map<String, Object>> rows;
    private int position;

    public ListDataSet(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    /** A row map whose column names ignore case. */
    public static Map<String, Object> newRow() {
        return new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }

    @Override
    public boolean hasNext() {
        return position < rows.size();
    }

    @Override
    public Row next() {
        return new MapRow(rows.get(position++));
    }

    @Override
    public boolean isEmpty() {
        return rows.isEmpty();
    }

    @Override
    public Iterator<Row> iterator() {
        return new Iterator<Row>() {
            @Override
            public boolean hasNext() {
                return ListDataSet.this.hasNext();
            }

            @Override
            public Row next() {
                return ListDataSet.this.next();
            }
        };
    }

    @Override
    public void close() {
        // In this stub, close only moves the cursor past the last row, so the rows stay in memory
        // and any read after it finds nothing.
        position = rows.size();
    }

    @Override
    public GroupbyDataSet groupBy(String[] groupFields) {
        return new Grouping(groupFields);
    }

    private final class Grouping implements GroupbyDataSet {

        private final Map<List<Object>, Map<String, Object>> groups = new LinkedHashMap<>();
        private final Map<List<Object>, List<Map<String, Object>>> members = new LinkedHashMap<>();

        Grouping(String[] groupFields) {
            while (hasNext()) {
                Map<String, Object> row = rows.get(position++);
                List<Object> key = new ArrayList<>();
                for (String field : groupFields) {
                    key.add(row.get(field));
                }
                members.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
            }
            members.forEach((key, list) -> {
                Map<String, Object> group = newRow();
                for (int i = 0; i < groupFields.length; i++) {
                    group.put(groupFields[i], key.get(i));
                }
                groups.put(key, group);
            });
        }

        @Override
        public GroupbyDataSet sum(String field) {
            members.forEach((key, list) -> {
                BigDecimal result = null;
                for (Map<String, Object> row : list) {
                    Object raw = row.get(field);
                    if (raw != null) {
                        BigDecimal value = new BigDecimal(String.valueOf(raw));
                        result = result == null ? value : result.add(value);
                    }
                }
                groups.get(key).put(field, result);
            });
            return this;
        }

        @Override
        public DataSet finish() {
            return new ListDataSet(new ArrayList<>(groups.values()));
        }
    }

    private static final class MapRow implements Row {

        private final Map<String, Object> values;

        MapRow(Map<String, Object> values) {
            this.values = values;
        }

        @Override
        public Object get(String field) {
            return values.get(field);
        }

        @Override
        public Long getLong(String field) {
            Object value = values.get(field);
            return value == null ? null : DynamicProperty.toLong(value);
        }

        @Override
        public String getString(String field) {
            Object value = values.get(field);
            return value == null ? null : String.valueOf(value);
        }

        @Override
        public Boolean getBoolean(String field) {
            Object value = values.get(field);
            return value == null ? null : DynamicProperty.toBoolean(value);
        }

        @Override
        public BigDecimal getBigDecimal(String field) {
            Object value = values.get(field);
            return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(String.valueOf(value));
        }
    }
}
