// Stand-in for the platform's algo Row: one row of a DataSet, read by column name.
package kd.bos.algo;

import java.math.BigDecimal;

public interface Row {

    Object get(String field);

    Long getLong(String field);

    String getString(String field);

    Boolean getBoolean(String field);

    BigDecimal getBigDecimal(String field);
}
