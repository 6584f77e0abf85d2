package com.renribex.fts.client;

import com.renribex.fts.security.LogSecurityHelper;
import com.renribex.ftsp.util.CloseUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each public call overwrites the shared fields before sending, so one instance carries state from
 * call to call. subDir keeps whatever the last directory call set, since the file calls never
 * reset it.
 */
public class FtspXmlTransRequest {
	private static final Logger LOGGER = LoggerFactory.getLogger(FtspXmlTransRequest.class);
	// 字符集
	private final String charset = "UTF-8";
	// 传输的节点IP地址
	private String address = "";
	// 传输的节点端口
	private int port = 6005;
	// 操作标识（默认为0）
	private String opFlag = "0";
	// socket读超时时间，默认60秒
	private int timeOut = 60 * 1000;
	// dispatcher的code,true代表中转
	private String isDispatcher = "false";
	// 用户编号
	private String uid = "";
	// 传输编码
	private String tranCode = "";
	// 客户端的文件名
	private String clientFileName = "";
	// 服务端文件名
	private String fileName = "";
	// 需要同步的目录是否包含子目录
	private String subDir = "true";

	/**
	 * 广播文件
	 * 
	 * @param nodeAddress
	 *            节点地址
	 * @param clientFileName
	 *            客户端的文件名
	 * @param targetFileName
	 *            服务端的目标文件名
	 * @param castId
	 *            广播编码
	 * @param async
	 *            是否异步，true=异步，false=同步
	 * @return 响应报文，失败或无响应时为null
	 */
	public String broadcastFile(String nodeAddress, String clientFileName, String targetFileName, String castId,
			boolean async) {
		this.address = nodeAddress;
		this.clientFileName = clientFileName;
		this.fileName = targetFileName;

		// 普通传输的msg_flag(0x601) 异步处理的msg_flag(0x701)
		// 201：上传，202：下载，801：订阅，501：广播
		String fileMsgFlag = "601";
		if (async) {
			fileMsgFlag = "701";
		}

		// castId goes in the tranCode slot and uid is null, so the XML gets castId and tranCode
		// tags with the same value and no Uid tag.
		String xml = getXml(clientFileName, fileName, fileMsgFlag, "501", castId, null);
		return send(xml);
	}

	/**
	 * 广播目录
	 * 
	 * @param nodeAddress
	 *            节点地址
	 * @param clientFileName
	 *            客户端的文件名
	 * @param targetFileName
	 *            服务端的目标文件名
	 * @param castId
	 *            广播编码
	 * @param async
	 *            是否异步，true=异步，false=同步
	 * @param subDir
	 *            同步的目录是否包含子目录，true=包含，false=不包含
	 * @return 响应报文，失败或无响应时为null
	 */
	public String broadcastDir(String nodeAddress, String clientFileName, String targetFileName, String castId,
			boolean async, boolean subDir) {
		this.address = nodeAddress;
		this.clientFileName = clientFileName;
		this.fileName = targetFileName;
		this.subDir = String.valueOf(subDir);

		String fileMsgFlag = "601";
		if (async) {
			fileMsgFlag = "701";
		}

		String xml = getXml(clientFileName, fileName, fileMsgFlag, "501", castId, null);
		return send(xml);
	}

	/**
	 * 订阅文件（点对点）
	 * 
	 * @param nodeAddress
	 *            节点地址
	 * @param uid
	 *            用户编码
	 * @param tranCode
	 *            传输编码
	 * @param clientFileName
	 *            客户端的文件名
	 * @param targetFileName
	 *            服务端的目标文件名
	 * @param subscribeId
	 *            订阅编号
	 * @return 响应报文，失败或无响应时为null
	 */
	public String subscribeFile(String nodeAddress, String uid, String tranCode, String clientFileName,
			String targetFileName, String subscribeId) {
		this.address = nodeAddress;
		this.clientFileName = clientFileName;
		this.fileName = targetFileName;
		this.uid = uid;
		this.tranCode = tranCode;
		// 订阅的msgFlag(0x0801)
		String xml = getXml(clientFileName, fileName, "801", subscribeId, tranCode, uid);
		return send(xml);
	}

