/*
 * Suspends a coroutine until a Play services Task finishes, then returns its result, rethrows its
 * exception or cancels. A task that is already complete is answered at once without registering a
 * listener. Otherwise a completion listener on the direct executor resumes the coroutine on
 * whichever thread completes the task.
 */
package tasks

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.common.util.concurrent.MoreExecutors
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

public object TaskAwait {
    public suspend fun <T> await(task: Task<T>): T = awaitInternal(task, null)

    private suspend fun <T> awaitInternal(
        task: Task<T>,
        cancellationTokenSource: CancellationTokenSource?
    ): T {
        // The exception is checked before isCanceled, so a failed task surfaces its own error;
        // only a cancelled task with no exception becomes a CancellationException.
        if (task.isComplete) {
            val e = task.exception
            if (e != null) {
                throw e
            }
            if (task.isCanceled) {
                throw CancellationException("Task " + task + " was cancelled normally.")
            }
            return task.result
        }

        return suspendCancellableCoroutine { cont ->
            task.addOnCompleteListener(
                MoreExecutors.directExecutor(),
                OnCompleteListener { innerTask ->
                    val e = innerTask.exception
                    if (e == null) {
                        if (innerTask.isCanceled) {
                            cont.cancel()
                        } else {
                            cont.resume(innerTask.result)
                        }
                    } else {
                        cont.resumeWithException(e)
                    }
                }
            )

            // await passes null here, so cancelling the coroutine does not cancel the underlying
            // task.
            cancellationTokenSource?.let { cts ->
                cont.invokeOnCancellation {
                    cts.cancel()
                }
            }
        }
    }
}
