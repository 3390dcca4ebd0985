/*
 * Loads data at a given priority, reports through a callback, and supports cancellation and
 * cleanup.
 */
package unnamed;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;

public interface DataFetcher {
    Class getDataClass();

    void cleanup();

    void cancel();

    DataSource getDataSource();

    void loadData(Priority priority, SuccessErrorCallback callback);
}
