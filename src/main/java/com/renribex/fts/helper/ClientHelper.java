/*
 * Provides static client helpers for API version checks and for refreshing the data-node list. The
 * version checks treat any non-empty server API version in a FileMsgBean as a mismatch and throw
 * FTSE2009; the get and put variants first record the flag and server version on the report.
 * forceUpdateConf tries data nodes one at a time by repointing the shared config's server address,
 * then restores the saved address before it returns or rethrows.
 */
package com.renribex.fts.helper;

import com.renribex.fts.bean.FileMsgBean;
import com.renribex.fts.client.FtpClientConfig;
import com.renribex.fts.client.FtpNodeListGet;
import com.renribex.fts.common.FtpException;
import com.renribex.fts.dto.NodeListRspDto;
import com.renribex.fts.model.Node;
import com.renribex.fts.report.FtpGetReport;
import com.renribex.fts.report.FtpPutReport;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientHelper {
	private static final Logger log = LoggerFactory.getLogger(ClientHelper.class);

	public static void compareApiVersion(FileMsgBean bean, FtpGetReport report) throws FtpException {
		// A set server version is itself the mismatch signal; the client and server versions are
		// not compared here.
		if (StringUtils.isNotEmpty(bean.getServerApiVersion())) {
			report.setToUpdateApiVersion(true);
			report.setServerApiVersion(bean.getServerApiVersion());
			throw new FtpException("FTSE2009",
			        "api版本不同#" + "当前版本号:" + bean.getClientApiVersion() + ",服务端版本号:" +
			                bean.getServerApiVersion() + "#nano:" + bean.getNano());
		}
	}

	public static void compareApiVersion(FileMsgBean bean, FtpPutReport report) throws FtpException {
		if (StringUtils.isNotEmpty(bean.getServerApiVersion())) {
			report.setToUpdateApiVersion(true);
			report.setServerApiVersion(bean.getServerApiVersion());
			throw new FtpException("FTSE2009",
			        "api版本不同#" + "当前版本号:" + bean.getClientApiVersion() + ",服务端版本号:" +
			                bean.getServerApiVersion() + "#nano:" + bean.getNano());
		}
	}

	public static void compareApiVersion(FileMsgBean bean) throws FtpException {
		if (StringUtils.isNotEmpty(bean.getServerApiVersion())) {
			throw new FtpException("FTSE2009",
			        "api版本不同#" + "当前版本号:" + bean.getClientApiVersion() + ",服务端版本号:" +
			                bean.getServerApiVersion() + "#nano:" + bean.getNano());
		}
	}

	/**
	 * 强制刷新当前DATA节点列表
	 * 
	 * @param config
	 * @param usedNodes 存放已经使用过的节点。如果重试的节点已经包含在这个列表中，则会跳过之
	 * @return true-成功，false-失败
	 * @throws FtpException
	 */
	public static boolean forceUpdateDataNodeList(FtpClientConfig config, List<Node> usedNodes) throws FtpException {
		// Asks for the list without sending the client's node-list version, since withVersion is
		// false.
		return ClientHelper.forceUpdateConf(config, usedNodes, false);
	}
	

	/**
	 * 强制刷新当前DATA节点列表
	 * 
	 * @param config
	 * @param usedNodes 存放已经使用过的节点。如果重试的节点已经包含在这个列表中，则会跳过之
	 * @param withVersion 请求时是否带上版本号
	 * @return true-成功，false-失败
	 * @throws FtpException
	 */
	public static boolean forceUpdateConf(FtpClientConfig config, List<Node> usedNodes, boolean withVersion)
	        throws FtpException {
		log.debug("强力更新节点列表...");
		String configServerIp = config.getServerIp();
		int configPort = config.getPort();
		boolean succ = false;
		// Each tried node is appended to usedNodes, so the list must be mutable. A caller that
		// reuses it on later retries skips nodes already tried, matched by IP and FTP port.
		for (Node node : config.getAllDataNodes()) {
			if (NodeHelper4Api.contains(usedNodes, node)) {
				continue;
			} else {
				usedNodes.add(node);
				// The config, which is handed to the fetch below, is pointed at this node for the
				// attempt. The original IP and port were saved above so they can be restored.
				config.setServerIp(node.getIp());
				config.setPort(node.getFtpServPort());
				String clientNodelistVersion = null;
				if (withVersion) {
					clientNodelistVersion = config.getNodelistVersion2();
				}
				config.setDoneUpdateConfig(true);
				try {
					FtpNodeListGet nodeListGet = new FtpNodeListGet(null, clientNodelistVersion, config);
					boolean getListSucc = nodeListGet.doGet();
					if (getListSucc) { // 如果最新节点列表取值成功
						NodeListRspDto listRspDto = nodeListGet.getListRspDto();
						// Only a successful doGet ends the loop, and the result is then whatever
						// updateConf returns. A false doGet moves on to the next node.
						succ = config.updateConf(listRspDto.getNodesData(), listRspDto.getServerNodelistVersion(),
						        listRspDto.getVsysmap());
						break;
					}
				} catch (FtpException e) {
					// A version mismatch is not retried on other nodes: the address is restored
					// first and the error goes to the caller.
					if ("FTSE2009".equals(e.getCode())) {
						config.setServerIp(configServerIp);
						config.setPort(configPort);
						throw e;
					} else {
						log.trace("强力刷新节点列表出错", e);
						continue;
					}
				} catch (IOException e) {
					log.trace("强力刷新节点列表出错", e);
					continue;
				}
			}
		}
		// Reached after a success, after every untried node fails, or with no untried nodes; the
		// last two return false.
		config.setServerIp(configServerIp);
		config.setPort(configPort);
		return succ;
	}
}
