package androidx.room

import java.util.concurrent.Callable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

abstract class CoroutinesRoom {

    companion object {

        /**
         * Creates a flow that emits query results and re-runs the query when the database is invalidated for
         * any of the tables in [tableNames].
         */
        @JvmStatic
        fun <R> createFlow(
            db: RoomDatabase,
            inTransaction: Boolean,
            tableNames: Array<out String>,
            callable: Callable<R>
        ): Flow<R> = flow {
            coroutineScope {
                // Conflated, so invalidations that arrive while a query runs collapse into one
                // rerun.
                val invalidationChannel: Channel<Unit> = Channel<Unit>(Channel.CONFLATED)
                val observer = object : InvalidationTracker.Observer(tableNames) {
                    override fun onInvalidated(tables: Set<String>) {
                        invalidationChannel.trySend(Unit)
                    }
                }
                // Without this, nothing would be emitted until the first invalidation.
                invalidationChannel.trySend(Unit) // Initial signal to perform first query.

                // Collected inside a transaction, the query runs on that transaction's dispatcher,
                // which holds its connection; otherwise on the database's own dispatchers.
                val queryContext = coroutineContext[TransactionElement]?.transactionDispatcher
                    ?: if (inTransaction) db.transactionDispatcher else db.queryDispatcher
                // Rendezvous: the next query does not start until the collector has taken the
                // previous result.
                val resultChannel = Channel<R>(Channel.RENDEZVOUS)
                launch(queryContext) {
                    // Registered inside the launched coroutine, so the observer lives only as long
                    // as the query loop.
                    db.invalidationTracker.addObserver(observer)
                    try {
                        for (signal in invalidationChannel) {
                            resultChannel.send(callable.call())
                        }
                    } finally {
                        // Runs when the scope is cancelled, e.g. when the collector stops, so the
                        // tracker keeps no stale observer.
                        db.invalidationTracker.removeObserver(observer)
                    }
                }
                emitAll(resultChannel)
            }
        }
    }
}
