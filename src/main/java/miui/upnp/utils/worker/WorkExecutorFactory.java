/*
 * Creates a WorkExecutor for the requested Type: SERIAL gives a SerialExecutor and PARALLEL gives
 * a ParallelExecutor.
 */
package miui.upnp.utils.worker;

import miui.upnp.utils.worker.parallel.ParallelExecutor;
import miui.upnp.utils.worker.serial.SerialExecutor;

/**
 * 任务执行器工厂类
 */
public class WorkExecutorFactory {
    private WorkExecutorFactory() {

    }

    /**
     * Switching on a null type throws NullPointerException, so the result is null only if a Type
     * matches no case.
     */
    public static WorkExecutor create(WorkExecutor.Type type) {
        WorkExecutor executor = null;

        switch (type) {
            case SERIAL:
                executor = new SerialExecutor();
                break;
            case PARALLEL:
                executor = new ParallelExecutor();
                break;
        }

        return executor;
    }
}
