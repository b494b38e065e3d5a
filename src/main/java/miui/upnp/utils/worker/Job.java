package miui.upnp.utils.worker;

/**
 * 任务对象基类，每个任务对应一个执行对象.<br/>
 * 通过WorkExecutor#addWorker(Class, Worker)方法添加Job对象与执行对象<br/>
 */
public abstract class Job {
}
