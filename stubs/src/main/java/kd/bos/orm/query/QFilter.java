// Stand-in for the platform's QFilter: "field op value", to which and()/or() append further filters in place; the
// whole is evaluated left to right by QueryEngine.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Pattern EXPRESSION = Pattern.compile("^\\s*(\\S+?)\\s*(>=|<=|!=|<>|=|>|<)\\s*(.+?)\\s*$");

    final String property;
    final String cp;
    final Object value;
    final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** A filter written as "field op value", where "?" takes the next parameter and 'text' is a text value. */
    public static QFilter of(String expression, Object... params) {
        Matcher matcher = EXPRESSION.matcher(expression);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Unsupported filter expression: " + expression);
        }
        String text = matcher.group(3);
        Object value = "?".equals(text) ? params[0] : text.startsWith("'") ? text.substring(1, text.length() - 1) : text;
        return new QFilter(matcher.group(1), matcher.group(2), value);
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(").append(property).append(' ').append(cp).append(' ').append(value);
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(' ').append(nest[1]);
        }
        return text.append(')').toString();
    }
}
