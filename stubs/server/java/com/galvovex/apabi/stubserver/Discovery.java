/*
 * Stand-in, not the real thing: the device server's discovery answer. It listens on the multicast group the
 * app asks on (port 9000, as R2KCKMulticastService), on the loopback interface only, and answers each
 * "serverInfo" request with this server's address in a Serverip element.
 */
package com.galvovex.apabi.stubserver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;

class Discovery implements Runnable {
	private static final int PORT = 9000;

	private final MulticastSocket socket;
	private final InetAddress group;
	private final byte[] answer;

	Discovery(String group, String serverIp) throws IOException {
		this.group = InetAddress.getByName(group);
		NetworkInterface lo = NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress());
		socket = new MulticastSocket(PORT);
		socket.setNetworkInterface(lo);
		socket.setTimeToLive(0);
		socket.joinGroup(new InetSocketAddress(this.group, PORT), lo);
		answer = ("<R2k><Serverip>" + serverIp + "</Serverip></R2k>").getBytes(StandardCharsets.UTF_8);
		Thread t = new Thread(this, "r2k-discovery");
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void run() {
		byte[] buf = new byte[1024];
		try {
			while (true) {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				socket.receive(in);
				if ("serverInfo".equalsIgnoreCase(new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8))) {
					socket.send(new DatagramPacket(answer, answer.length, group, PORT));
				}
			}
		} catch (IOException e) {
			// closed by stop()
		}
	}

	void stop() {
		socket.close();
	}
}
