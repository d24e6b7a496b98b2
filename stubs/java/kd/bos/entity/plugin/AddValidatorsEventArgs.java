// Stand-in of the host platform's event where an operation adds its validators.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.AbstractValidator;

public class AddValidatorsEventArgs {
    private final List<AbstractValidator> validators = new ArrayList<>();

    public List<AbstractValidator> getValidators() {
        return validators;
    }
}
