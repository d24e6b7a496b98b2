// Stand-in of the host platform's error of one data entity in an operation.
package kd.bos.entity.validate;

public class ValidationErrorInfo {
    private final Object pkValue;
    private final String title;
    private final String message;
    private final ErrorLevel level;

    public ValidationErrorInfo(String errorCode, Object pkValue, int dataEntityIndex, int rowIndex, String validatorKey,
            String title, String message, ErrorLevel level) {
        this.pkValue = pkValue;
        this.title = title;
        this.message = message;
        this.level = level;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public ErrorLevel getLevel() {
        return level;
    }
}
