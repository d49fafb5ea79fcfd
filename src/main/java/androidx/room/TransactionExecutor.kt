/*
 * Runs commands one at a time, in the order they were submitted, on the wrapped executor. Each
 * command is queued inside a wrapper that hands the next queued command over once it returns or
 * throws.
 */
package androidx.room

import java.util.ArrayDeque
import java.util.concurrent.Executor

class TransactionExecutor(
    val executor: Executor,
) : Executor {
    val tasks = ArrayDeque<Runnable>()
    var active: Runnable? = null
    val syncLock = Any()
    override fun execute(command: Runnable) {
        synchronized(syncLock) {
            tasks.offer(Runnable {
                try {
                    command.run()
                } finally {
                    scheduleNext()
                }
            })
            // The chain is started only when nothing is running. Otherwise the finally block of
            // the running wrapper picks this command up later.
            if (active == null) {
                scheduleNext()
            }
        }
    }

    fun scheduleNext() {
        synchronized(syncLock) {
            // poll returns null on an empty queue, which marks the executor as idle so the next
            // execute restarts the chain.
            active = tasks.poll()
            active?.let { executor.execute(it) }
        }
    }
}
