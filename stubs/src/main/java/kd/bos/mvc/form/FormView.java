// Part of the platform stand-in (the host's form view): a view over a data model that keeps what it was told
// (tips, enabled cells, refreshed keys) and gives a BasedataEdit for each reference field of the record.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;

public class FormView implements IFormView {

    private final IDataModel model;
    private final Map<String, BasedataEdit> controls = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final List<String> updatedKeys = new ArrayList<>();

    public FormView(IDataModel model) {
        this.model = model;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        DynamicProperty property = model.getDataEntity().getDynamicObjectType().getProperty(key);
        if (!(property instanceof BasedataProp)) {
            return null;
        }
        return (T) controls.computeIfAbsent(key, k -> new BasedataEdit(k, property));
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        for (String key : keys) {
            enabled.put(rowIndex + ":" + key, enable);
        }
    }

    @Override
    public void updateView(String key) {
        updatedKeys.add(key);
    }

    public List<String> getTips() {
        return tips;
    }

    /** What setEnable last said of the cell, or null. */
    public Boolean isEnabled(int rowIndex, String key) {
        return enabled.get(rowIndex + ":" + key);
    }

    public List<String> getUpdatedKeys() {
        return updatedKeys;
    }
}
