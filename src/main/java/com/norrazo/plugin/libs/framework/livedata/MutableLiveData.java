/*
 * Holds the observers of one kind of value. postValue may be called from any thread; the value
 * reaches every observer on the main thread, in the order they were added.
 */
package com.norrazo.plugin.libs.framework.livedata;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MutableLiveData<T> {
    private final List<Observer<T>> observers = new CopyOnWriteArrayList<>();

    /**
     * The owner (a page or a dialog) is the one whose views the observer updates.
     */
    public void observe(Object owner, Observer<T> observer) {
        observers.add(observer);
    }

    public void postValue(final T value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Observer<T> observer : observers) {
                    observer.onChanged(value);
                }
            }
        });
    }
}
