// Stand-in for the platform's SourceBillReport: how the conversion of one source record went.
package kd.bos.entity.botp.runtime;

public class SourceBillReport {

    private final Object billId;
    private final String failMessage;

    public SourceBillReport(Object billId, String failMessage) {
        this.billId = billId;
        this.failMessage = failMessage;
    }

    /** Empty when the record converted. */
    public String getFailMessage() {
        return failMessage;
    }
}
