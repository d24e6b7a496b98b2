// Stand-in of the host platform's error of one data entity in an operation.
package kd.bos.entity.validate;

public class ValidationErrorInfo {
    private final Object pkValue;
    private final String message;

    /**
     * Only the key and message are kept; the host platform also keeps the code, indexes, validator
     * key, title and level.
     */
    public ValidationErrorInfo(String errorCode, Object pkValue, int dataEntityIndex, int rowIndex, String validatorKey,
            String title, String message, ErrorLevel level) {
        this.pkValue = pkValue;
        this.message = message;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public String getMessage() {
        return message;
    }
}
