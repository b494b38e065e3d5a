package miui.upnp.xmp;

/**
 * Callbacks for connection state changes of an IXmpClient.
 */
public interface IXmpClientHandler {
    /**
     * 连接成功回调
     *
     * @param client 客户端对象
     */
    void onConnected(IXmpClient client);

    /**
     * 断开连接回调
     *
     * @param client 客户端对象
     */
    void onDisconnected(IXmpClient client);
}
