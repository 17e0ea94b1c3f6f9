// Stand-in for the platform's IFormView: the form the user sees.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    IDataModel getModel();

    <T> T getControl(String key);

    void showTipNotification(String message);

    void setEnable(Boolean enabled, int rowIndex, String... keys);

    void updateView(String key);
}
