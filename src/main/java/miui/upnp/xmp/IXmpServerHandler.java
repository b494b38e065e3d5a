package miui.upnp.xmp;

/**
 * Receives a callback for each connection the server creates or destroys.
 */
public interface IXmpServerHandler {
    /**
     * 连接创建回调
     *
     * @param connection 连接对象
     */
    void onConnectionCreated(IXmpConnection connection);

    /**
     * 连接销毁回调
     *
     * @param connection 连接对象
     */
    void onConnectionDestroy(IXmpConnection connection);
}
