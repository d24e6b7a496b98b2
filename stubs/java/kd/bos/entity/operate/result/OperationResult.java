// Stand-in of the host platform's result of an operation: the errors of its data entities.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidationErrorInfo;

public class OperationResult {
    private final List<ValidationErrorInfo> errors = new ArrayList<>();

    public void addErrorInfo(ValidationErrorInfo info) {
        errors.add(info);
    }

    public List<ValidationErrorInfo> getAllErrorInfo() {
        return errors;
    }

    public boolean isSuccess() {
        return errors.isEmpty();
    }
}
