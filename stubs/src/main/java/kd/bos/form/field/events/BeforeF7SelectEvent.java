// Stand-in for the platform's BeforeF7SelectEvent: raised before a reference picker opens; a listener may cancel it.
package kd.bos.form.field.events;

public class BeforeF7SelectEvent {

    private boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
