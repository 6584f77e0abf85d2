/*
 * Serves one Netty connection of the chunk-framed binary protocol. Frames are cut by a 4-byte
 * length prefix, decoded with DtoStreamChunkHelper, and every reply is stamped with this
 * connection's nano. On being added, the handler sends an InitDto carrying a random seq. That seq
 * salts the PasswordHelper.convert check of both the MD5 and the SM4-prefixed password forms,
 * which guards node-list and download-auth requests. A successful auth of an existing file stores
 * it. Only then are data requests served as pieces, compressed then SM4-encrypted, with the last
 * piece carrying the file's MD5. An end request closes the connection; anything else gets an
 * ExceptionDto and a close.
 */
package com.renribex.stub;

import com.renribex.fts.common.Md5Alg;
import com.renribex.fts.constant.SysCfg;
import com.renribex.fts.dto.BaseBusiDto;
import com.renribex.fts.dto.BaseDto;
import com.renribex.fts.dto.ExceptionDto;
import com.renribex.fts.dto.FileDownloadAuthReqDto;
import com.renribex.fts.dto.FileDownloadAuthRspDto;
import com.renribex.fts.dto.FileDownloadDataReqDto;
import com.renribex.fts.dto.FileDownloadDataRspDto;
import com.renribex.fts.dto.InitDto;
import com.renribex.fts.dto.NodeListReqDto;
import com.renribex.fts.dto.NodeListRspDto;
import com.renribex.fts.helper.DtoStreamChunkHelper;
import com.renribex.fts.helper.FileMd5Helper;
import com.renribex.fts.helper.PasswordHelper;
import com.renribex.fts.security.RandomSecurityHelper;
import com.renribex.fts.utils.MD5Util;
import com.renribex.ftsp.constant.FtspResponseConstant;
import com.renribex.ftsp.constant.StrConstant;
import com.renribex.ftsp.util.PathUtil;
import com.renribex.ftsp.util.compress.CompressFactory;
import com.renribex.ftsp.util.sm.SM4Utils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * STAND-IN (not the real server): the older binary, chunk-framed protocol of the file node
 * (frames of DtoStreamChunkHelper). It greets with an InitDto (nano, seq), checks the password as
 * PasswordHelper.convert computes it, hands out the node list (stub.nodes, or this server as the
 * master node) and serves stored files in pieces: gzip first, then SM4 with the client's SM4 code,
 * the last piece carrying the file's MD5.
 */
public class FtsStubHandler extends ChannelInboundHandlerAdapter {

    private static final Logger LOGGER = LoggerFactory.getLogger(FtsStubHandler.class);

    private final StubSettings settings;
    private final long nano = System.nanoTime();
    private final String seq = RandomSecurityHelper.randomString(3, 16);
    /** the file this connection was authorised to download */
    private File file;

    FtsStubHandler(StubSettings settings) {
        this.settings = settings;
    }

