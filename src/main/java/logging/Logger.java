/*
 * Minimal logging contract with debug and info levels, each taking a tag and a message and
 * returning an int.
 */
package logging;

public interface Logger {
    int debug(String tag, String message);

    int info(String tag, String message);
}
