package miui.upnp.xmp;

import miui.upnp.xmp.packet.iq.IQHandler;
import miui.upnp.xmp.packet.message.MessageHandler;

/**
 * Server side of XMP. It accepts client connections, reports them to an IXmpServerHandler, and
 * routes incoming messages and IQ requests to registered handlers.
 */
public interface IXmpServer {
    /**
     * 根据ID获取连接
     *
     * @param id 连接ID
     * @return 连接对象, 没有找到则返回null
     */
    IXmpConnection getConnection(String id);

    /**
     * 注册Message消息处理函数
     *
     * @param handler Message消息处理函数
     */
    void registerMessageHandler(MessageHandler handler);

    /**
     * 注册IQ请求的处理函数
     *
     * @param handler IQ请求的处理函数
     */
    void registerIQRequestHandler(IQHandler handler);

    /**
     * 启动服务监听
     *
     * @param handler 用于监听连接创建与销毁
     */
    void start(IXmpServerHandler handler);

    /**
     * 停止服务监听
     */
    void stop();
}
