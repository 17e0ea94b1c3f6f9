// Stand-in for the platform's algo GroupbyDataSet: aggregates per group, named after the aggregated field.
package kd.bos.algo;

public interface GroupbyDataSet {

    GroupbyDataSet sum(String field);

    GroupbyDataSet avg(String field);

    GroupbyDataSet max(String field);

    GroupbyDataSet min(String field);

    GroupbyDataSet count(String alias);

    DataSet finish();
}
