/*
 * Runs server discovery over UDP multicast on port 9000. sende keeps sending the text "serverInfo"
 * to the group, and received listens on the same group until a reply carrying server details
 * arrives. sende loops until another thread calls stop(). received ends by itself, either on a
 * usable reply or after twenty requests.
 */
package com.galvovex.apabi.r2kClient.device;

import com.galvovex.apabi.r2kClient.device.utils.R2KCKDeviceXMLUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;

public class R2KCKMulticastService {
	// 广播地址

	private static final String INET_ADDRESS = System.getProperty("r2k.discovery", "239.0.0.1");

	// 由设置 r2k.discovery 指定组播地址时（本机的替代服务器），只在回环接口上收发
	private static final boolean ON_LOOPBACK = System.getProperty("r2k.discovery") != null;

	// 定义IP监听端口号为9000

	private static final int PORT = 9000;

	/**
	 * volatile so that a stop() from another thread is seen by the sending loop. sende resets the
	 * flag to false on entry, so a stop() made before sende starts has no effect.
	 */
	private static volatile boolean stop = false;// 打开广播。

	/**
	 * 每秒广播一次"serverInfo"请求，直到调用stop()。
	 * 
	 * @throws Exception
	 */
	public static void sende() throws Exception {
		// 进行广播
		InetAddress adds = InetAddress.getByName(INET_ADDRESS);
		MulticastSocket ms = null;
		stop = false;
		try {
			ms = new MulticastSocket(PORT);
			if (ON_LOOPBACK) {
				ms.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
			}
			ms.joinGroup(adds);
			while (!stop) {

				// 每次广播的内容为固定的请求字符串。
				String d = "serverInfo";
				byte by[] = d.getBytes();

				DatagramPacket dp = new DatagramPacket(by, by.length, adds,
						PORT);

				// 将信息发送。
				ms.send(dp);
				// One request per second. After stop(), the loop ends once the current sleep
				// finishes.
				Thread.sleep(1000);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (ms != null) {
				try {
					ms.leaveGroup(adds);
				} catch (IOException ex2) {
				}
				ms.close();
			}
		}
	}

	/**
	 * 监听广播过来的服务器连接信息。
	 * 
	 * @throws Exception
	 */
	public static R2KCKConnecterInfo received() throws Exception {
		// 取得MLUTICAST得IP

		InetAddress adds = InetAddress.getByName(INET_ADDRESS);
		MulticastSocket ms = null;
		try {
			ms = new MulticastSocket(PORT);
			if (ON_LOOPBACK) {
				ms.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
			}
			ms.joinGroup(adds);

			// A datagram longer than 8192 bytes is cut to the buffer size before it is decoded.
			byte by[] = new byte[8192];
			String serverInfo;
			int catchTime = 0;
			// 循环接收数据
			while (true) {
				// 接收的包
				DatagramPacket dp = new DatagramPacket(by, by.length);
				ms.receive(dp);
				serverInfo = new String(dp.getData(), 0, dp.getLength());

				// Requests, including any sent by sende to the same group, are only counted. After
				// the twentieth, the loop ends and null is returned. Any other text is parsed, and
				// a reply without a server IP is ignored.
				if ("serverInfo".equalsIgnoreCase(serverInfo)) {
					catchTime++;
					// 收到20次请求仍无服务器信息则放弃
					if (catchTime == 20) {
						break;
					}
				} else {
					// 解析并返回连接信息
					R2KCKConnecterInfo connecterInfo = R2KCKDeviceXMLUtil
							.getServerInfo(serverInfo);
					if (connecterInfo != null && connecterInfo.getServerIp() != null && connecterInfo.getServerIp().length() != 0) {
						return connecterInfo;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (ms != null) {
				try {
					ms.leaveGroup(adds);
				} catch (IOException ex2) {
				}
				ms.close();
			}
		}
		return null;
	}

	public static void stop() {
		stop = true;
	}

}
