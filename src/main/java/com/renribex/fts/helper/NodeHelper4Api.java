/*
 * Matches nodes by IP and FTP service port, with no other fields compared. contains scans the list
 * in order and stops at the first node that equals reports as matching.
 */
package com.renribex.fts.helper;

import com.renribex.fts.model.Node;

import java.util.List;

/**
 * 节点辅助类
 * 
 */
public class NodeHelper4Api {

	/**
	 * 判断节点列表中是否包含某节点
	 * 
	 * @param nodeList
	 * @param node
	 * @return 参见equals
	 */
	public static boolean contains(List<Node> nodeList, Node node) {
		for (Node node1 : nodeList) {
			if (NodeHelper4Api.equals(node1, node)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否等价（根据IP和ftp服务的端口）
	 * 
	 * @param node1
	 * @param node2
	 * @return true-等价
	 */
	public static boolean equals(Node node1, Node node2) {
		if (node1 == node2) {
			return true;
		}
		if (node1 == null || node2 == null) {
			return false;
		}
		String ip = node1.getIp();
		int port = node1.getFtpServPort();
		// Two distinct nodes with null IPs never match, even on the same port. For example, two
		// such nodes both on port 21 give false, while passing the same instance twice is caught
		// above as true.
		return port == node2.getFtpServPort() && ip != null && ip.equals(node2.getIp());
	}
}
