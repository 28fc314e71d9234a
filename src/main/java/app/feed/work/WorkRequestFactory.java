package app.feed.work;

import androidx.work.Data;

import java.util.HashMap;

public final class WorkRequestFactory {

    /**
     * The flag is put into hashMap, but Data is built from dataToSend. It reaches the result only
     * when both are the same map.
     */
    public static Data createWork(final HashMap hashMap, final String key,
                                  final Boolean resetHashes,
                                  final HashMap dataToSend) {
        hashMap.put(key, resetHashes);
        // build() throws for Data above the WorkManager size limit.
        return new Data.Builder().putAll(dataToSend).build();
    }
}
