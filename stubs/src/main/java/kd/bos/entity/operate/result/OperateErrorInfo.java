// Stand-in for the platform's OperateErrorInfo: an error on one of the records sent to an operation.
package kd.bos.entity.operate.result;

public class OperateErrorInfo implements IOperateInfo {

    private final int dataEntityIndex;
    private final Object pkValue;
    private final String message;

    public OperateErrorInfo(int dataEntityIndex, Object pkValue, String message) {
        this.dataEntityIndex = dataEntityIndex;
        this.pkValue = pkValue;
        this.message = message;
    }

    /** The position of the record in the array the operation was given. */
    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public Object getPkValue() {
        return pkValue;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
