// Stand-in for the platform's algo DataSet: rows read once, front to back, with a group-by for aggregates.
package kd.bos.algo;

public interface DataSet extends Iterable<Row>, AutoCloseable {

    boolean hasNext();

    Row next();

    boolean isEmpty();

    GroupbyDataSet groupBy(String[] groupFields);

    @Override
    void close();
}
