package com.torveren.uniscooter.base

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class SafeMutableLiveData<T> : MutableLiveData<T>() {
    private val owners = mutableMapOf<String, LifecycleOwner>()

    fun safeObserve(owner: LifecycleOwner, observer: Observer<T>) {
        // Each owner is recorded once, keyed by its hashCode as a string; the observer is
        // registered in both branches.
        if (!owners.containsKey((owner.hashCode().toString()))) {
            owners[owner.hashCode().toString()] = owner
            observe(owner, observer)
        } else run { observe(owner, observer) }
    }
}
