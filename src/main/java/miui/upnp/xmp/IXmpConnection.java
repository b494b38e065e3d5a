package miui.upnp.xmp;

import miui.upnp.xmp.packet.iq.IQ;
import miui.upnp.xmp.packet.message.Message;

/**
 * One client connection held by the server, used to push messages and IQs to that client.
 */
public interface IXmpConnection {
    /**
     * 获取客户端主机地址
     *
     * @return 客户端主机地址
     */
    String getRemoteAddress();

    /**
     * 发送Message给客户端
     *
     * @param msg Message对象
     */
    void sendMessage(Message msg);

    /**
     * 发送IQ消息给客户端
     *
     * @param iq IQ消息对象
     */
    void sendIQ(IQ iq);

    /**
     * 断开连接
     */
    void cancel();
}
