// Stand-in for the platform's AbstractFormPlugin: a plug-in attached to a form view.
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

public abstract class AbstractFormPlugin {

    private IFormView view;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public <T> T getControl(String key) {
        return view.getControl(key);
    }
}
