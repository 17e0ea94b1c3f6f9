// Stand-in for the platform's AbstractFormDataModel: a form's data model bound to one record. A host (or test)
// creates it as "new AbstractFormDataModel(record) {}".
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public abstract class AbstractFormDataModel implements IDataModel {

    private final DynamicObject dataEntity;
    private boolean initializing;

    protected AbstractFormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return (MainEntityType) dataEntity.getDataEntityType();
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    /**
     * The value is written straight into the record, so no change events reach form plug-ins here,
     * unlike the platform model, where setValue raises them.
     */
    @Override
    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
    }

    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    public boolean isInitializing() {
        return initializing;
    }

    public void deleteEntryData(String entryKey) {
        dataEntity.getDynamicObjectCollection(entryKey).clear();
    }

    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter values) {
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(entryKey);
        int[] indexes = new int[values.getCount()];
        for (int i = 0; i < values.getCount(); i++) {
            DynamicObject row = rows.addNew();
            values.getRow(i).forEach((field, value) -> {
                if (!"id".equals(field) && row.containsProperty(field)) {
                    row.set(field, value);
                }
            });
            indexes[i] = rows.size() - 1;
        }
        return indexes;
    }
}