    static void install(ChannelPipeline pipeline, StubSettings settings) {
        pipeline.addLast(new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 4), new FtsStubHandler(settings));
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) throws IOException {
        InitDto init = new InitDto();
        init.setSeq(seq);
        write(ctx, init);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        BaseDto dto;
        ByteBuf frame = (ByteBuf) msg;
        try (InputStream in = new ByteBufInputStream(frame, true)) {
            dto = DtoStreamChunkHelper.readDto(in);
        }
        if (dto instanceof NodeListReqDto) {
            nodeList(ctx, (NodeListReqDto) dto);
        } else if (dto instanceof FileDownloadAuthReqDto) {
            downloadAuth(ctx, (FileDownloadAuthReqDto) dto);
        } else if (dto instanceof FileDownloadDataReqDto && dto.isEnd()) {
            ctx.close();
        } else if (dto instanceof FileDownloadDataReqDto && null != file) {
            downloadData(ctx, (FileDownloadDataReqDto) dto);
        } else {
            error(ctx, FtspResponseConstant.PARAM_ERROR, "unexpected " + dto.getChunkType());
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws IOException {
        LOGGER.error("stub connection failed", cause);
        error(ctx, FtspResponseConstant.SYSTEM_ERROR, cause.getMessage());
    }

    private void write(ChannelHandlerContext ctx, BaseDto dto) throws IOException {
        dto.setNano(nano);
        ByteBuf buf = ctx.alloc().buffer();
        DtoStreamChunkHelper.writeAndFlushDto(new ByteBufOutputStream(buf), dto);
        ctx.writeAndFlush(buf);
    }

    private void error(ChannelHandlerContext ctx, FtspResponseConstant code, String message) throws IOException {
        ExceptionDto error = new ExceptionDto();
        error.setErrCode(code.getCode());
        error.setErrMsg(code.getMessage() + ":" + message);
        write(ctx, error);
        ctx.close();
    }

    /**
     * Null when uid and password pass, else the failure (also written into the reply).
     */
    private FtspResponseConstant authFail(String uid, String passwd, BaseBusiDto reply) {
        String plain = settings.passwords.get(uid);
        FtspResponseConstant fail = null;
        if (null == plain) {
            fail = FtspResponseConstant.AUTH_FAIL_USER_NOT_EXIST;
        } else if (!PasswordHelper.convert(MD5Util.md5(plain), seq).equals(passwd)
                && !PasswordHelper.convert(MD5Util.md5(StrConstant.SM4_PREFIX
                + SM4Utils.getInstance().encryptUserPwd(plain)), seq).equals(passwd)) {
            fail = FtspResponseConstant.AUTH_FAIL_USER_PASSWD_NOT_MATCH;
        }
        if (null != fail) {
            reply.setErrCode(fail.getCode());
            reply.setErrMsg(fail.getMessage());
        }
        return fail;
    }

    /**
     * The configured node list, or this server as the only, master node.
     */
    private String nodes(ChannelHandlerContext ctx) {
        if (null != settings.nodes) {
            return settings.nodes;
        }
        InetSocketAddress local = (InetSocketAddress) ctx.channel().localAddress();
        return "[{\"nodeName\":\"stub\",\"addr\":\"" + local.getAddress().getHostAddress() + ":" + local.getPort()
                + "\",\"sysName\":\"stub\",\"ms\":\"m\"}]";
    }

    private void nodeList(ChannelHandlerContext ctx, NodeListReqDto req) throws IOException {
        NodeListRspDto rsp = new NodeListRspDto();
        rsp.setAuth(null == authFail(req.getUid(), req.getPasswd(), rsp));
        if (rsp.isAuth() && !settings.nodelistVersion.equals(req.getClientNodelistVersion())) {
            rsp.setNodesData(nodes(ctx));
            rsp.setServerNodelistVersion(settings.nodelistVersion);
        }
        write(ctx, rsp);
    }

    private void downloadAuth(ChannelHandlerContext ctx, FileDownloadAuthReqDto req) throws IOException {
        FileDownloadAuthRspDto rsp = new FileDownloadAuthRspDto();
        rsp.setAuth(null == authFail(req.getUid(), req.getPasswd(), rsp));
        if (rsp.isAuth()) {
            Set<String> codes = settings.transCodes.get(req.getUid());
            String own = "/" + req.getUid() + "/" + req.getTranCode();
            String name = PathUtil.removeRepeatFileSeparator("/" + req.getFileName());
            if (null == codes || !codes.contains(req.getTranCode())) {
                rsp.setAuth(false);
                rsp.setErrCode(FtspResponseConstant.AUTH_FAIL_TRANSCODE_NOT_EXIST.getCode());
                rsp.setErrMsg(FtspResponseConstant.AUTH_FAIL_TRANSCODE_NOT_EXIST.getMessage());
            } else if (!name.startsWith(own + "/")) {
                rsp.setAuth(false);
                rsp.setErrCode(FtspResponseConstant.AUTH_FAIL_TRANSCODE_GET_AUTH_PATH_WRONG.getCode());
                rsp.setErrMsg(FtspResponseConstant.AUTH_FAIL_TRANSCODE_GET_AUTH_PATH_WRONG.getMessage());
            } else {
                File found = new File(PathUtil.combineDownloadRemoteFileName(settings.storage.getAbsolutePath(), name));
                rsp.setFileExists(found.isFile());
                if (found.isFile()) {
                    file = found;
                    rsp.setFileSize(found.length());
                    rsp.setFileVersion(found.lastModified());
                }
                rsp.setPieceNum(SysCfg.defPieceNum);
                // a client that keeps a node list of another version gets the current one
                if (null != req.getClientNodelistVersion()
                        && !settings.nodelistVersion.equals(req.getClientNodelistVersion())) {
                    rsp.setNodeList(nodes(ctx));
                    rsp.setServerNodelistVersion(settings.nodelistVersion);
                }
            }
        }
        write(ctx, rsp);
    }

    /**
     * One piece from the asked position: compressed, then encrypted, as the request says.
     */
    private void downloadData(ChannelHandlerContext ctx, FileDownloadDataReqDto req) throws Exception {
        long size = file.length();
        long position = Math.min(Math.max(0, req.getPosition()), size);
        int pieceNum = req.getPieceNum() > 0 ? req.getPieceNum() : SysCfg.defPieceNum;
        byte[] cont = new byte[(int) Math.min(pieceNum, size - position)];
        FileDownloadDataRspDto rsp = new FileDownloadDataRspDto();
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            if (position + cont.length >= size) {
                rsp.setLastChunk(true);
                Md5Alg md5 = new Md5Alg();
                FileMd5Helper.md5(raf, size, md5);
                rsp.setMd5(md5.digestAndString());
            }
            raf.seek(position);
            raf.readFully(cont);
        }
        rsp.setReadLen(cont.length);
        rsp.setCompressMode(req.getCompressMode());
        if (null != req.getCompressMode() && cont.length > 0) {
            cont = CompressFactory.compress(cont, req.getCompressMode());
        }
        rsp.setScrt(req.isScrt());
        if (req.isScrt() && cont.length > 0) {
            String code = null == req.getSm4Code() || req.getSm4Code().isEmpty() ? MD5Util.SM4codeGenerator() : req.getSm4Code();
            cont = SM4Utils.getInstance().encryptData_ECB_byte(cont, code);
            rsp.setSm4Code(req.getSm4Code());
        }
        rsp.setFileCont(cont);
        rsp.setContLen(cont.length);
        rsp.setPieceNum(SysCfg.defPieceNum);
        write(ctx, rsp);
    }
}
