/*
 * Netty channel helpers. They read the local and remote IP of a connection, check whether client
 * and server share a host, close a context and report a transfer error, and install the common
 * pipeline. That pipeline frames messages by a 4-byte length prefix and serializes Java objects,
 * and a class allow-list limits which classes incoming objects may use.
 */
package com.renribex.ftsp.util;

import com.renribex.ftsp.constant.FtspResponseConstant;
import com.renribex.ftsp.entity.FtspCommonFile;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.serialization.ClassResolver;
import io.netty.handler.codec.serialization.ClassResolvers;
import io.netty.handler.codec.serialization.ObjectDecoder;
import io.netty.handler.codec.serialization.ObjectEncoder;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Title: ChannelUtil
 * @Description: Channel工具类
 */
public class ChannelUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(ChannelUtil.class);

    /**
     * 反序列化只解析报文用到的类：本项目 ftsp 包的类、java.lang 和 java.util 包中的类（包装类型、集合），
     * 以及它们和基本类型的数组；其余的类一律拒绝
     */
    private static final ClassResolver MESSAGE_CLASS_RESOLVER = new ClassResolver() {
        // Passing null lets Netty choose its default class loader; classes are cached under weak
        // references.
        private final ClassResolver resolver = ClassResolvers.weakCachingConcurrentResolver(null);

        @Override
        public Class<?> resolve(String className) throws ClassNotFoundException {
            // 数组取其元素类型，如 [Ljava.lang.String; 取 java.lang.String
            String name = className.replaceAll("^\\[+L?|;$", "");
            String pkg = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : "";
            // Primitive arrays are tested on the raw className. The package must equal java.lang
            // or java.util exactly, so java.util.concurrent.ConcurrentHashMap is rejected. A bare
            // primitive name such as "I" has no dot and does not match the array pattern, so it is
            // rejected too.
            if (!className.matches("\\[+[ZBCSIJFD]") && !name.startsWith("com.renribex.ftsp.")
                    && !"java.lang".equals(pkg) && !"java.util".equals(pkg)) {
                throw new ClassNotFoundException("不允许反序列化的类:" + className);
            }
            // Delegates only after the allow-list check has passed.
            return resolver.resolve(className);
        }
    };

    /**
     * 根据通道获取客户端ip
     *
     * @param ctx
     * @return
     */
    public static String getRemoteAddress(ChannelHandlerContext ctx) {
        // 获取客户端ip
        InetSocketAddress remoteAddress = (InetSocketAddress) ctx.channel().remoteAddress();
        // Assumes an IP socket address; getHostAddress returns the textual IP, not a host name.
        return remoteAddress.getAddress().getHostAddress();
    }

    /**
     * 根据通道获取服务端ip
     *
     * @param ctx
     * @return
     */
    public static String getLocalAddress(ChannelHandlerContext ctx) {
        // 获取服务端ip
        InetSocketAddress localAddress = (InetSocketAddress) ctx.channel().localAddress();
        return localAddress.getAddress().getHostAddress();
    }

    /**
     * Returns the IP of the local host name, or null if it cannot be resolved.
     */
    public static String getLocalAddress() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            LOGGER.error(PrintUtil.printError(e.getMessage()));
            return null;
        }
    }

    /**
     * 根据通道获取客户端ip和服务端ip是否相同
     *
     * @param ctx
     * @return
     */
    public static boolean checkClientServerSameIp(ChannelHandlerContext ctx) {
        String clientIp = getRemoteAddress(ctx);
        String serverIp = getLocalAddress(ctx);
        if (serverIp.equals("127.0.0.1") || serverIp.equals("localhost")) {
            if (clientIp.equals("127.0.0.1") || clientIp.equals("localhost")) {
                return true;
            }
            String localServerIp = getLocalAddress();
            if (StringUtils.isNotEmpty(localServerIp)) {
                return localServerIp.equals(clientIp);
            }
        }
        return serverIp.equals(clientIp);
    }

    /**
     * 关闭通道
     *
     * @param ctx
     */
    public static void closeCtx(ChannelHandlerContext ctx) {
        LOGGER.info(PrintUtil.printHead("传输结束"));
        // A null ctx is tolerated; the end-of-transfer line is logged either way.
        if (null != ctx) {
            ctx.close();
        }
    }

    /**
     * 传输出错处理
     *
     * @param ctx
     * @param response
     * @param errorMessage
     */
    public static void transErrorHandle(FtspCommonFile ftspCommonFile, ChannelHandlerContext ctx, FtspResponseConstant response, String errorMessage, Throwable throwable) {
        // throwable may be null when there is only a message to report.
        if (null != throwable) {
            LOGGER.error(PrintUtil.printError(throwable.getMessage()), throwable);
        }
        // The error is recorded on the file before the channel is closed.
        ftspCommonFile.transError(response, errorMessage);
        ChannelUtil.closeCtx(ctx);
    }

    /**
     * 通道配置
     *
     * @param channel
     * @return
     */
    public static ChannelPipeline channelCommonSetting(Channel channel) {
        channel
                //LengthFieldBasedFrameDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength)
                .pipeline().addLast(new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4))
                //ObjectEncoder 是通过将对象序列化到所提供的 OutputStream 的方法提供数据报块
                .addLast(new ObjectEncoder())
                //ClassResolvers.weakCachingConcurrentResolver  使用弱引用缓存和并发缓存加快反序列化速度，只解析报文用到的类
                .addLast(new ObjectDecoder(Integer.MAX_VALUE, MESSAGE_CLASS_RESOLVER))
        ;
        // Returns the pipeline so the caller can append its own handlers after these three.
        return channel.pipeline();
    }


}
