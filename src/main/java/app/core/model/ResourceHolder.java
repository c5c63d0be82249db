/*
 * Carries a public closed flag and a counter; finalize only calls the superclass.
 */
package app.core.model;

public class ResourceHolder {
    public static final String TAG = "q";
    public boolean closed = false;
    public int counter;

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }
}
