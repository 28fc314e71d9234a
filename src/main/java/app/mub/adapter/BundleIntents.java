/*
 * Builds an Intent with no action or target whose only extra is the given Bundle, stored under the
 * given key.
 */
package app.mub.adapter;

import android.content.Intent;
import android.os.Bundle;

public final class BundleIntents {
    public static Intent newIntentWithBundle(String key, Bundle bundleToSend) {
        Intent intent = new Intent();
        intent.putExtra(key, bundleToSend);
        return intent;
    }
}
