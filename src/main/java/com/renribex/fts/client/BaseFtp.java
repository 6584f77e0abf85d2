package com.renribex.fts.client;

import com.renribex.fts.common.FtpException;
import com.renribex.fts.constant.SysConst;
import com.renribex.ftsp.util.compress.CompressFactory;
import com.renribex.fts.dto.BaseDto;
import com.renribex.fts.dto.ExceptionDto;
import com.renribex.fts.helper.DtoPrintHelper;
import com.renribex.fts.helper.DtoStreamChunkHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.commons.io.input.BoundedInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基本的ftp功能类,包含server与client通用的函数
 */
public abstract class BaseFtp {
    private static final Logger log = LoggerFactory.getLogger(BaseFtp.class);
    protected boolean byClient ;
    /**初始化socket 需要的参数**/
	public FtpClientConfig config;
	/**对象名称**/
	public String objectName="";
	/**存储桶名称**/
	public String bucketName="";
	/**断点续传标识,对象存储接口用**/
	public String uploadId="";

    /**
     * 检查dto的end标识
     * @param dto
     * @throws FtpException
     */
    protected void checkDtoEnded(BaseDto dto) throws FtpException {
        if(dto.isEnd()){
            throw new FtpException("end");
        }
    }

    /**
     * Reads one message, retrying on a read timeout that came before any byte of it, with a read
     * timeout that grows by 2000 ms per try: 2000, 4000, and so on up to 600000 ms on the 300th
     * try, about 25 hours in all. Other I/O errors, and a timeout in the middle of a message,
     * reach the caller at once.
     */
    protected <T extends BaseDto> T readDtoAndCheck(Socket socket, InputStream in, Class<T> tClass)
            throws IOException, FtpException {
        T dto = null;
        int timeOutInterval = SysConst.DefSoTimeOutInterval;
        int timeOutRetryCount = SysConst.DefSoTimeOutRetryCount;
        int currTimeOut = 0;
        BoundedInputStream counted = null;
        for (int i = 1; i <= timeOutRetryCount; i++) {
            try {
                //设置读超时，socket如果超过读超时时间，会抛出SocketTimeoutException: Read timed out异常
                //每次重试时读超时时间递增
                currTimeOut = i * timeOutInterval;
                counted = BoundedInputStream.builder().setInputStream(in).get();
                dto = readDtoAndCheck(socket, counted, tClass, currTimeOut);
                break;
            } catch (SocketTimeoutException e) {
                // 已读入部分报文时重试会与流错位
                if (i == timeOutRetryCount || counted.getCount() > 0) {
                    throw e;
                }
            }
        }
        return dto;
    }

    protected <T extends BaseDto> T readDtoAndCheck(Socket socket, InputStream in, Class<T> tClass,int timeout)
            throws IOException, FtpException {
        // The timeout stays set on the socket after this read returns.
        socket.setSoTimeout(timeout);
        BaseDto dto = DtoStreamChunkHelper.readDto(in);
        DtoPrintHelper.print(dto);
        // An error message from the peer becomes an FtpException carrying its code and nano.
        if (dto instanceof ExceptionDto) {
            ExceptionDto exceptionDto = (ExceptionDto) dto;
            throw new FtpException(exceptionDto.getErrCode(), exceptionDto.getNano(),exceptionDto.getErrMsg());
        }
        // This cast is unchecked, so a message of another type fails only where the caller assigns
        // it.
        return (T) dto;
    }

    public byte[] compress(byte[] src, String compressFlag) throws IOException, FtpException {
        // Any failure of the codec, checked or not, is wrapped with an empty message and the cause
        // is kept.
        try{
            return CompressFactory.compress(src,compressFlag);
        }catch (Exception e){
            throw new FtpException("",e);
        }
    }

    protected byte[] decompress(byte[] src, String compressFlag) throws IOException, FtpException  {
        try{
            return CompressFactory.decompress(src,compressFlag);
        }catch (Exception e){
            throw new FtpException("",e);
        }
    }

    public final void setByClient(boolean byClient) {
        this.byClient = byClient;
    }

}