	/**
	 * 订阅目录 （点对点）
	 * 
	 * @param nodeAddress
	 *            节点地址
	 * @param uid
	 *            用户编码
	 * @param tranCode
	 *            传输编码
	 * @param clientFileName
	 *            客户端的文件名
	 * @param targetFileName
	 *            服务端的目标文件名
	 * @param subscribeId
	 *            订阅编号
	 * @param subDir
	 *            同步的目录是否包含子目录，true=包含，false=不包含
	 * @return 响应报文，失败或无响应时为null
	 */
	public String subscribeDir(String nodeAddress, String uid, String tranCode, String clientFileName,
			String targetFileName, String subscribeId, boolean subDir) {
		this.address = nodeAddress;
		this.clientFileName = clientFileName;
		this.fileName = targetFileName;
		this.uid = uid;
		this.tranCode = tranCode;
		this.subDir = String.valueOf(subDir);

		// 订阅目录的msgFlag(0x0804)
		String xml = getXml(clientFileName, fileName, "804", subscribeId, tranCode, uid);
		return send(xml);
	}

	/**
	 * 点对点传输文件上传
	 * 
	 * @param nodeAddress
	 *            节点地址
	 * @param uid
	 *            用户编码
	 * @param tranCode
	 *            传输编码
	 * @param clientFileName
	 *            客户端的文件名
	 * @param targetFileName
	 *            服务端的目标文件名
	 * @param async
	 *            是否异步，true=异步，false=同步
	 * @return 响应报文，失败或无响应时为null
	 */
	public String uploadFile(String nodeAddress, String uid, String tranCode, String clientFileName,
			String targetFileName, boolean async) {
		this.address = nodeAddress;
		this.clientFileName = clientFileName;
		this.fileName = targetFileName;
		this.uid = uid;
		this.tranCode = tranCode;
		String xml = getXml(clientFileName, fileName, async ? "701" : "601", "201", tranCode, uid);
		return send(xml);
	}

	/**
	 * 点对点传输目录上传
	 * 
	 * @param nodeAddress
	 *            节点地址
	 * @param uid
	 *            用户编码
	 * @param tranCode
	 *            传输编码
	 * @param clientFileName
	 *            客户端的文件名
	 * @param targetFileName
	 *            服务端的目标文件名
	 * @param async
	 *            是否异步，true=异步，false=同步
	 * @param subDir
	 *            同步的目录是否包含子目录，true=包含，false=不包含
	 * @return 响应报文，失败或无响应时为null
	 */
	public String uploadDir(String nodeAddress, String uid, String tranCode, String clientFileName,
							String targetFileName, boolean async, boolean subDir) {
		this.address = nodeAddress;
		this.clientFileName = clientFileName;
		this.fileName = targetFileName;
		this.uid = uid;
		this.tranCode = tranCode;
		this.subDir = String.valueOf(subDir);
		String xml = getXml(clientFileName, fileName, async ? "701" : "601", "201", tranCode, uid);
		return send(xml);
	}

	/**
	 * 下载文件（点对点）
	 * 
	 * @param nodeAddress
	 *            节点地址
	 * @param uid
	 *            用户编码
	 * @param tranCode
	 *            传输编码
	 * @param clientFileName
	 *            客户端的文件名
	 * @param targetFileName
	 *            服务端的目标文件名
	 * @param async
	 *            是否异步，true=异步，false=同步
	 * @return 响应报文，失败或无响应时为null
	 */
	public String downloadFile(String nodeAddress, String uid, String tranCode, String clientFileName,
			String targetFileName, boolean async) {
		this.address = nodeAddress;
		this.clientFileName = clientFileName;
		this.fileName = targetFileName;
		this.uid = uid;
		this.tranCode = tranCode;
		String xml = getXml(clientFileName, fileName, async ? "701" : "601", "202", tranCode, uid);
		return send(xml);
	}

	/**
	 * 点对点传输目录下载
	 * 
	 * @param nodeAddress
	 *            节点地址
	 * @param uid
	 *            用户编码
	 * @param tranCode
	 *            传输编码
	 * @param clientFileName
	 *            客户端的文件名
	 * @param targetFileName
	 *            服务端的目标文件名
	 * @param async
	 *            是否异步，true=异步，false=同步
	 * @param subDir
	 *            同步的目录是否包含子目录，true=包含，false=不包含
	 * @return 响应报文，失败或无响应时为null
	 */
	public String downloadDir(String nodeAddress, String uid, String tranCode, String clientFileName,
							  String targetFileName, boolean async, boolean subDir) {
		this.address = nodeAddress;
		this.clientFileName = clientFileName;
		this.fileName = targetFileName;
		this.uid = uid;
		this.tranCode = tranCode;
		this.subDir = String.valueOf(subDir);

		String xml = getXml(clientFileName, fileName, async ? "701" : "601", "202", tranCode, uid);
		return send(xml);
	}

	/**
	 * 生成xml请求报文
	 * 
	 * @return xml请求报文
	 */
	private String getXml(String clientFileName, String fileName, String fileMsgFlag, String transType, String tranCode,
			String uid) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><FileRoot>");

