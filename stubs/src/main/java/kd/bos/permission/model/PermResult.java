// Stand-in for the platform's PermResult.
package kd.bos.permission.model;

public class PermResult {

    private final boolean ok;
    private final String message;

    public PermResult(boolean ok, String message) {
        this.ok = ok;
        this.message = message;
    }

    public boolean isOk() {
        return ok;
    }

    public String getMessage() {
        return message;
    }
}
