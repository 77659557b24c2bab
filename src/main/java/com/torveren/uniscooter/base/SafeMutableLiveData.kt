/*
 * safeObserve stores a weak reference to each owner it has not seen before, keyed by the owner's
 * hash code as a string. It registers the observer through observe whether or not the owner was
 * already recorded.
 */
package com.torveren.uniscooter.base

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.lang.ref.WeakReference

class SafeMutableLiveData<T> : MutableLiveData<T>() {
    // Weak, so a destroyed owner can still be freed.
    private val owners = mutableMapOf<String, WeakReference<LifecycleOwner>>()

    fun safeObserve(owner: LifecycleOwner, observer: Observer<T>) {
        if (!owners.containsKey(owner.hashCode().toString())) {
            owners[owner.hashCode().toString()] = WeakReference(owner)
            observe(owner, observer)
        } else observe(owner, observer)
    }
}
