/* Stand-in for the FairBid SDK: a future completed by set/setException whose listeners run on
 * their executors, also when added after completion. */
package com.fyber.fairbid.common.concurrency;

import com.fyber.fairbid.ObservableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SettableFuture<V> implements ObservableFuture<V> {
    private final List<Runnable> pending = new ArrayList<>();
    private boolean done;
    private V value;
    private Throwable error;

    public static <V> SettableFuture<V> create() {
        return new SettableFuture<>();
    }

    public boolean set(V result) {
        return complete(result, null);
    }

    public boolean setException(Throwable t) {
        return complete(null, t);
    }

    private boolean complete(V result, Throwable t) {
        List<Runnable> run;
        synchronized (this) {
            if (done) return false;
            done = true;
            value = result;
            error = t;
            notifyAll();
            run = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : run) r.run();
        return true;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        Runnable task = () -> executor.execute(listener);
        synchronized (this) {
            if (!done) {
                pending.add(task);
                return;
            }
        }
        task.run();
    }

    public void addListener(Listener<V> listener, Executor executor) {
        addListener(new ListenerRunnable<>(this, listener), executor);
    }

    @Override
    public synchronized V get() throws InterruptedException, ExecutionException {
        while (!done) wait();
        if (error != null) throw new ExecutionException(error);
        return value;
    }

    @Override
    public synchronized V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long end = System.nanoTime() + unit.toNanos(timeout);
        while (!done) {
            long left = end - System.nanoTime();
            if (left <= 0) throw new TimeoutException();
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return get();
    }

    @Override
    public synchronized boolean isDone() {
        return done;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean cancel(boolean mayInterrupt) {
        return false;
    }

    public interface Listener<V> {
        void onComplete(V result, Throwable error);
    }

    public static class ListenerRunnable<V> implements Runnable {
        private final SettableFuture<V> future;
        private final Listener<V> listener;

        public ListenerRunnable(SettableFuture<V> future, Listener<V> listener) {
            this.future = future;
            this.listener = listener;
        }

        @Override
        public void run() {
            V result;
            Throwable error;
            synchronized (future) {
                result = future.value;
                error = future.error;
            }
            listener.onComplete(result, error);
        }
    }
}
