// Stand-in for the platform's AttachmentPanelAp: an attachment panel of a form layout.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class AttachmentPanelAp extends ControlAp<Object> {

    public AttachmentPanelAp(String key) {
        super(key);
    }
}
