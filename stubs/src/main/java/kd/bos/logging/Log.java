// Stand-in for the platform's Log: writes each line to standard error.
package kd.bos.logging;

public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    private void write(String level, String message, Throwable error) {
        System.err.println(level + " " + name + " - " + message);
        if (error != null) {
            error.printStackTrace();
        }
    }

    /**
     * This is always false in this stub, whereas the platform's log reports whether its configured
     * level allows debug output.
     */
    public boolean isDebugEnabled() {
        return false;
    }

    public void info(String message) {
        write("INFO", message, null);
    }

    /** Fills each "{}" with the next argument. */
    public void info(String message, Object... args) {
        for (Object arg : args) {
            message = message.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
        }
        write("INFO", message, null);
    }

    public void error(String message) {
        write("ERROR", message, null);
    }

    public void error(String message, Throwable error) {
        write("ERROR", message, error);
    }

    public void error(Throwable error) {
        write("ERROR", String.valueOf(error), error);
    }
}
