// Stand-in for the platform's algo GroupbyDataSet: sums per group, named after the summed field.
package kd.bos.algo;

public interface GroupbyDataSet {

    GroupbyDataSet sum(String field);

    DataSet finish();
}