		// Null or empty names are left out, while opFlag, subDir and isDispatcher are always
		// written.
		if (StringUtils.isNotEmpty(clientFileName)) {
			appendTag(sb, "ClientFileName", clientFileName);
		}
		if (StringUtils.isNotEmpty(fileName)) {
			appendTag(sb, "FileName", fileName);
		}
		// 根据不同情况
		if (StringUtils.isNotEmpty(fileMsgFlag)) {
			appendTag(sb, "FileMsgFlag", fileMsgFlag);
			// castId reuses the tranCode argument. For broadcasts the flag is 601 or 701, so the
			// tag is written by the transType check below.
			if (fileMsgFlag.equals("501") || fileMsgFlag.equals("504")) {
				appendTag(sb, "castId", tranCode);
			}
		}
		// 根据不同情况
		if (StringUtils.isNotEmpty(transType)) {
			appendTag(sb, "transType", transType);
			if (transType.equals("501") || transType.equals("504")) {
				appendTag(sb, "castId", tranCode);
			}
		}

		if (StringUtils.isNotEmpty(tranCode)) {
			appendTag(sb, "tranCode", tranCode);
		}
		if (StringUtils.isNotEmpty(uid)) {
			appendTag(sb, "Uid", uid);
		}
		appendTag(sb, "opFlag", opFlag);
		appendTag(sb, "subDir", subDir);
		appendTag(sb, "isDispatcher", isDispatcher);
		sb.append("<absolutePath>true</absolutePath>");
		sb.append("<msgType>0</msgType></FileRoot>");

		return sb.toString();
	}

	/**
	 * Socket通信（同步跟异步）
	 * 
	 * @return 响应报文，失败或无响应时为null
	 */
	public String send(String xml) {

		Socket sc = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			System.out.println("----- 请求报文 开始-----");
			System.out.println(xml);
			System.out.println("----- 请求报文 结束-----");

			// The 60 s read timeout set next applies to each read. A timeout is an IOException and
			// ends in a null return.
			sc = new Socket(address, port);
			// 读取输入流超时
			sc.setSoTimeout(timeOut);

			//---HEAD---//
			out = new DataOutputStream(sc.getOutputStream());
			// The prefix counts bytes, not characters, so multibyte UTF-8 text makes it larger
			// than xml.length(). For example, a 245-byte body is sent as "000245" followed by the
			// body, and bodies of 1000000 bytes or more give a prefix longer than six digits.
			byte[] body = xml.getBytes(charset);
			// 请求报文第一个6字节为长度
			String lenPrefix = String.format("%06d", body.length);

			// 发送报文
			out.write(lenPrefix.getBytes(charset));
			out.write(body);

			// 读取返回结果报文头
			// 先读取6字节，该6字节为长度
			byte[] headLen = new byte[6];
			// 本机读取字节流
			in = new DataInputStream(sc.getInputStream());
			// Reads until six bytes or the end of the stream, as the reply may come in several
			// segments. If the peer closes without sending, the buffer stays as zero bytes, trim
			// strips them, and send returns null.
			IOUtils.read(in, headLen, 0, 6);
			String resStr = new String(headLen, charset).trim();
			// A non-numeric prefix makes parseInt throw NumberFormatException, which is not caught
			// here.
			if (StringUtils.isNotEmpty(resStr)) {
				// 读取结果报文
				int len = Integer.parseInt(resStr);
				byte[] tmpBuf = new byte[len];
				IOUtils.read(in, tmpBuf, 0, len);
				String str = new String(tmpBuf, charset);
				System.out.println("----- 传输结果 开始-----");
				System.out.println(str);
				System.out.println("----- 传输结果 结束-----");
				return str;
			} else {
				System.out.println("无响应数据");
			}
		} catch (IOException e) {
			// Network failures are logged and become a null return, the same result as an empty
			// reply.
			LOGGER.error(LogSecurityHelper.getSafeLogParam(e.getMessage()), e);
		} finally {
			// The streams and the socket are closed on every path, including the early return.
			CloseUtil.safeClose(in);
			CloseUtil.safeClose(out);
			CloseUtil.safeClose(sc);
		}
		return null;
	}

	private StringBuilder appendTag(StringBuilder sb, String tag, String value) {
		// The value is escaped, but the tag name is not.
		return sb.append("<").append(tag).append(">").append(escapeXmlText(value)).append("</").append(tag).append(">");
	}

	/**
	 * All five predefined XML entities are replaced, so a value cannot open or close an element.
	 * Null comes back as null, which StringBuilder appends as the text "null".
	 */
	private static String escapeXmlText(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder escaped = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			case '\'':
				escaped.append("&apos;");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
