/*
 * Runs Jobs on a thread pool and hands each one to the Worker registered for its class. addWorker
 * fills the worker map, start initializes every registered Worker, and stop shuts the pool down
 * and then destroys them. put wraps a job in a WorkThread, which looks up its Worker only when a
 * pool thread runs it. The public methods synchronize on the executor, but that lookup runs on
 * pool threads without the lock.
 */
package miui.upnp.utils.worker.parallel;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import miui.upnp.utils.worker.Job;
import miui.upnp.utils.worker.WorkExecutor;
import miui.upnp.utils.worker.Worker;

public class ParallelExecutor implements WorkExecutor {
    private static final String TAG = ParallelExecutor.class.getSimpleName();

    /**
     * Capacity of the bounded queue. Once the 3 core threads are busy, up to 8 jobs wait here
     * before the pool grows toward 5 threads. After that, or after stop, ThreadPoolExecutor's
     * default policy makes execute throw RejectedExecutionException.
     */
    private static final int MAX_ACTIONS = 8;
    private static final int CORE_POOL_SIZE = 3;
    private static final int MAX_POOL_SIZE = 5;
    /**
     * Milliseconds that threads beyond the core three may stay idle before they end.
     */
    private static final int KEEPALIVE_TIME = 50;

    private Map<Class<?>, Worker> workers;
    private ThreadPoolExecutor pool;
    private BlockingQueue<Runnable> queue;

    public ParallelExecutor() {
        workers = new HashMap<>();
        queue = new ArrayBlockingQueue<>(MAX_ACTIONS);
        pool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
                KEEPALIVE_TIME, TimeUnit.MILLISECONDS, queue);
    }

    @Override
    public synchronized void addWorker(Class<?> cls, Worker w) {
        workers.put(cls, w);
    }

    @Override
    public synchronized void start() {
        initializeWorkers();
    }

    @Override
    public synchronized void stop() {
        pool.shutdown();
        destroyWorkers();
    }

    @Override
    public synchronized void put(Job job) {
        pool.execute(new WorkThread(job));
    }

    @Override
    public synchronized void clear() {
    }

    private void initializeWorkers() {
        Log.i(TAG, "initialize Workers");
        for (Worker w : workers.values()) {
            w.initialize();
        }
    }

    private void destroyWorkers() {
        Log.i(TAG, "destroy Workers");
        for (Worker w : workers.values()) {
            w.destroy();
        }
    }

    private class WorkThread implements Runnable {
        private Job job;

        public WorkThread(Job job) {
            this.job = job;
        }

        @Override
        public void run() {
            // The lookup uses the job's exact runtime class, so a Worker registered for a
            // superclass is not found. A job with no match is logged and dropped.
            Worker w = workers.get(job.getClass());
            if (w == null) {
                Log.d(TAG, String.format("worker not found, %s job not execute!", job.getClass().getSimpleName()));
                return;
            }

            Log.d(TAG, w.getClass().getSimpleName() + " executing the job: " + job.getClass().getSimpleName());
            w.execute(job);
            Log.d(TAG, "execute job finished");
        }
    }
}
