package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidationErrorInfo;

/** Stand-in of the host's operation result. */
public class OperationResult {
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<ValidationErrorInfo> errors = new ArrayList<>();

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void addErrorInfo(ValidationErrorInfo info) {
        errors.add(info);
    }

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    @Override
    public String toString() {
        return "success=" + isSuccess() + " pks=" + successPkIds + " errors=" + errors;
    }
}
