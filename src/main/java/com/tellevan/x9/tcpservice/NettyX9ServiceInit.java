/*
 * Runs a Netty TCP server on the given port until its server channel closes. One boss thread
 * accepts connections and the default worker group serves them. Each connection gets a
 * DelimiterBasedFrameDecoder cutting at 0x03, then its own NettyX9Service.
 */
package com.tellevan.x9.tcpservice;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;

/**
 * X9 TCP服务端，在自己的线程中运行：每个X9连接按帧尾0x03切分数据，交给一个 NettyX9Service 处理
 */
public class NettyX9ServiceInit implements Runnable {
	private int port;

	public NettyX9ServiceInit(int port) {
		this.port = port;
	}

	@Override
	public void run() {
		EventLoopGroup bossGroup = new NioEventLoopGroup(1);
		EventLoopGroup workerGroup = new NioEventLoopGroup();
		try {
			ServerBootstrap bootstrap = new ServerBootstrap();
			// If 65536 bytes pass without a 0x03, the decoder raises an error. The error reaches
			// NettyX9Service.exceptionCaught, which closes the connection.
			bootstrap.group(bossGroup, workerGroup)
				.channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) {
						//帧尾保留在帧内
						ch.pipeline().addLast(new DelimiterBasedFrameDecoder(65536, false, Unpooled.wrappedBuffer(new byte[] {0x03})));
						// A new handler per channel is required because NettyX9Service keeps the
						// logged-in device ID per connection.
						ch.pipeline().addLast(new NettyX9Service());
					}
				});
			// run() blocks here until the bind succeeds or throws. A failure lands in the catch,
			// and both groups are shut down in finally.
			ChannelFuture future = bootstrap.bind(port).sync();
			future.channel().closeFuture().sync();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			bossGroup.shutdownGracefully();
			workerGroup.shutdownGracefully();
		}
	}
}
