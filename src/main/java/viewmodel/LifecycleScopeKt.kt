package viewmodel

/**
 * [CoroutineScope] tied to this [LifecycleOwner]'s [Lifecycle].
 */
val LifecycleOwner.lifecycleScope: LifecycleCoroutineScope
    get() = lifecycle.coroutineScope
