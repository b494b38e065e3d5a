/*
 * A single background thread drains a queue that callers on any thread feed through put and stop,
 * and hands each job to the worker registered for its class. The executor's lock guards the worker
 * map; the blocking queue is shared with the thread without that lock. Only workers registered
 * before start are initialized, but the thread destroys every registered worker when it ends.
 */
package miui.upnp.utils.worker.serial;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import miui.upnp.utils.worker.Job;
import miui.upnp.utils.worker.WorkExecutor;
import miui.upnp.utils.worker.Worker;

/**
 * Runs the jobs one after another, in the order they were put, on one thread. The worker is looked
 * up by the job's exact runtime class, as in ParallelExecutor. stop queues a JobStop: the jobs put
 * before it still run, then the thread destroys the workers and ends.
 */
public class SerialExecutor implements WorkExecutor {
    private static final String TAG = SerialExecutor.class.getSimpleName();

    private Map<Class<?>, Worker> workers;
    private BlockingQueue<Job> queue;

    public SerialExecutor() {
        workers = new HashMap<>();
        queue = new LinkedBlockingQueue<>();
    }

    @Override
    public synchronized void addWorker(Class<?> cls, Worker w) {
        workers.put(cls, w);
    }

    @Override
    public synchronized void start() {
        Log.i(TAG, "initialize Workers");
        // Initialization finishes on the caller's thread before the work thread exists, so each
        // worker registered by now is ready before any job runs.
        for (Worker w : workers.values()) {
            w.initialize();
        }
        new Thread(new WorkThread(), TAG).start();
    }

    @Override
    public synchronized void stop() {
        // The marker goes through the same queue, so jobs put earlier still run; jobs put after it
        // stay queued once the thread ends.
        queue.add(new JobStop());
    }

    @Override
    public synchronized void put(Job job) {
        queue.add(job);
    }

    @Override
    public synchronized void clear() {
    }

    private synchronized Worker getWorker(Class<?> cls) {
        return workers.get(cls);
    }

    private synchronized void destroyWorkers() {
        Log.i(TAG, "destroy Workers");
        for (Worker w : workers.values()) {
            w.destroy();
        }
    }

    private class WorkThread implements Runnable {
        @Override
        public void run() {
            while (true) {
                Job job;
                try {
                    job = queue.take();
                } catch (InterruptedException e) {
                    Log.e(TAG, "interrupted", e);
                    // An interrupt ends the loop as a stop does, so the workers are still
                    // destroyed.
                    break;
                }

                if (job instanceof JobStop) {
                    break;
                }

                // A subclass of a registered job class finds no worker here and is skipped.
                Worker w = getWorker(job.getClass());
                if (w == null) {
                    Log.d(TAG, String.format("worker not found, %s job not execute!", job.getClass().getSimpleName()));
                    continue;
                }

                Log.d(TAG, w.getClass().getSimpleName() + " executing the job: " + job.getClass().getSimpleName());
                w.execute(job);
            }
            destroyWorkers();
        }
    }
}
