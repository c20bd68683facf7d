/*
 * Binds and then closes a Netty server while the play.version system property is set. It then
 * checks that the agent recorded "Play" and that version as the app server.
 */
package apm.it;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.com.chronon.apm.EnvironmentInfo;
import java.com.chronon.apm.ServiceManager;

import org.junit.jupiter.api.Test;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

public class NettyIT {
    @Test
    void aNettyServerUnderPlayRecordsPlay() throws Exception {
        // Set before binding, so it is present when ServerBootstrap's init, an instrumented
        // method, runs.
        System.setProperty("play.version", "2.8.19");
        NioEventLoopGroup group = new NioEventLoopGroup(1);
        try {
            // Port 0 picks a free port, and each sync waits for the bind or the close to finish.
            new ServerBootstrap().group(group).channel(NioServerSocketChannel.class).childHandler(new ChannelInboundHandlerAdapter())
                    .bind("127.0.0.1", 0).sync().channel().close().sync();
        } finally {
            group.shutdownGracefully();
            // Cleared so that later tests in the same JVM see no Play version.
            System.clearProperty("play.version");
        }
        EnvironmentInfo info = ServiceManager.INSTANCE.getEnvironmentService().getEnvironmentInfo();
        assertEquals("Play", info.getAppServerName());
        assertEquals("2.8.19", info.getAppServerVersion());
    }
}
