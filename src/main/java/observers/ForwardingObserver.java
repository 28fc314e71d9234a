/*
 * Observer that calls setValue on its MediatorLiveData with each value it receives, so it must be
 * notified on the main thread, as setValue requires. The unchecked cast in the constructor lets
 * one class forward values of any type.
 */
package observers;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

/**
 * Hands every value of a source on to the MediatorLiveData it was added to (its setValue), as
 * the YouTube lists do with the paged list they build.
 */
public final class ForwardingObserver implements Observer<Object> {

    public final MediatorLiveData<Object> target;
    public final int kind;

    @SuppressWarnings("unchecked")
    public ForwardingObserver(MediatorLiveData<?> target, int kind) {
        this.target = (MediatorLiveData<Object>) target;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        target.setValue(value);
    }
}
