package miui.upnp.xmp;

import miui.upnp.xmp.packet.iq.ExtensionIQ;
import miui.upnp.xmp.packet.iq.IQHandler;
import miui.upnp.xmp.packet.iq.IQResponseHandler;
import miui.upnp.xmp.packet.message.MessageHandler;

/**
 * Client side of an XMP connection. It connects to a server, sends IQ requests either
 * asynchronously or synchronously, and hands incoming messages and IQ requests to registered
 * handlers. unregisterMessageHandler takes no argument, so at most one message handler is
 * expected.
 */
public interface IXmpClient {
    /**
     * 连接到服务器
     *
     * @param host XMP服务器主机
     * @param handler 连接到服务器的回调函数
     */
    void connect(String host, IXmpClientHandler handler);

    /**
     * 同步方式连接到XMP Server
     *
     * @param host XMP服务器主机
     * @return true表示连接到XMP Server，false表示没有
     */
    boolean syncConnect(String host);

    /**
     * 是否连接到XMP Server
     *
     * @return true表示连接到XMP Server
     */
    boolean isConnected();

    /**
     * 断开与服务器的连接
     */
    void disconnect();

    /**
     * 注册Message消息处理函数
     *
     * @param handler Message消息处理函数
     */
    void registerMessageHandler(MessageHandler handler);

    /**
     * 注销Message消息处理函数
     */
    void unregisterMessageHandler();

    /**
     * 注册IQ通用请求的处理函数
     *
     * @param handler IQ请求处理函数
     */
    void registerIQRequestHandler(IQHandler handler);

    /**
     * 发送IQ通用请求到服务器
     *
     * @param iq IQ通用请求
     * @param handler 处理IQ响应消息的回调函数
     */
    void sendIQ(ExtensionIQ iq, IQResponseHandler handler);

    /**
     * 同步方式发送IQ通用请求到服务器
     *
     * @param iq IQ通用请求
     * @return IQ响应消息
     */
    ExtensionIQ syncSendIQ(ExtensionIQ iq);

    /**
     * 获取下一个请求ID
     *
     * @return 请求ID
     */
    String getNextRequestId();
}
