package kd.scm.srm.common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Test helper: seeds records through the platform stand-in and reads them back; settings set here are cleared by
 * {@link #reset()}.
 */
public final class Seed {

    private static final List<String> SETTINGS = new ArrayList<>();

    private Seed() {
    }

    /** Empties the store and clears the settings set by {@link #setting}. */
    public static void reset() {
        DataStore.reset();
        SETTINGS.forEach(System::clearProperty);
        SETTINGS.clear();
    }

    public static void setting(String key, String value) {
        System.setProperty(key, value);
        SETTINGS.add(key);
    }

    /** A new record of the entity with the given field, value pairs. */
    public static DynamicObject record(String entity, Object... fieldValues) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            record.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return record;
    }

    /** Saves a new record of the entity and returns it (with its id). */
    public static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject record = record(entity, fieldValues);
        SaveServiceHelper.save(new DynamicObject[] {record});
        return record;
    }

    /** Adds a row to an entry of the record (not saved). */
    public static DynamicObject row(DynamicObject record, String entry, Object... fieldValues) {
        DynamicObject row = record.getDynamicObjectCollection(entry).addNew();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }

    public static DynamicObject store(DynamicObject record) {
        SaveServiceHelper.save(new DynamicObject[] {record});
        return record;
    }

    public static DynamicObject load(String entity, Object id) {
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }

    public static DynamicObject[] find(String entity, QFilter filter) {
        return BusinessDataServiceHelper.load(entity, "id", filter == null ? null : filter.toArray());
    }

    public static int count(String entity, QFilter filter) {
        return QueryServiceHelper.query(entity, "id", filter == null ? null : filter.toArray()).size();
    }

    public static Date day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, offset);
        return calendar.getTime();
    }
}
