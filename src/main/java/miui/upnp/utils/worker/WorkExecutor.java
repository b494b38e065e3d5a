package miui.upnp.utils.worker;

/**
 * 任务执行器接口.
 */
public interface WorkExecutor {
    /**
     * Chooses the executor WorkExecutorFactory builds: SERIAL runs jobs one after another,
     * PARALLEL runs them on a thread pool.
     */
    enum Type {
        /**
         * 串行执行任务
         */
        SERIAL,

        /**
         * 多线程并行执行任务
         */
        PARALLEL
    }

    /**
     * 注册{@link Worker}执行对象，若任务类型已经注册则覆盖原来的Worker
     *
     * @param cls 任务类
     * @param w   执行对象
     */
    void addWorker(Class<?> cls, Worker w);

    /**
     * 启动任务执行器.<br/>
     * 启动过程将初始化所有的Worker对象<br/>
     */
    void start();

    /**
     * 停止任务执行器.<br/>
     * 停止过程将销毁所有的Worker对象<br/>
     */
    void stop();

    /**
     * 添加一个任务
     */
    void put(Job job);

    /**
     * 清除执行任务之间的内部状态
     */
    void clear();
}
