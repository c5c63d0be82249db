/*
 * Outcome of a submit: onComplete when the selection is accepted, onError with a message to show
 * otherwise.
 */
package imagepicker;

public interface ImagePickCallback {

    /**
     * 选择项有效
     */
    void onComplete();

    /**
     * 选择项无效
     */
    void onError(String message);

}
