// Stand-in for the platform's BasedataEdit: a reference field on a form, with its picker listeners.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit {

    private final String key;
    private final IDataEntityProperty property;
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public BasedataEdit(String key, IDataEntityProperty property) {
        this.key = key;
        this.property = property;
    }

    public String getKey() {
        return key;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** What the host does when the user opens the picker: asks every listener, and returns the event. */
    public BeforeF7SelectEvent fireBeforeF7Select() {
        BeforeF7SelectEvent event = new BeforeF7SelectEvent();
        for (BeforeF7SelectListener listener : listeners) {
            listener.beforeF7Select(event);
        }
        return event;
    }
}
