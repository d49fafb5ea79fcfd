/*
 * Runs a loop that, under the pool's lock, scans every pooled connection, counts busy and idle
 * ones and picks the one idle longest, then either evicts it or computes how long to sleep.
 * Eviction happens when that connection has been idle for at least the keep-alive time, or when
 * idle connections exceed the maximum. The evicted socket is closed outside the lock. The loop
 * then waits on the pool's monitor and ends once no connections remain, clearing the pool's
 * cleanupRunning flag.
 */
package com.pelvivio.nyota.connection.session

import okhttp3.internal.Util
import okhttp3.internal.connection.RealConnection
import okhttp3.internal.connection.RealConnectionPool

//
// Evicts idle connections from the pool and waits until the next one is due.
class ConnectionPoolCleanupTask constructor(
    private val pool: RealConnectionPool
) : Runnable {

    override fun run() {
        while (true) {
            val now = System.nanoTime()
            var evictedConnection: RealConnection? = null
            val waitNanos: Long = synchronized(pool) {
                var longestIdleConnection: RealConnection? = null
                // Starting at Long.MIN_VALUE means the first idle connection always replaces it.
                var longestIdleDurationNs = Long.MIN_VALUE
                var idleConnectionCount = 0
                var inUseConnectionCount = 0

                for (connection in pool.connections) {
                    // Connections still carrying calls are not candidates for eviction
                    if (pool.pruneAndGetAllocationCount(connection, now) > 0) {
                        inUseConnectionCount++
                        continue
                    }
                    idleConnectionCount++
                    val idleDurationNs = now - connection.idleAtNanos
                    if (idleDurationNs > longestIdleDurationNs) {
                        longestIdleConnection = connection
                        longestIdleDurationNs = idleDurationNs
                    }
                }

                val keepAliveDurationNs = pool.keepAliveDurationNs
                // Example: with a 5 min keep-alive, 2 min longest idle and 3 idle of max 5, the
                // wait is 3 min; with 6 idle, the oldest is evicted now.
                if (longestIdleDurationNs < keepAliveDurationNs && idleConnectionCount <= pool.maxIdleConnections) {
                    if (idleConnectionCount > 0) {
                        // Sleeps until the oldest idle connection would reach the keep-alive
                        // limit.
                        keepAliveDurationNs - longestIdleDurationNs
                    }
                    else if (inUseConnectionCount > 0) {
                        // Every connection is busy, so none can expire sooner than one full
                        // keep-alive period.
                        keepAliveDurationNs
                    }
                    else {
                        // Nothing left to clean up
                        pool.cleanupRunning = false
                        -1L
                    }
                }
                else {
                    // A wait of 0 rescans at once, so surplus idle connections are removed one per
                    // pass.
                    pool.connections.remove(longestIdleConnection)
                    evictedConnection = longestIdleConnection
                    0L
                }
            }
            // The socket is closed after leaving the synchronized block, so the pool lock is not
            // held during the close.
            evictedConnection?.let { Util.closeQuietly(it.socket) }

            if (waitNanos == -1L) return
            if (waitNanos > 0) {
                // Example: 1,500,000 ns splits into 1 ms plus 500,000 ns, and the nanosecond part
                // always stays below 1,000,000, so it fits in an Int.
                val waitMillis = waitNanos / 1000000L
                val leftOverNanos: Long = waitNanos - (1000000L * waitMillis)
                synchronized(pool) {
                    // An interrupt only ends the wait early; the loop then rescans.
                    try {
                        (pool as java.lang.Object).wait(waitMillis, leftOverNanos.toInt())
                    }
                    catch (ex: InterruptedException) {
                        // no-op
                    }

                }
            }
        }
    }

}
