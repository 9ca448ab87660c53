/*
 * Runs work off the main thread and hands its result to the UI thread. load creates a lazy
 * deferred on the Background pool and registers a CoroutineLifecycleListener on the owner's
 * lifecycle. then awaits that deferred in a UI coroutine, and that await is what starts the lazy
 * work.
 */
package com.alnevel.spirit

import android.arch.lifecycle.LifecycleOwner
import kotlinx.coroutines.experimental.CoroutineStart
import kotlinx.coroutines.experimental.Deferred
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.newFixedThreadPoolContext
import kotlinx.coroutines.experimental.android.UI

/**
 * The pool has twice as many threads as there are cores, for example 8 threads on a 4-core device.
 */
val Background = newFixedThreadPoolContext(2 * Runtime.getRuntime().availableProcessors(), "Loader")
fun <T> LifecycleOwner.load(loader: suspend () -> T): Deferred<T> {
    val deferred = async(Background, start = CoroutineStart.LAZY) { loader() }
    lifecycle.addObserver(CoroutineLifecycleListener(deferred))
    return deferred
}
infix fun <T> Deferred<T>.then(block: suspend (t: T) -> Unit) = launch (UI) {
    block(await())
}

// The same two steps in the load(owner, loader) and then(deferred, block) form that the screens call.
@JvmName("loadOf")
fun <T> load(owner: LifecycleOwner, loader: suspend () -> T): Deferred<T> = owner.load(loader)

@JvmName("thenOf")
fun <T> then(deferred: Deferred<T>, block: suspend (t: T) -> Unit) = deferred.then(block)
