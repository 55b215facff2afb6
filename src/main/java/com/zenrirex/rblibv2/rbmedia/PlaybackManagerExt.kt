package com.zenrirex.rblibv2.rbmedia

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * The queue as PlaybackManager.withQueue delivers it, for coroutines; suspends until the
 * controller has connected, and is cancelled when the controller is gone (so a caller holding a
 * lock, such as AutoplayManager's mutex, lets it go).
 */
suspend fun PlaybackManager.fetchQueue(): PlaybackQueue = suspendCancellableCoroutine { cont ->
    withQueue({ queue -> if (cont.isActive) cont.resume(queue) }, { cont.cancel() })
}
