// Stand-in of the host platform's validator base: the entities to check and the errors found.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private final List<ValidationErrorInfo> errors = new ArrayList<>();

    public abstract void validate();

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.add(new ValidationErrorInfo("", dataEntity.getDataEntity().getPkValue(), 0, 0, getClass().getSimpleName(),
                "", message, ErrorLevel.Error));
    }

    public List<ValidationErrorInfo> getErrors() {
        return errors;
    }
}
