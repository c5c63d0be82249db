/*
 * Immutable outcome of a selection check: code 0 means success with no message. error passes any
 * code and message through, so an error built with code 0 also reads as success.
 */
package imagepicker;

/**
 * Whether an item may be selected, with the reason when not.
 */
public class PickResult {
    private final int code;
    private final String message;

    private PickResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static PickResult success() {
        return new PickResult(0, null);
    }

    public static PickResult error(int code, String message) {
        return new PickResult(code, message);
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public String getMessage() {
        return message;
    }
}
