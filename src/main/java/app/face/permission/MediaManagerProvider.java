/*
 * Exposes one getter through which callers obtain a WeMediaManager instance.
 */
package app.face.permission;

import com.webank.record.WeMediaManager;

public interface MediaManagerProvider {
    WeMediaManager getMediaManager();
}
