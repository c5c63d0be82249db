/*
 * Stand-in for the maker's record library (lib.core.record, not served): the camera result the
 * record page hands to its result handler, a code and a message.
 */
package lib.core.record.camera;

public class ResultInfo {
    private int code;
    private String message;

    public void clear() {
        code = 0;
        message = null;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
