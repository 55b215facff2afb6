package com.zenrirex.rblibv2.rbmedia

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * The queue as PlaybackManager.withQueue delivers it, for coroutines; suspends until the
 * controller has connected.
 */
suspend fun PlaybackManager.fetchQueue(): PlaybackQueue = suspendCancellableCoroutine { cont ->
    withQueue { queue -> if (cont.isActive) cont.resume(queue) }
}
