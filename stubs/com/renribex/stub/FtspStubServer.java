package com.renribex.stub;

import com.renribex.ftsp.util.ChannelUtil;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetSocketAddress;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN (not the real server): the file node on one port (default 6002) for both protocols.
 * An FTSP client writes first, so a connection that sends bytes gets the FTSP pipeline
 * (ChannelUtil.channelCommonSetting + FtspStubHandler); a connection that stays silent is an
 * older FTS client waiting for the server's InitDto, and gets FtsStubHandler.
 */
public class FtspStubServer {

    /** how long a new connection may stay silent before it is taken for an FTS client */
    static final long SNIFF_MILLIS = 1500;

    private final EventLoopGroup boss = new NioEventLoopGroup(1);
    private final EventLoopGroup workers = new NioEventLoopGroup();
    private Channel channel;

    public static FtspStubServer start(StubSettings settings) throws InterruptedException {
        FtspStubServer server = new FtspStubServer();
        server.channel = new ServerBootstrap().group(server.boss, server.workers)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<Channel>() {
                    @Override
                    protected void initChannel(Channel ch) {
                        ch.pipeline().addLast(new Sniffer(settings));
                    }
                })
                .bind(settings.ftspPort).sync().channel();
        return server;
    }

    public int port() {
        return ((InetSocketAddress) channel.localAddress()).getPort();
    }

    public void close() {
        channel.close().syncUninterruptibly();
        boss.shutdownGracefully();
        workers.shutdownGracefully();
    }

    private static class Sniffer extends ChannelInboundHandlerAdapter {
        private final StubSettings settings;
        private ScheduledFuture<?> silence;

        Sniffer(StubSettings settings) {
            this.settings = settings;
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            silence = ctx.executor().schedule(() -> {
                if (ctx.channel().isActive()) {
                    FtsStubHandler.install(ctx.pipeline(), settings);
                    ctx.pipeline().remove(this);
                }
            }, SNIFF_MILLIS, TimeUnit.MILLISECONDS);
            ctx.fireChannelActive();
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            silence.cancel(false);
            ChannelUtil.channelCommonSetting(ctx.channel()).addLast(new FtspStubHandler(settings));
            ctx.pipeline().remove(this);
            ctx.pipeline().fireChannelRead(msg);
        }
    }
}
