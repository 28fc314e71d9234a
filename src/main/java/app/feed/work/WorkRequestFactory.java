package app.feed.work;

import androidx.work.Data;

import java.util.HashMap;

public final class WorkRequestFactory {

    /**
     * The flag is put into hashMap, but Data is built from dataToSend. It reaches the result only
     * when both are the same map.
     */
    public static Data createWork(final HashMap hashMap, final String input_data,
                                  final Boolean resetHashes,
                                  final HashMap dataToSend) {
        hashMap.put(input_data, resetHashes);
        Data work = new Data(dataToSend);
        // Result discarded. The call makes Data above the WorkManager size limit throw here.
        Data.toByteArrayInternal(work);
        return work;
    }
}
