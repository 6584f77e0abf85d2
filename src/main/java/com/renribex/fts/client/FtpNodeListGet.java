/*
 * Fetches the node list from a server over one socket. doGet runs connect, initReq and getNodeList
 * in that order and closes the socket in all cases. The server speaks first: connect reads an
 * InitDto whose seq initReq mixes into the password, and whose nano tags every later log line.
 * getNodeList sends the request on the same streams and keeps the response. updateConfig and
 * getListRspDto read that stored response, so they only have data after a successful doGet.
 */
package com.renribex.fts.client;

import com.renribex.fts.common.FtpException;
import com.renribex.fts.constant.SysConst;
import com.renribex.fts.dto.InitDto;
import com.renribex.fts.dto.NodeListReqDto;
import com.renribex.fts.dto.NodeListRspDto;
import com.renribex.fts.helper.DtoStreamChunkHelper;
import com.renribex.fts.helper.PasswordHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取节点列表的逻辑类
 */
public class FtpNodeListGet extends BaseFtp {
	private static final Logger log = LoggerFactory.getLogger(FtpNodeListGet.class);
	/**sysname**/
	private String sysname;
	/**clientNodelistVersion**/
	private String clientNodelistVersion;
	/**网络句柄**/
	private Socket socket;
	private InputStream in;
	private OutputStream out;
	private InitDto initDto;	
	private NodeListReqDto listReqDto;
	private NodeListRspDto listRspDto;	
	/**
	 * Hides the inherited public config field; every method here uses this one, set by the
	 * constructor.
	 */
	private FtpClientConfig config;
	private long nano;
	/**服务器发送的随机数**/
	private String seq;	
    /**超时等待限制**/
    private int timeOutInterval = SysConst.DefConnectTimeOutInterval;
    /**超时次数**/
	private int timeOutRetryCount = SysConst.DefConnectTimeOutRetryCount;    
    /**当前超时值**/
	private int currTimeOut;
	
	public FtpNodeListGet(String sysname,String clientNodelistVersion,FtpClientConfig config){
		this.sysname =sysname;
		this.clientNodelistVersion = clientNodelistVersion;
		this.config = config;
	}

	public boolean doGet() throws IOException, FtpException {
		try {
			connect();			
			initReq();
			getNodeList();
		}catch(FtpException e){
			// nano is still 0 here if the failure came before the InitDto was read.
			log.debug("nano:{}#下载失败#errCode:{},errMsg:{}",nano,e.getCode(),e.getMessage(),e);
			throw e;
		}
		finally {
			if (socket != null) {
				socket.close();
			}

		}

		return true;
	}

	/**
	 * 下载节点列表时的连接处理,连接超时后按递增的超时时间重复尝试
	 *
	 */
	private void connect() throws IOException, FtpException {
		// Each try builds a new socket with connect timeout i times the interval, so an interval
		// of 3000 gives 3000, 6000, 9000 ms; only the last failure is thrown.
		for (int i = 1; i <= timeOutRetryCount; i++) {
			try {
				//连接超时时间为 i*timeOutInterval
				currTimeOut = i * timeOutInterval;
				connect(currTimeOut);
				break;
			} catch (IOException e) {
				log.debug("nano:{}#connect failed#addr:{}:{}#超时次数:{}, 时间:{}",nano, config.getServerIp(), config.getPort(),i,currTimeOut,e);
				if(i==timeOutRetryCount){
					throw e;
				}
			}
		}

		in = socket.getInputStream();
		out = socket.getOutputStream();
		// Uses BaseFtp's read retry, and an ExceptionDto from the server becomes an FtpException
		// here.
		initDto = readDtoAndCheck(socket, in, InitDto.class);
		this.nano = initDto.getNano();
		this.seq = initDto.getSeq();
	}

	/**
	 * 新建socket,并处理超时时间
	 *
	 * @param timeout 连接超时时间
	 */
	private void connect(int timeout) throws IOException, FtpException {
		socket = new Socket();
		SocketAddress socketAddress = new InetSocketAddress(config.getServerIp(), config.getPort());
		socket.connect(socketAddress, timeout);
	}
	
	private void initReq() throws IOException, FtpException{
		listReqDto = new NodeListReqDto();
		listReqDto.setApiVersion(config.getApiVersion());
		listReqDto.setUid(config.getUid());
		//由密码MD5与seq计算得出的值
		listReqDto.setPasswd(PasswordHelper.convert(config.getPasswdMd5(),this.seq));
		listReqDto.setSysname(sysname);
		listReqDto.setClientNodelistVersion(clientNodelistVersion);
		
	}
	
    /**
     * 获取节点列表
     * 
     * @throws IOException
     * @throws FtpException 
     */
    private void getNodeList() throws IOException,FtpException{
    	DtoStreamChunkHelper.writeAndFlushDto(out,listReqDto);

        listRspDto = readDtoAndCheck(socket, in, NodeListRspDto.class);
        log.debug("nano:{}#返回的节点列表:{}",this.nano,listRspDto.getNodesData());	    
		// A reply that is not authorised is thrown with the server's own code and message; doGet
		// logs it and rethrows.
		if(!listRspDto.isAuth()){
			throw new FtpException(listRspDto.getErrCode(),listRspDto.getNano(), listRspDto.getErrMsg());
		}        
    }
        

	
	/**
	 * 更新配置
	 */
	public void updateConfig() throws FtpException{

		// listRspDto is null until getNodeList has stored a reply, so calling this first throws
		// NullPointerException.
		config.updateConfig(listRspDto.getNodesData(), listRspDto.getServerNodelistVersion(),listRspDto.getVsysmap());

	}	
	public NodeListRspDto getListRspDto() {
		return listRspDto;
	}

	/**
	 * 获取超时等待时间
	 * @return 超时等待时间
	 */
	public int getTimeOutInterval() {
		return timeOutInterval;
	}

	/**
	 * 设置超时等待时间
	 */
	public void setTimeOutInterval(int timeOutInterval) {
		// Takes effect only on the next connect, as the delay of try i is i times this value.
		this.timeOutInterval = timeOutInterval;
	}

	/**
	 * 获取超时次数
	 * @return 超时次数
	 */
	public int getTimeOutRetryCount() {
		return timeOutRetryCount;
	}

	/**
	 * 设置超时次数
	 */
	public void setTimeOutRetryCount(int timeOutRetryCount) {
		this.timeOutRetryCount = timeOutRetryCount;
	}

}
