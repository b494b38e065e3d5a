package miui.upnp.utils.worker;

import android.content.Context;

/**
 * Runs the jobs of the class it is registered for with WorkExecutor#addWorker(Class, Worker).
 */
public abstract class Worker {

    public Worker(Context context) {
    }

    /**
     * Called once when the executor starts, before any job.
     */
    public abstract void initialize();

    /**
     * Called once when the executor stops.
     */
    public abstract void destroy();

    /**
     * Runs one job of the class this worker is registered for.
     */
    public abstract void execute(Job job);
}
