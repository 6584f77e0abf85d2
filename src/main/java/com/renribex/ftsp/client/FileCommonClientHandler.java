/*
 * Shared base for Netty client handlers: commonChannelActive fills in the client host when it is
 * unset and starts the transfer, encryptAndCompress prepares an outgoing chunk, and
 * decryptAndDecompress undoes that on an incoming one. Both transforms read the same transMode
 * from the file config, so sender and receiver must agree on it. tmpFileRenameToLocalFile moves
 * the finished temporary file to the configured local name.
 */
package com.renribex.ftsp.client;

import com.renribex.fts.common.FtpException;
import com.renribex.ftsp.constant.TransMode;
import com.renribex.ftsp.entity.ChunkFile;
import com.renribex.ftsp.entity.FtspCommonFile;
import com.renribex.ftsp.util.ChannelUtil;
import com.renribex.ftsp.util.FileUtil;
import com.renribex.ftsp.util.compress.CompressUtil;
import com.renribex.ftsp.util.sm.SM4Utils;

import io.netty.channel.ChannelInboundHandlerAdapter;

import java.io.File;

/**
 * 六个客户端处理器的公共部分：传输开始、分片的加密压缩及其逆过程、临时文件转正
 */
public abstract class FileCommonClientHandler extends ChannelInboundHandlerAdapter {

    /**
     * 连接建立：记录客户端地址并开始传输
     */
    protected void commonChannelActive(FtspCommonFile ftspCommonFile) {
        // An already configured client host is kept; only a missing one is taken from the channel
        // helper.
        if (null == ftspCommonFile.getFtspFileConfig().getClientHost()) {
            ftspCommonFile.getFtspFileConfig().setClientHost(ChannelUtil.getLocalAddress());
        }
        ftspCommonFile.transBegin();
    }

    /**
     * 发送前按传输模式先加密后压缩，结果放入分片
     */
    protected void encryptAndCompress(FtspCommonFile ftspCommonFile, ChunkFile chunkFile, byte[] bytes)
            throws FtpException {
        int transMode = ftspCommonFile.getFtspFileConfig().getTransMode();
        // Encrypt before compress; the receiving side must apply the reverse order, decompress
        // then decrypt, or decryption sees compressed bytes.
        if (TransMode.isEncrypt(transMode)) {
            bytes = SM4Utils.getInstance().encryptFileData(bytes);
        }
        if (TransMode.isCompress(transMode)) {
            bytes = CompressUtil.compress(bytes);
        }
        chunkFile.setContent(bytes);
    }

    /**
     * 接收后按传输模式先解压后解密，结果放回分片
     */
    protected void decryptAndDecompress(FtspCommonFile ftspCommonFile, ChunkFile chunkFile) throws FtpException {
        byte[] bytes = chunkFile.getContent();
        int transMode = ftspCommonFile.getFtspFileConfig().getTransMode();
        // Reverse of encryptAndCompress: decompressing first recovers the ciphertext that was
        // compressed.
        if (TransMode.isCompress(transMode)) {
            bytes = CompressUtil.decompress(bytes);
        }
        if (TransMode.isEncrypt(transMode)) {
            bytes = SM4Utils.getInstance().decryptFileData(bytes);
        }
        chunkFile.setContent(bytes);
    }

    /**
     * 校验通过的临时文件重命名为本地文件
     */
    protected boolean tmpFileRenameToLocalFile(FtspCommonFile ftspCommonFile, File tmpFile) {
        return FileUtil.renameFile(tmpFile, new File(ftspCommonFile.getFtspFileConfig().getLocalFileName()));
    }
}
