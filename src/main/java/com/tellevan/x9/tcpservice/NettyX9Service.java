/*
 * Handles one X9 connection in Netty. Each framed read is trimmed to its 0x02 head, unescaped by
 * ProtocolPackage.revToBaseData, checked against the low byte of its sum, then dispatched on the
 * command byte. A login frame (0x01) from a device already in DeviceInforX9Var's registry marks it
 * online. The login also records this channel in a static map keyed by device ID and remembers the
 * ID in this handler. Every other command is dropped unless its device ID matches that remembered
 * ID. sendMessageToX9 reaches devices through the static map, and channelInactive undoes the
 * login.
 */
package com.tellevan.x9.tcpservice;

import com.tellevan.fcms.protocol.ProtocolPackage;
import com.tellevan.tools.PrintRunLog;
import com.tellevan.tools.check.CrcCheck;
import com.tellevan.x9.devinfor.DeviceInforX9;
import com.tellevan.x9.devinfor.DeviceInforX9Var;
import com.tellevan.x9.plantask.PlanDown;
import com.tellevan.x9.protocol.X9ProtocolDeal;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个X9连接的处理：帧校验后按命令字交给 X9ProtocolDeal 或 PlanDown
 */
public class NettyX9Service extends ChannelInboundHandlerAdapter {
	//已登录设备的连接
	private static Map<String, Channel> deviceChannelMap = new ConcurrentHashMap<String, Channel>();
	//本连接登录的设备ID
	private String deviceId = null;

	/**
	 * @Title: sendMessageToX9
	 * @Description: 发送数据给X9设备，不等待写完成
	 * @param frame 发送帧
	 * @param deviceId 设备唯一ID
	 * @return int 0成功，1设备未连接
	 */
	public static int sendMessageToX9(byte[] frame, String deviceId) {
		// Returns 1 both for an ID that never logged in and for a channel still mapped after it
		// closed.
		Channel channel = deviceChannelMap.get(deviceId);
		if(channel == null || !channel.isActive()) {
			return 1;
		}
		// wrappedBuffer shares the caller's array rather than copying it. The write is not
		// awaited, so 0 means queued, not delivered.
		channel.writeAndFlush(Unpooled.wrappedBuffer(frame));
		return 0;
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) {
		try {
			ByteBuf buf = (ByteBuf) msg;
			byte[] revData = new byte[buf.readableBytes()];
			buf.readBytes(revData);
			//帧头之前的数据丢弃
			int start = 0;
			// If no 0x02 is found, start equals the length and the check below discards the read.
			while(start < revData.length && revData[start] != 0x02) {
				start++;
			}
			// 15 bytes is the smallest frame: head, 8-byte ID, 2-byte sequence number, flag,
			// command, sum byte and tail, that is 1+8+2+1+1+1+1.
			if(revData.length - start < 15) {
				return;
			}
			// The length is checked again because the unescaped frame can be shorter than what
			// arrived.
			byte[] data = ProtocolPackage.revToBaseData(Arrays.copyOfRange(revData, start, revData.length));
			int dataLen = data.length;
			// Only the low 8 bits of the sum over byte 1 up to the sum byte are kept. For example,
			// a sum of 0x3A5 compares as 0xA5.
			if(dataLen < 15 || (byte) CrcCheck.sumCheckCal(data, 1, dataLen - 2) != data[dataLen - 2]) {
				return;
			}
			PrintRunLog.printByteArrayInfor("x9 rev:", data);
			x9FrameDeal(ctx, data);
		} finally {
			// The message is consumed here and not passed on, so it is released on every path,
			// early returns included.
			ReferenceCountUtil.release(msg);
		}
	}

