package com.norrazo.plugin.libs.framework.livedata;

/**
 * Receives each value that a MutableLiveData publishes.
 */
public interface Observer<T> {
    void onChanged(T t);
}
