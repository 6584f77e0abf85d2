/*
 * Holds the client's connection settings and data-node list. When FTPConfig.config is true they
 * come from a properties file; when it is false they are copied from FTPConfig's static fields.
 * Construction runs init(), which calls loadConf() to fill confProperties and the scalar fields.
 * It then calls parseConf() to turn the stored node JSON and the servers.connect entries into
 * allDataNodes and to rebuild vsysMap. The API path, initByUpdate(), loads once, asks ClientHelper
 * to force an update and reloads if that reports success. updateConf(...) writes new node data
 * into confProperties and the file, and the node getters parse it through nodesInfoToBean(), which
 * caches per node-list version.
 */
package com.renribex.fts.client;

import com.renribex.fts.common.FtpErrCode;
import com.renribex.fts.common.FtpException;
import com.renribex.fts.constant.FTPConfig;
import com.renribex.fts.helper.CapabilityDebugHelper;
import com.renribex.fts.helper.ClientHelper;
import com.renribex.fts.model.Node;
import com.renribex.fts.model.NodeInfo;
import com.renribex.fts.model.PushDataNodeInfo;
import com.renribex.fts.security.LogSecurityHelper;
import com.renribex.fts.security.RandomSecurityHelper;
import com.renribex.fts.socket.FtpConnector;
import com.renribex.fts.utils.GsonUtil;
import com.renribex.fts.utils.MClassLoaderUtil;
import com.renribex.fts.utils.MD5Util;
import com.renribex.fts.utils.NullDefTool;
import com.renribex.fts.utils.PropertiesTool;
import com.renribex.fts.utils.StringTool;
import com.renribex.ftsp.constant.StrConstant;
import com.renribex.ftsp.util.sm.SM4Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtpClientConfig {

	private final static Logger log = LoggerFactory
			.getLogger(FtpClientConfig.class);

	/**
	 * Resource name that loadConf() looks up on the class path when no absolute path has been set.
	 */
	private final static String ClientConfigPath = "FtpClientConfig.properties";

	// 返回的版本标识
	private static final String ApiVersionFlag = "api.version";
	/**
	 * Keys for the node-list version, the JSON node array and the JSON system-name map;
	 * updateConf(...) writes all three and loadConf() reads them back.
	 */
	private static final String NodelistVersionFlag = "nodelist.version";
	private static final String NodesInfoFlag = "nodesInfo";
	private static final String VsysmapFlag = "vsysmap";
	
	/**
	 * These keys, along with uid, passwd, SM4Code and servers.connect, are filled from FTPConfig
	 * fields instead of a file when FTPConfig.config is false.
	 */
	private static final String ClientIp = "client.ip";
	private static final String ConnectTimeout = "connect.timeout";

	
	/**
	 * Static, so a path given to one constructor or to setConfFilePath() is used by every later
	 * init() in this JVM, including the shared instance's.
	 */
	private static String confFilePath = null;
	// 配置文件
	private File confFile;

	/**
	 * Only the first entry feeds serverIp and port; parseConf() turns every entry into a node,
	 * e.g. "hostA:2021,hostB:2021" gives DefCli0 and DefCli1.
	 */
	private String serversConnect; // 服务端地址 ip:port, 多个以逗号分隔
	private String serverIp; // 第一个服务端的IP
	private String clientIp; // 客户端IP
	private int port; // 服务端port
	private int apiCmdPort; // cmd指令端口
	private String uid;
	private String passwd;
	private String passwdMd5;
	private String SM4Code;

	private boolean usedTargetNode; // 是否指定了dataNode

	/**
	 * Built by fetchDataNodeList0() from servers.connect the first time it is null and kept
	 * afterwards, so later changes to serversConnect do not reach it.
	 */
	private List<Node> defDataNodes; // 在配置文件中指定的节点,
	/**
	 * Replaced, not mutated, by parseConf() and fetchDataNodeList0(); the old list is cleared
	 * after the swap, so a caller still holding it from getAllDataNodes() sees it become empty.
	 */
	private List<Node> allDataNodes = new ArrayList<Node>(); // 所有节点,包括配置文件中指定的节点

	private boolean doneUpdateNodeInfoByOther; // 生成NodeInfo(包括vsysmap)时,
												// 其它端已经更新过dataNodes或配置

	private String apiVersion;
	private String nodesInfo;
	
	private String nodelistVersion;
	private String vsysmapJson; // 多系统支持
	private Properties confProperties = new Properties();
	/**
	 * Cache key for nodesInfoToBean(): the parsed list in lastInitedNodelist is reused while the
	 * stored node-list version equals this value.
	 */
	private String lastInitedNodelistVersion; // 上次初始化时的nodelist版本号
	private List<PushDataNodeInfo> lastInitedNodelist; // 上次初始化时的lastInitedNodelist
	private Map<String, String> vsysMap = new HashMap<String, String>(); // 多系统配置

	/**
	 * Set by updateConf(...) after a successful save; once true, updateConfig(...) does nothing.
	 */
	private boolean updatedConfig; // 已经更新过配置文件
	private boolean doneUpdateConfig; // 已经手动更新过配置文件,
										// 获取节点列表为空时不再重复更新
	private boolean byApi = false;
	/**
	 * loadConf() replaces this with the configured seconds clamped to 1..60 and then stores the
	 * value in milliseconds.
	 */
	private int connectTimeout = 5;

	public FtpClientConfig() {
	}

	/**
	 * Loads immediately; with isbyApi true it also tries a forced update and reloads on success.
	 * Load failures surface as FtpException with the FTSE0516 message.
	 */
	public FtpClientConfig(boolean isbyApi) throws FtpException {
		this.byApi = isbyApi;
		if (byApi) {
			initByUpdate();
		} else {
			init();
		}
	}

	/**
	 * The path is stored statically before loading, so it also governs later instances that load
	 * without their own path.
	 */
	public FtpClientConfig(boolean isbyApi, String confFilePath)
			throws FtpException {
		FtpClientConfig.confFilePath = confFilePath;
		this.byApi = isbyApi;
		if (byApi) {
			initByUpdate();
		} else {
			init();
		}
	}

	/**
	 * Lazily created shared instance; volatile plus the lock gives double-checked creation, so
	 * only one is built even when threads race.
	 */
	private static volatile FtpClientConfig instance = null;
	private static Object lock = new Object();

	/**
	 * A true argument gives a new instance that has loaded nothing. A false argument gives the
	 * shared instance, loaded as getInstance() loads it.
	 */
	public static FtpClientConfig getInstance(boolean isbyApi) throws FtpException {
		if (isbyApi) {
			return new FtpClientConfig();
		}

		// The unsynchronized read skips locking once the instance exists; the second check inside
		// the lock stops a thread that waited from building another.
		if (instance != null) {
			return instance;
		}
		synchronized (lock) {
			if (instance == null) {
				instance = new FtpClientConfig(false);
			}
		}
		return instance;
	}

	/**
	 * If the constructor throws, instance stays null, so the next call tries the load again.
	 */
	public static FtpClientConfig getInstance() throws FtpException {
		if (instance != null) {
			return instance;
		}
		synchronized (lock) {
			if (instance == null) {
				instance = new FtpClientConfig(false);
			}
		}
		return instance;
	}

	/**
	 * 指定配置文件绝对路径
	 * @param confFilePath	配置文件绝对路径
	 */
	public static FtpClientConfig getInstance(String confFilePath) throws FtpException {
		// Each call builds a fresh instance rather than the shared one, and it also changes the
		// static path used by later init() calls.
		return new FtpClientConfig(false, confFilePath);
	}

	public static String getConfFilePath() {
		return confFilePath;
	}
	
	/**
	 * 设置配置文件绝对路径
	 * @param confFilePath	配置文件绝对路径
	 */
	public static void setConfFilePath(String confFilePath) {
		FtpClientConfig.confFilePath = confFilePath;
	}
	
	/**
	 * Every failure, checked or runtime, is wrapped in FtpException carrying the FTSE0516 message
	 * text plus the cause's message.
	 */
	private void init() throws FtpException {
		try {
			loadConf(confFilePath);
			parseConf();
		} catch (Exception e) {
			throw new FtpException(
					FtpErrCode.getCodeMsg("FTSE0516") + ":" + e.getMessage(), e);
		}
	}

	/**
	 * updateConf() runs between two loads; only when it returns true is the configuration loaded
	 * again, so a rejected update leaves the first load in place.
	 */
	private void initByUpdate() throws FtpException {
		init();
		boolean succ = updateConf();
		log.debug("初始化时更新配置#{}", succ);
		if (succ) {
			init();
		}
	}

	/**
	 * Builds a new FtpConnector for serverIp and port, which are the first servers.connect entry
	 * unless the setters changed them.
	 */
	public FtpConnector getConnector() throws FtpException {
		return new FtpConnector(serverIp, port);
	}

	/**
	 * With FTPConfig.config false no file is read and confFile is not set here, which saveConf()
	 * later relies on.
	 */
	private void loadConf(String filePath) throws IOException {
		// 未指定配置文件路径时从类路径查找
		if (filePath == null && FTPConfig.config) filePath = MClassLoaderUtil.getResourceFile(ClientConfigPath);
		if (filePath == null && FTPConfig.config) throw new RuntimeException("配置文件路径为空");
		// Checked before loading, so a missing file fails with IOException and a logged path
		// rather than failing inside PropertiesTool.
		if (FTPConfig.config && !new File(filePath).exists()) {
			log.error("配置文件不存在#" + LogSecurityHelper.getSafeLogParam(filePath));
			throw new IOException("配置文件不存在");
		}
		if (!FTPConfig.config) {
			confProperties.setProperty("servers.connect", FTPConfig.serverConnect);
			confProperties.setProperty(ConnectTimeout,FTPConfig.timeout);
			confProperties.setProperty(ClientIp,FTPConfig.clientIp);
			confProperties.setProperty("uid",FTPConfig.uid);
			confProperties.setProperty("passwd",FTPConfig.passwd);
			confProperties.setProperty("SM4Code",FTPConfig.SM4Code);
			confProperties.setProperty(ApiVersionFlag,FTPConfig.apiVersion);
		}else{
			confFile = new File(filePath);
			PropertiesTool.load(confProperties, confFile);
		}

		try {
			log.debug("加载配置信息...{}", filePath);
			// servers.connect must be present and its first entry must be host:port. A missing key
			// or port throws here, and the exception is logged and rethrown. For
			// "hostA:2021,hostB:2021", serverIp is hostA and port is 2021.
			serversConnect = confProperties.getProperty("servers.connect");
			String[] connArr = serversConnect.split(",");
			String[] arr = connArr[0].split(":");
			serverIp = arr[0];
			clientIp = confProperties.getProperty(ClientIp);
			port = Integer.parseInt(arr[1]);
			uid = confProperties.getProperty("uid");
			String pw = confProperties.getProperty("passwd");
			// A password without the SM4 prefix is kept as read in passwd, while confProperties
			// gets the prefixed encrypted form, which reaches disk only if saveConf() runs later.
			// The MD5 is taken of the value as read, prefixed or not. An empty or absent password
			// leaves passwd and passwdMd5 unchanged.
			if (pw != null && pw.length() > 0) {
				if (pw.startsWith(StrConstant.SM4_PREFIX)) {
					passwd = pw;
				} else {
					passwd = pw;
					confProperties.setProperty("passwd", StrConstant.SM4_PREFIX
							+ SM4Utils.getInstance().encryptUserPwd(pw));
				}
				passwdMd5 = MD5Util.md5(pw);
			}

			apiVersion = confProperties.getProperty(ApiVersionFlag);

			nodelistVersion = confProperties.getProperty(NodelistVersionFlag);
			nodesInfo = confProperties.getProperty(NodesInfoFlag);
			
			vsysmapJson = confProperties.getProperty(VsysmapFlag);
			SM4Code = confProperties.getProperty("SM4Code");
			
			endpoint = confProperties.getProperty(endpointFlag);
			accessKeyId = confProperties.getProperty(accessKeyIdFlag);
			accessKeySecret = confProperties.getProperty(accessKeySecretFlag);
			bucketName = confProperties.getProperty(bucketNameFlag);
			

			try {
				// Worked values: 90 is clamped to 60 and ends as 60000; 0 becomes 1 and ends as
				// 1000; a missing or non-numeric value falls back to 5 and ends as 5000. The
				// finally block applies the multiplication in every case, including the fallback.
				connectTimeout = Integer.parseInt(confProperties
						.getProperty(ConnectTimeout));
				if (connectTimeout > 60) {
					connectTimeout = 60;
				} else if (connectTimeout < 1) {
					connectTimeout = 1;
				}
			} catch (RuntimeException e) {

				connectTimeout = 5;
			} finally {
				connectTimeout = connectTimeout * 1000;
			}

		} catch (Exception e) {
			log.error("配置文件[{}]加载失败", filePath, e);
			throw e;
		}
		log.debug("配置文件[{}]加载成功!", filePath);
	}

	/**
	 * Rebuilds allDataNodes as the parsed JSON nodes followed by one DefCli node per
	 * servers.connect entry, with no system-name or master filtering. An addr without a colon
	 * throws, and init() wraps that.
	 */
	private void parseConf() {

		List<PushDataNodeInfo> infoList = nodesInfoToBean();

		parseVsysmapJson(vsysmapJson);

		List<Node> tmpAllDataNodes = new ArrayList<Node>();
		if (infoList != null) {
			for (PushDataNodeInfo nodeInfo : infoList) {
				Node node = new Node();
				node.setName(nodeInfo.getNodeName());
				String[] addrArr = nodeInfo.getAddr().split(":");
				node.setIp(addrArr[0]);
				node.setFtpServPort(Integer.parseInt(addrArr[1]));
				node.setCmdPort(NullDefTool.defNull(nodeInfo.getApiCmdPort(), 0));
				tmpAllDataNodes.add(node);
			}
		}
		String[] connArr = serversConnect.split(",");
		for (int i = 0; i < connArr.length; i++) {
			String[] arr = connArr[i].split(":");
			Node node = new Node();
			node.setName("DefCli" + i);
			node.setIp(arr[0]);
			node.setFtpServPort(Integer.parseInt(arr[1]));
			tmpAllDataNodes.add(node);
		}

		// The new list is published before the old one is cleared, so allDataNodes is never seen
		// empty during the rebuild.
		List<Node> oldAllDataNodes = this.allDataNodes;
		this.allDataNodes = tmpAllDataNodes;
		oldAllDataNodes.clear();
	}

	/**
	 * 更新所有版本的配置到配置文件
	 * 
	 * @throws IOException
	 */
	private void saveConf() throws IOException {
		// Writes every property over confFile, including the encrypted password form set by
		// loadConf(). confFile is only assigned when loading from a file.
		FileOutputStream fos = null;
		log.debug("保存配置到文件:{}", confFile.getPath());
		try {
			fos = new FileOutputStream(confFile);
			// 添加注释来生成配置文件
			confProperties.store(fos, "ESBFileClientConfig");
		} catch (IOException ex) {
			log.error("配置文件保存失败!", ex);

			throw ex;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
					log.error("关闭流异常!", ex);
				}
			}
		}
	}

	/**
	 * Turns the write failure into FtpException FTSE0517 for callers that only declare
	 * FtpException.
	 */
	private void saveConf2() throws FtpException {
		try {
			saveConf();
		} catch (IOException e) {
			throw new FtpException("FTSE0517", e);
		}
	}

	/**
	 * 强制更新配置文件 通过API更新
	 * 
	 * @throws FtpException
	 */
	public boolean updateConf() throws FtpException {
		// Passes an empty node list and true to ClientHelper; fetchDataNodeList() makes the same
		// call with false.
		return ClientHelper.forceUpdateConf(this, new ArrayList<Node>(), true);
	}

	/**
	 * 更新配置
	 * 
	 * @throws FtpException
	 */
	public boolean updateConf(String nodesInfo, String serverNodelistVersion,
			String vsysmap) throws FtpException {
		// Text shorter than five characters is taken as carrying no node list, so nothing is
		// stored and false is returned; an empty JSON array "[]" has two characters and is
		// rejected.
		if (nodesInfo == null || nodesInfo.length() < 5) {
			return false;
		}

		log.debug("开始更新客户端dataNode列表...nodesInfo:{},serverNodelistVersion:{},vsysmap:{}"
				, nodesInfo, serverNodelistVersion, vsysmap);

		if (serverNodelistVersion == null)
			serverNodelistVersion = "";

		PropertiesTool.setByNullSafe(confProperties, NodesInfoFlag, nodesInfo);
		PropertiesTool.setByNullSafe(confProperties, NodelistVersionFlag,
				serverNodelistVersion);
		PropertiesTool
				.setByNullSafe(confProperties, VsysmapFlag, vsysmap);

		// Only confProperties and the file change here. Fields such as nodesInfo refresh on a
		// later init(), and the node getters reparse only if the stored version differs from the
		// cached one, so new JSON saved under an unchanged version is not picked up by them.
		saveConf2();
		updatedConfig = true;
		return true;
	}

	 
	/**
	 * Writes at most once per instance: after a successful updateConf(...), later calls return at
	 * once. A rejected update leaves updatedConfig false, so it can be retried.
	 */
	public void updateConfig(String nodesInfo,
			String serverNodelistVersion, String vsysmap)
			throws FtpException {
		if (updatedConfig) {
			return;
		}
		updateConf(nodesInfo, serverNodelistVersion,
				vsysmap);
	}

	/**
	 * 将容器里存储的nodeinfo,由json转换为bean, nodelist版本号未变时使用上次的结果
	 */
	private List<PushDataNodeInfo> nodesInfoToBean() {
		// Example: with cached version "7" and stored "7", the cached list is returned; with
		// stored "8", the JSON is reparsed and cached under "8". When both are null, each call
		// reparses.
		List<PushDataNodeInfo> infoList = lastInitedNodelist;
		String nodelistVersion = confProperties
				.getProperty(NodelistVersionFlag);
		if (lastInitedNodelistVersion == null
				|| !lastInitedNodelistVersion.equals(nodelistVersion)) {
			String nodesStr = confProperties.getProperty(NodesInfoFlag);
			CapabilityDebugHelper.markCurrTime("fetchDataNodeList-fromJson");
			// A RuntimeException from parsing is caught and logged by the list getters, but
			// propagates out of parseConf() into init().
			infoList = fromJson2NodeInfos(nodesStr);
			CapabilityDebugHelper.markCurrTime("fetchDataNodeList-fromJson2");
			lastInitedNodelistVersion = nodelistVersion;
			lastInitedNodelist = infoList;
		}
		return infoList;
	}

	/**
	 * 得到所有dataNodes, 主节点在前, 其余节点随机排序
	 */
	public List<Node> getDataNodeList(String sysName) {
		CapabilityDebugHelper.markCurrTime("getDataNodeListBegin");
		log.debug("获取客户端dataNode列表...");
		List<Node> nodes = new ArrayList<Node>();
		List<Node> masterNodes = new ArrayList<Node>();

		CapabilityDebugHelper.markCurrTime("getDataNodeList-try");
		try {
			List<PushDataNodeInfo> infoList = nodesInfoToBean();
			if (infoList != null) {
				for (PushDataNodeInfo nodeInfo : infoList) {
					Node node = new Node();
					node.setName(nodeInfo.getNodeName());
					String[] addrArr = nodeInfo.getAddr().split(":");
					node.setIp(addrArr[0]);
					node.setFtpServPort(Integer.parseInt(addrArr[1]));
					node.setCmdPort(NullDefTool.defNull(nodeInfo.getApiCmdPort(), 0));
					// Each node is built before the system filter, so a malformed addr in any
					// entry, even one for another system, ends the loop; nodes gathered before it
					// are still returned. A null sysName keeps every system.
					if(sysName != null && !sysName.equals(nodeInfo.getSysName())) {
						continue;
					}
					String ms = nodeInfo.getMs();
					// Only an ms value of "m" marks a master; any other value, including null,
					// goes to the pool that is shuffled.
					if ("m".equals(ms)) {
						masterNodes.add(node);
					} else {
						nodes.add(node);
					}
				}
			}
		} catch (RuntimeException e) {
			log.error("获取客户端dataNode列表err", e);
		}
		CapabilityDebugHelper.markCurrTime("getDataNodeList-try2");

		List<Node> randomNodes = new ArrayList<Node>();
		if (masterNodes.size() > 0) {
			randomNodes.addAll(masterNodes);
		}
		// Draws without replacement: each pass removes the chosen index, so three non-master nodes
		// take three passes and come out in random order after the masters, which keep their JSON
		// order.
		while (nodes.size() > 0) {
			int index = RandomSecurityHelper.nextInt(true, nodes.size());
			randomNodes.add(nodes.get(index));
			nodes.remove(index);
		}
		CapabilityDebugHelper.markCurrTime("getDataNodeListEnd");
		return randomNodes;
	}

	/**
	 * Tries the stored list first. While doneUpdateConfig is false, it then forces an update and
	 * tries again. An empty result at the end throws FTSE3011.
	 */
	public List<Node> fetchDataNodeList(String sysName) throws FtpException {
		List<Node> dataNodeList = getDataNodeList(sysName);
		if (dataNodeList.size() > 0) {
			return dataNodeList;
		}

		if (!doneUpdateConfig) {
			ClientHelper.forceUpdateConf(this, new ArrayList<Node>(), false);
			// The retry reads confProperties again through nodesInfoToBean(), so it only sees new
			// nodes if the update stored a different node-list version.
			dataNodeList = getDataNodeList(sysName);
			if (dataNodeList.size() > 0) {
				return dataNodeList;
			}
		}

		throw new FtpException("FTSE3011");
	}

	/**
	 * 得到所有dataNodes, 没有匹配节点时使用配置文件中指定的节点
	 */
	private List<Node> fetchDataNodeList0(String sysName) {
		CapabilityDebugHelper.markCurrTime("fetchDataNodeListBegin");
		log.debug("获取客户端dataNode列表...");
		List<Node> nodes = new ArrayList<Node>();
		List<Node> masterNodes = new ArrayList<Node>();
		List<Node> tmpAllDataNodes = new ArrayList<Node>();

		CapabilityDebugHelper.markCurrTime("fetchDataNodeList-try");
		try {
			List<PushDataNodeInfo> infoList = nodesInfoToBean();
			if (infoList != null) {
				for (PushDataNodeInfo nodeInfo : infoList) {
					Node node = new Node();
					node.setName(nodeInfo.getNodeName());
					String[] addrArr = nodeInfo.getAddr().split(":");
					node.setIp(addrArr[0]);
					node.setFtpServPort(Integer.parseInt(addrArr[1]));
					node.setCmdPort(NullDefTool.defNull(nodeInfo.getApiCmdPort(), 0));
					tmpAllDataNodes.add(node);
					// Unlike getDataNodeList(), every parsed node joins the all-nodes list before
					// the system filter.
					if(sysName != null && !sysName.equals(nodeInfo.getSysName())) {
						continue;
					}
					String ms = nodeInfo.getMs();
					if ("m".equals(ms)) {
						masterNodes.add(node);
					} else {
						nodes.add(node);
					}
				}
			}
		} catch (RuntimeException e) {
			log.error("获取客户端dataNode列表err", e);
		}
		CapabilityDebugHelper.markCurrTime("fetchDataNodeList-try2");
		if (defDataNodes == null) {
			defDataNodes = new ArrayList<Node>();
			String[] connArr = serversConnect.split(",");
			for (int i = 0; i < connArr.length; i++) {
				String[] arr = connArr[i].split(":");
				Node node = new Node();
				node.setName("DefCli" + i);
				node.setIp(arr[0]);
				node.setFtpServPort(Integer.parseInt(arr[1]));
				defDataNodes.add(node);
			}
		}

		// The servers.connect defaults join the shuffled pool only when no non-master node
		// matched. For one master and no others, the result is that master followed by the DefCli
		// nodes in random order.
		boolean ifNodesEmpty = (nodes.size() == 0);
		tmpAllDataNodes.addAll(defDataNodes);
		if (ifNodesEmpty) {
			nodes.addAll(defDataNodes);
		}

		List<Node> oldAllDataNodes = this.allDataNodes;
		this.allDataNodes = tmpAllDataNodes;
		oldAllDataNodes.clear();

		List<Node> randomNodes = new ArrayList<Node>();
		if (masterNodes.size() > 0) {
			randomNodes.addAll(masterNodes);
		}
		while (nodes.size() > 0) {
			int index = RandomSecurityHelper.nextInt(true, nodes.size());
			randomNodes.add(nodes.get(index));
			nodes.remove(index);
		}
		CapabilityDebugHelper.markCurrTime("fetchDataNodeListEnd");
		return randomNodes;
	}

	/**
	 * 如果本地版本号不为空,且本地实际容器内没有内容,则版本号为0
	 */
	public String getNodelistVersion2() {
		// Reports "0" when a version is known but nodesInfo is absent or shorter than five
		// characters after trimming. That value is written back to the field, so
		// getNodelistVersion() returns "0" afterwards too; a null version stays null.
		if (nodelistVersion != null && !"0".equals(nodelistVersion)
				&& (nodesInfo == null || nodesInfo.trim().length() < 5)) {
			nodelistVersion = "0";
		}
		return nodelistVersion;
	}

	/**
	 * 由json转换为bean
	 * 
	 * @param json
	 */
	private List<PushDataNodeInfo> fromJson2NodeInfos(String json) {
		// Reads only nodeName, addr, sysName and ms from each element, passing null as the fifth
		// constructor argument; an element that is not a JSON object makes getAsJsonObject()
		// throw.
		List<PushDataNodeInfo> infoList = new ArrayList<PushDataNodeInfo>();

		JsonArray jsonArray = GsonUtil.toJsonArray(json);
		for (JsonElement element : jsonArray) {
			JsonObject jsonObject = element.getAsJsonObject();
			String nodeName = GsonUtil.getAsStringByNullSafe(jsonObject, "nodeName");
			String addr = GsonUtil.getAsStringByNullSafe(jsonObject, "addr");
			String sysName = GsonUtil.getAsStringByNullSafe(jsonObject, "sysName");
			String ms = GsonUtil.getAsStringByNullSafe(jsonObject, "ms");
			PushDataNodeInfo nodeInfo = new PushDataNodeInfo(nodeName, addr, sysName,ms,null);

			infoList.add(nodeInfo);
		}
		return infoList;
	}

	/**
	 * 获取系统下的节点信息,不通过API更新
	 * 
	 * @throws FtpException
	 * @throws IOException
	 */
	public List<NodeInfo> updateAndGetNodeInfos(String sysname)
			throws FtpException, IOException {
		// A name found as a key in vsysMap is replaced by its mapped system name before matching.
		sysname = findTrueSysname(sysname);
		List<NodeInfo> nodeInfoList = new ArrayList<NodeInfo>();
		
		boolean updateSucc = false;
		if (updateSucc) {
			init();
		}
		// Reads the cached lastInitedNodelist, so results reflect the last parse rather than the
		// current properties; before any parse the result is empty.
		if (lastInitedNodelist != null) {
			for (PushDataNodeInfo info : lastInitedNodelist) {
				if (StringTool.equals(sysname, info.getSysName())) {
					nodeInfoList.add(convert(info));
				}
			}
		}
		return nodeInfoList;
	}

	/**
	 * 获取系统下的节点信息
	 * 
	 * @throws FtpException
	 */
	public List<NodeInfo> getNodeInfos(String sysname) throws FtpException {
		// Uses the same name mapping and matching as updateAndGetNodeInfos(), but declares only
		// FtpException.
		sysname = findTrueSysname(sysname);

		List<NodeInfo> nodeInfoList = new ArrayList<NodeInfo>();

		if (lastInitedNodelist != null) {
			for (PushDataNodeInfo info : lastInitedNodelist) {
				if (StringTool.equals(sysname, info.getSysName())) {
					nodeInfoList.add(convert(info));
				}
			}
		}

		return nodeInfoList;
	}

	/**
	 * Example: with vsysMap {"A":"B"}, "A" resolves to "B" and "C" stays "C". Mapping takes one
	 * step, so entries A→B and B→C still resolve A to B.
	 */
	private String findTrueSysname(String sysname) {
		String trueSysname = vsysMap.get(sysname);
		if (trueSysname != null) {
			return trueSysname;
		} else {
			return sysname;
		}
	}


	private NodeInfo convert(PushDataNodeInfo pushDataNodeInfo) {
		NodeInfo nodeInfo = new NodeInfo();
		nodeInfo.setName(pushDataNodeInfo.getNodeName());
		// addr must be host:port, or this throws; the command port is not carried into NodeInfo.
		String[] ipPortArr = pushDataNodeInfo.getAddr().split(":");
		nodeInfo.setIp(ipPortArr[0]);
		nodeInfo.setPort(Integer.parseInt(ipPortArr[1]));
		nodeInfo.setSysname(pushDataNodeInfo.getSysName());
		return nodeInfo;
	}

	private void parseVsysmapJson(String vsysmapJson) {
		// The current map is cleared first, so an absent or empty vsysmap leaves no stale entries.
		// A parsed map then replaces the field object, so a reference taken earlier from
		// getVsysMap() is left emptied.
		vsysMap.clear();
		if (vsysmapJson == null || vsysmapJson.length() == 0) {
			return;
		}
		Map<String, String> map = GsonUtil.fromJson(vsysmapJson,
				new TypeToken<Map<String, String>>() {
				});
		if (map != null) {
			vsysMap = map;
		}
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getApiCmdPort() {
		return apiCmdPort;
	}

	public void setApiCmdPort(int apiCmdPort) {
		this.apiCmdPort = apiCmdPort;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getPasswdMd5() {
		return passwdMd5;
	}

	public void setPasswdMd5(String passwdMd5) {
		this.passwdMd5 = passwdMd5;
	}

	public boolean isUsedTargetNode() {
		return usedTargetNode;
	}

	public void setUsedTargetNode(boolean usedTargetNode) {
		this.usedTargetNode = usedTargetNode;
	}

	/**
	 * Returns the live list, which the next rebuild by parseConf() or fetchDataNodeList0() clears.
	 */
	public List<Node> getAllDataNodes() {
		return allDataNodes;
	}

	public void setAllDataNodes(List<Node> allDataNodes) {
		this.allDataNodes = allDataNodes;
	}

	public boolean isDoneUpdateNodeInfoByOther() {
		return doneUpdateNodeInfoByOther;
	}

	public void setDoneUpdateNodeInfoByOther(boolean doneUpdateNodeInfoByOther) {
		this.doneUpdateNodeInfoByOther = doneUpdateNodeInfoByOther;
	}

	public String getApiVersion() {
		return apiVersion;
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	public String getNodesInfo() {
		return nodesInfo;
	}

	public void setNodesInfo(String nodesInfo) {
		this.nodesInfo = nodesInfo;
	}

	public String getNodelistVersion() {
		return nodelistVersion;
	}

	public void setNodelistVersion(String nodelistVersion) {
		this.nodelistVersion = nodelistVersion;
	}

	/**
	 * Returns the live map, which parseVsysmapJson() clears on each parse.
	 */
	public Map<String, String> getVsysMap() {
		return vsysMap;
	}

	public boolean isUpdatedConfig() {
		return updatedConfig;
	}

	public void setUpdatedConfig(boolean updatedConfig) {
		this.updatedConfig = updatedConfig;
	}

	public boolean isDoneUpdateConfig() {
		return doneUpdateConfig;
	}

	public void setDoneUpdateConfig(boolean doneUpdateConfig) {
		this.doneUpdateConfig = doneUpdateConfig;
	}

	public boolean isByApi() {
		return byApi;
	}

	public void setByApi(boolean byApi) {
		this.byApi = byApi;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	/**
	 * Milliseconds after loadConf(); the setter stores whatever unit it is given.
	 */
	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	//************* 存储服务配置  *****************/
	private String endpoint = "";
	/**
	 * loadConf() sets these from the endpoint, accessKeyId, accessKeySecret and bucketName
	 * properties; a key absent from confProperties sets the field to null, replacing the empty
	 * default. With FTPConfig.config false none of these keys is copied in.
	 */
	private String accessKeyId = "";
	private String accessKeySecret = "";
	private String bucketName = "";

	private static final String endpointFlag = "endpoint";
	private static final String accessKeyIdFlag = "accessKeyId";
	private static final String accessKeySecretFlag = "accessKeySecret";
	private static final String bucketNameFlag = "bucketName";
	
	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public void setAccessKeyId(String accessKeyId) {
		this.accessKeyId = accessKeyId;
	}

	public String getAccessKeySecret() {
		return accessKeySecret;
	}

	public void setAccessKeySecret(String accessKeySecret) {
		this.accessKeySecret = accessKeySecret;
	}
	
	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	/**
	 * Re-reads the property on each call, so a value given to setSM4Code() is replaced by the
	 * confProperties value at the next get.
	 */
	public String getSM4Code() {
		SM4Code = confProperties.getProperty("SM4Code");
		return SM4Code;
	}

	public void setSM4Code(String sM4Code) {
		SM4Code = sM4Code;
	}
}