	private void x9FrameDeal(ChannelHandlerContext ctx, byte[] data) {
		// Fixed offsets: ID in bytes 1-8, sequence number in 9-10, flag in 11, command in 12,
		// payload from 13.
		String devId = ProtocolPackage.getHexStr(data, 1, 8);
		int folNum = ProtocolPackage.getIntVal(data, 9, 2);
		int flag = data[11] & 0xff;
		int cmd = data[12] & 0xff;
		if(cmd == 0x01) {
			x9LoginDeal(ctx, data, devId, folNum);
			return;
		}
		//未登录的连接不处理
		if(!devId.equals(deviceId)) {
			// Before a login this handler's deviceId is null, so no frame except a login gets past
			// this point.
			return;
		}
		// Byte 13 is read as a result only when the frame has at least one byte beyond the 15-byte
		// minimum; otherwise the result is 0.
		int res = (data.length > 15) ? (data[13] & 0xff) : 0;
		switch(cmd) {
		case 0x02:
			X9ProtocolDeal.x9BeatDeal(devId, folNum);
			break;
		case 0x09:
			X9ProtocolDeal.x9StatusQueryDeal(data, devId, 13, folNum, 1);
			break;
		case 0x0A:
			X9ProtocolDeal.x9FaultStatusUploadDeal(data, devId, 13, folNum);
			break;
		case 0x1C:
			X9ProtocolDeal.x9EnvironmentReqDeal(data, devId, 13, folNum);
			break;
		case 0x1D:
			X9ProtocolDeal.x9MaterialStatusUploadDeal(data, devId, 13, folNum);
			break;
		case 0x1E:
			X9ProtocolDeal.x9PlayStatusQueryDeal(data, devId, 13, folNum, 1);
			break;
		case 0x1F:
			X9ProtocolDeal.x9EnvironmentVarDeal(data, devId, 13, folNum, 1);
			break;
		case 0x2A:
			X9ProtocolDeal.x9UpgradeStatusDeal(data, devId, 13, folNum);
			break;
		case 0x2C:
			X9ProtocolDeal.x9PlanExecStatusUploadDeal(data, devId, 13, folNum);
			break;
		case 0x8B:
		case 0x8C:
			//计划控制同步等待用65535，其他为计划下发的步骤
			if(folNum == 65535) {
				X9ProtocolDeal.x9SwitchDimControl(devId, folNum, res, flag);
			} else {
				PlanDown.delPlanMapBytes(devId, res);
			}
			break;
		// These replies put a result byte at 13, so their status payload is read from 14. The
		// result then goes to x9SwitchDimControl like other replies.
		case 0x88:
			X9ProtocolDeal.x9StatusQueryDeal(data, devId, 14, folNum, 0);
			X9ProtocolDeal.x9SwitchDimControl(devId, folNum, res, flag);
			break;
		case 0x95:
			X9ProtocolDeal.x9PlayStatusQueryDeal(data, devId, 14, folNum, 0);
			X9ProtocolDeal.x9SwitchDimControl(devId, folNum, res, flag);
			break;
		default:
			// Any other command of 0x80 or more is treated as a reply. Unknown commands below 0x80
			// are ignored.
			if(cmd >= 0x80) {
				X9ProtocolDeal.x9SwitchDimControl(devId, folNum, res, flag);
			}
			break;
		}
	}

	//设置已初始化设备的在线标志，返回设备信息，未初始化返回null
	private static DeviceInforX9 onlineFlagSet(String devId, int onlineFlag) {
		// The lookup and the flag write both happen under the registry lock that guards
		// devX9InforMap.
		DeviceInforX9Var.devX9InforMapLock.lock();
		DeviceInforX9 dix = DeviceInforX9Var.devX9InforMap.get(devId);
		if(dix != null) {
			dix.setOnlineFlag(onlineFlag);
		}
		DeviceInforX9Var.devX9InforMapLock.unlock();
		return dix;
	}

	//登录：只接受已初始化的设备
	private void x9LoginDeal(ChannelHandlerContext ctx, byte[] data, String devId, int folNum) {
		// An ID missing from the registry gets no flag change, and its connection is closed.
		DeviceInforX9 dix = onlineFlagSet(devId, 1);
		if(dix == null) {
			ctx.close();
			return;
		}
		deviceId = devId;
		// If the same ID logs in on another connection, that entry replaces this one. The remove
		// in channelInactive then leaves the newer channel alone.
		deviceChannelMap.put(devId, ctx.channel());
		// The login reply is sent first, then the online push, time setting, status read and block
		// size set.
		X9ProtocolDeal.x9LoginInDeal(data, dix.getPlayIds(), devId, folNum);
		X9ProtocolDeal.x9OnlineStatusPush(devId, 1);
		X9ProtocolDeal.x9AutoTimeToDevice(devId);
		X9ProtocolDeal.x9AutoReadStatus(devId);
		X9ProtocolDeal.x9BlockSizeSet(devId);
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		//只处理当前登录的连接
		if(deviceId != null && deviceChannelMap.remove(deviceId, ctx.channel())) {
			// This runs only when the map still pointed at this channel, so an old connection
			// closing after a newer login does not mark the device offline.
			onlineFlagSet(deviceId, 0);
			X9ProtocolDeal.x9OnlineStatusPush(deviceId, 0);
		}
		super.channelInactive(ctx);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		cause.printStackTrace();
		// Closing fires channelInactive, which clears this connection's login.
		ctx.close();
	}
}
