// Stand-in for the platform's OperationResult: which records an operation changed and why others were refused.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {

    private final List<Object> successPkIds = new ArrayList<>();
    private final ValidateResultCollection validateResult = new ValidateResultCollection();
    private final ValidateResult errors = new ValidateResult();
    private String message = "";

    public OperationResult() {
        validateResult.getValidateErrors().add(errors);
    }

    public boolean isSuccess() {
        return errors.getAllErrorInfo().isEmpty();
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return new ArrayList<>(errors.getAllErrorInfo());
    }

    public String getMessage() {
        return message;
    }

    /** Records a refused record; the result is then a failure. */
    public void addError(int dataEntityIndex, Object pkValue, String error) {
        errors.getAllErrorInfo().add(new OperateErrorInfo(dataEntityIndex, pkValue, error));
        message = error;
    }
}
