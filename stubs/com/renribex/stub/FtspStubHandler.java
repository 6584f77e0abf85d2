/*
 * Serves one FTSP connection, reusing the client's FileCommonClientHandler for SM4/gzip coding and
 * keeping the transfer in request, current, currentIndex and source. The first message, a file or
 * folder entity, is checked for user, password (SM4-prefixed hex or MD5), a redirect that answers
 * with the next node, and trans code. A chunk is served only after that check passed; otherwise
 * the connection closes. Uploads land under root/uid/transCode through a resumable temp file,
 * which is renamed into place when the MD5s match. Downloads send the piece at
 * pieceIndex×pieceSize for each echoed chunk, then the MD5; folder downloads then move to the next
 * file.
 */
package com.renribex.stub;

import com.alibaba.fastjson.JSONObject;
import com.renribex.fts.utils.MD5Util;
import com.renribex.ftsp.client.FileCommonClientHandler;
import com.renribex.ftsp.constant.FileSuffix;
import com.renribex.ftsp.constant.FtspResponseConstant;
import com.renribex.ftsp.constant.StrConstant;
import com.renribex.ftsp.constant.SysConstant;
import com.renribex.ftsp.entity.ChunkFile;
import com.renribex.ftsp.entity.FtspAuthResult;
import com.renribex.ftsp.entity.FtspCommonFile;
import com.renribex.ftsp.entity.FtspDownloadDir;
import com.renribex.ftsp.entity.FtspDownloadFile;
import com.renribex.ftsp.entity.FtspDownloadStream;
import com.renribex.ftsp.entity.FtspFileCheckResult;
import com.renribex.ftsp.entity.FtspFileConfig;
import com.renribex.ftsp.entity.FtspUploadDir;
import com.renribex.ftsp.entity.FtspUploadFile;
import com.renribex.ftsp.entity.cfg.NodesCfg;
import com.renribex.ftsp.util.DcfscfgUtil;
import com.renribex.ftsp.util.FileUtil;
import com.renribex.ftsp.util.Md5Util;
import com.renribex.ftsp.util.PathUtil;
import com.renribex.ftsp.util.UUIDUtil;
import com.renribex.ftsp.util.sm.SM4Constant;
import com.renribex.ftsp.util.sm.SM4Utils;

import io.netty.channel.ChannelHandlerContext;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * STAND-IN (not the real FTSP server): one connection of the FTSP file server, on the project's own
 * pipeline (ChannelUtil.channelCommonSetting). It answers each client handler the way its code
 * expects, stores real files under the storage folder and serves them back:
 * <ul>
 * <li>upload (file, bytes, folder): FtspAuthResult, then one ChunkFile reply per chunk giving where
 * the next chunk starts (resuming a partial temp file named in the .dcfscfg), then the MD5 check;
 * an upload of /a.txt by uid U with trans code T lands at /U/T/a.txt</li>
 * <li>download (file, bytes, folder): the request object carrying the auth result and size (and
 * the file list for folders), then the piece asked for by each echoed chunk, then the MD5 check</li>
 * </ul>
 * SM4/gzip are undone on upload and applied on download through the client's own
 * FileCommonClientHandler code. Passwords are checked as the client sends them: MD5 of the
 * password, or ${SM4} + SM4 of it.
 */
public class FtspStubHandler extends FileCommonClientHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(FtspStubHandler.class);
    private static final String NODE_NAME = "stub";

    private final StubSettings settings;
    private final String root;
    private final String tempDir;

    /** the transfer this connection serves */
    private FtspCommonFile request;
    /** upload: the file being received; folder download: the file being sent */
    private FtspCommonFile current;
    private int currentIndex;
    /** download: the file served */
    private File source;

    public FtspStubHandler(StubSettings settings) {
        this.settings = settings;
        this.root = settings.storage.getAbsolutePath();
        this.tempDir = new File(settings.storage, SysConstant.FTSP_TMP_DIR_NAME).getAbsolutePath();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (msg instanceof FtspUploadDir) {
            uploadDirAuth(ctx, (FtspUploadDir) msg);
        } else if (msg instanceof FtspDownloadDir) {
            downloadDirAuth(ctx, (FtspDownloadDir) msg);
        } else if (msg instanceof FtspDownloadFile || msg instanceof FtspDownloadStream) {
            downloadAuth(ctx, (FtspCommonFile) msg);
        } else if (msg instanceof FtspCommonFile) {
            uploadAuth(ctx, (FtspCommonFile) msg);
        } else if (msg instanceof ChunkFile) {
            if (null == request || null == request.getFtspAuthResult()
                    || !request.getFtspAuthResult().isAuthResult()) {
                ctx.close();
            } else if (request instanceof FtspDownloadDir) {
                sendDirPiece(ctx, (ChunkFile) msg);
            } else if (request instanceof FtspUploadDir) {
                receiveDirChunk(ctx, (ChunkFile) msg);
            } else if (null != source) {
                sendPiece(ctx, request, source, (ChunkFile) msg);
            } else {
                receiveChunk(ctx, current, (ChunkFile) msg);
            }
        } else if (msg instanceof FtspFileCheckResult) {
            FtspFileCheckResult check = (FtspFileCheckResult) msg;
            if (null != source || request instanceof FtspDownloadDir) {
                downloadChecked(ctx, check);
            } else {
                uploadCheck(ctx, check);
            }
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        LOGGER.error("stub connection failed", cause);
        ctx.close();
    }

    // ---------------------------------------------------------------- auth

    /**
     * Checks user, password and trans code; null when they pass.
     */
    private FtspAuthResult authFail(FtspFileConfig config) {
        String plain = settings.passwords.get(config.getUid());
        if (null == plain) {
            return FtspAuthResult.failResult(FtspResponseConstant.AUTH_FAIL_USER_NOT_EXIST, config.getUid());
        }
        String sent = config.getPassword();
        boolean match;
        if (null != sent && sent.startsWith(StrConstant.SM4_PREFIX)) {
            try {
                byte[] pwd = SM4Utils.getInstance().decryptData_ECB_byte(
                        Hex.decode(sent.substring(StrConstant.SM4_PREFIX.length())), SM4Constant.USER_SM4_KEY);
                match = plain.equals(new String(pwd, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                return FtspAuthResult.failResult(FtspResponseConstant.AUTH_FAIL_USER_PASSWD_ENCRYPT_FAIL, null);
            }
        } else {
            match = MD5Util.md5(plain).equals(sent);
        }
        if (!match) {
            return FtspAuthResult.failResult(FtspResponseConstant.AUTH_FAIL_USER_PASSWD_NOT_MATCH, null);
        }
        String redirect = settings.redirects.get(config.getTransCode());
        if (null != redirect) {
            FtspAuthResult change = FtspAuthResult.failResult(FtspResponseConstant.AUTH_FAIL_TRANSCODE_NODE_CHANGE, null);
            NodesCfg node = new NodesCfg();
            node.setIp(redirect.substring(0, redirect.lastIndexOf(':')));
            node.setFtpServPort(redirect.substring(redirect.lastIndexOf(':') + 1));
            change.setNextLinkJson(JSONObject.toJSONString(node));
            return change;
        }
        Set<String> codes = settings.transCodes.get(config.getUid());
        if (null == codes || !codes.contains(config.getTransCode())) {
            return FtspAuthResult.failResult(FtspResponseConstant.AUTH_FAIL_TRANSCODE_NOT_EXIST, config.getTransCode());
        }
        return null;
    }

    private static FtspAuthResult withFlow(FtspAuthResult result, String flowNo) {
        result.setFlowNo(flowNo);
        result.setNodeName(NODE_NAME);
        return result;
    }

    private static String newFlowNo() {
        return String.valueOf(UUIDUtil.nextId());
    }

    /** the user's own folder, "/uid/transCode" */
    private static String userDir(FtspFileConfig config) {
        return "/" + config.getUid() + "/" + config.getTransCode();
    }

    private String relative(String absolute) {
        return PathUtil.absolutePathToDownloadRelativePath(root, absolute);
    }

    // ---------------------------------------------------------------- upload

    private void uploadAuth(ChannelHandlerContext ctx, FtspCommonFile upload) {
        request = upload;
        String flowNo = newFlowNo();
        FtspAuthResult fail = authFail(upload.getFtspFileConfig());
        if (null != fail) {
            ctx.writeAndFlush(withFlow(fail, flowNo));
            return;
        }
        upload.setFlowNo(flowNo);
        File target = prepareUpload(upload);
        FtspAuthResult result;
        if (upload.getFtspFileConfig().isRepeatCheck() && target.isFile()
                && Md5Util.getMD5(target).equals(upload.getLocalFileMD5())) {
            result = FtspAuthResult.fileRepeatResult();
        } else {
            result = FtspAuthResult.successResult();
            current = upload;
        }
        String name = relative(target.getPath());
        result.setRenameRemoteFileName(name);
        result.setRemoteFileNameReturn(name);
        upload.setFtspAuthResult(result);
        ctx.writeAndFlush(withFlow(result, flowNo));
    }

    /**
     * Target path, parent folder, temp file (the one named in an earlier .dcfscfg when it is still
     * there, so the upload resumes) and the .dcfscfg itself.
     */
    private File prepareUpload(FtspCommonFile upload) {
        upload.setAbsoluteRemoteFileName(PathUtil.combineUploadRemoteFileName(root,
                userDir(upload.getFtspFileConfig()), upload.getFtspFileConfig().getRemoteFileName()));
        FileUtil.createUploadDir(upload);
        String earlierTemp = DcfscfgUtil.getTempFileName(upload);
        if (null != earlierTemp && new File(earlierTemp).isFile()) {
            upload.setTempRemoteFileName(earlierTemp);
        }
        upload.getTempRemoteFileName(tempDir, true);
        DcfscfgUtil.writeUploadCfg(upload, tempDir);
        return new File(upload.getAbsoluteRemoteFileName());
    }

    private void uploadDirAuth(ChannelHandlerContext ctx, FtspUploadDir dir) {
        request = dir;
        String flowNo = newFlowNo();
        FtspAuthResult fail = authFail(dir.getFtspFileConfig());
        if (null != fail) {
            ctx.writeAndFlush(withFlow(fail, flowNo));
            return;
        }
        dir.setFlowNo(flowNo);
        String dirName = PathUtil.combineUploadRemoteFileName(root, userDir(dir.getFtspFileConfig()),
                dir.getFtspFileConfig().getRemoteFileName());
        FileUtil.createDir(new File(dirName), false);
        if (null != dir.getSubDirList()) {
            for (String sub : dir.getSubDirList()) {
                FileUtil.createDir(new File(PathUtil.combineDownloadRemoteFileName(dirName, sub)), false);
            }
        }
        if (null != dir.getFtspUploadFileList()) {
            for (FtspUploadFile file : dir.getFtspUploadFileList()) {
                file.getFtspFileConfig().setUid(dir.getFtspFileConfig().getUid());
                file.getFtspFileConfig().setTransCode(dir.getFtspFileConfig().getTransCode());
                file.setFlowNo(newFlowNo());
                prepareUpload(file);
            }
        }
        FtspAuthResult result = FtspAuthResult.successResult();
        result.setRemoteFileNameReturn(relative(dirName));
        dir.setFtspAuthResult(result);
        currentIndex = -1;
        ctx.writeAndFlush(withFlow(result, flowNo));
    }

    /**
     * Writes one decoded chunk into the temp file and answers where the next chunk starts. On the
     * first chunk a longer temp file left by an earlier attempt is resumed.
     */
    private void receiveChunk(ChannelHandlerContext ctx, FtspCommonFile file, ChunkFile chunk) throws Exception {
        File temp = new File(file.getTempRemoteFileName(tempDir, true));
        long resumeAt = chunk.getPieceIndex() <= 0 && temp.length() > chunk.getEndPos() ? temp.length() : -1;
        decryptAndDecompress(request, chunk);
        try (RandomAccessFile raf = new RandomAccessFile(temp, "rws")) {
            raf.seek(chunk.getStartPos());
            raf.write(chunk.getContent());
        }
        ChunkFile reply = ChunkFile.emptyChunk();
        reply.setPieceIndex(chunk.getPieceIndex());
        reply.setEndPos(resumeAt > 0 ? resumeAt : chunk.getEndPos());
        reply.setBreakContinue(resumeAt > 0);
        reply.setDirSubFileIndex(chunk.getDirSubFileIndex());
        reply.setSubFileFlowNo(file.getFlowNo());
        ctx.writeAndFlush(reply);
    }

    private void receiveDirChunk(ChannelHandlerContext ctx, ChunkFile chunk) throws Exception {
        List<FtspUploadFile> files = ((FtspUploadDir) request).getFtspUploadFileList();
        int index = null == chunk.getDirSubFileIndex() ? 0 : chunk.getDirSubFileIndex();
        if (null == files || index < 0 || index >= files.size()) {
            ctx.close();
            return;
        }
        currentIndex = index;
        current = files.get(index);
        File target = new File(current.getAbsoluteRemoteFileName());
        if (chunk.getStartPos() == 0 && request.getFtspFileConfig().isRepeatCheck() && target.isFile()
                && Md5Util.getMD5(target).equals(current.getLocalFileMD5())) {
            currentIndex = index + 1;
            ctx.writeAndFlush(ChunkFile.emptyNextDirChunk(index, false, true));
            return;
        }
        receiveChunk(ctx, current, chunk);
    }

    /**
     * Compares the client's MD5 with the temp file's, then moves the temp file into place.
     */
    private void uploadCheck(ChannelHandlerContext ctx, FtspFileCheckResult check) {
        if (request instanceof FtspUploadDir && null != ((FtspUploadDir) request).getFtspUploadFileList()
                && currentIndex >= 0 && currentIndex < ((FtspUploadDir) request).getFtspUploadFileList().size()) {
            current = ((FtspUploadDir) request).getFtspUploadFileList().get(currentIndex);
        }
        if (null == current) {
            ctx.close();
            return;
        }
        File temp = new File(current.getTempRemoteFileName(tempDir, true));
        if (!temp.exists()) {
            // an empty file sends no chunk
            try {
                FileUtil.createNewFile(temp.getPath());
            } catch (IOException e) {
                LOGGER.error("cannot create {}", temp, e);
            }
        }
        FtspFileCheckResult result = new FtspFileCheckResult();
        result.check(check.getLocalFileMD5(), Md5Util.getMD5(temp));
        if (result.isCheckResult()) {
            File target = new File(current.getAbsoluteRemoteFileName());
            if (!FileUtil.renameFile(temp, target)) {
                result.setCheckResult(false);
                result.setResponseCode(FtspResponseConstant.TMP_FILE_RENAME_FAIL.getCode());
                result.setResponseMsg(FtspResponseConstant.TMP_FILE_RENAME_FAIL.getMessage());
            } else {
                current.transFinish();
                DcfscfgUtil.writeUploadCfgEndTime(null, current, tempDir);
            }
        } else {
            FileUtil.deleteFile(temp);
        }
        ctx.writeAndFlush(result);
    }

    // ---------------------------------------------------------------- download

    private void downloadAuth(ChannelHandlerContext ctx, FtspCommonFile download) {
        request = download;
        String flowNo = newFlowNo();
        FtspAuthResult result = authFail(download.getFtspFileConfig());
        if (null == result) {
            File file = downloadSource(download.getFtspFileConfig());
            if (null == file || !file.isFile()) {
                result = FtspAuthResult.failResult(null == file ? FtspResponseConstant.AUTH_FAIL_TRANSCODE_GET_AUTH_PATH_WRONG
                        : FtspResponseConstant.REMOTE_FILE_NOT_EXIST, download.getFtspFileConfig().getRemoteFileName());
            } else {
                String md5 = Md5Util.getMD5(file);
                download.getFtspFileConfig().setFileSize(file.length());
                download.setRemoteFileMD5(md5);
                if (download.getFtspFileConfig().isRepeatCheck() && md5.equals(download.getLocalFileMD5())) {
                    result = FtspAuthResult.fileRepeatResult();
                } else {
                    result = FtspAuthResult.successResult();
                    source = file;
                }
                result.setRemoteFileNameReturn(relative(file.getPath()));
            }
        }
        download.setFlowNo(flowNo);
        download.setFtspAuthResult(withFlow(result, flowNo));
        ctx.writeAndFlush(download);
    }

    /**
     * The stored file a download names; null when it lies outside the user's "/uid/transCode".
     */
    private File downloadSource(FtspFileConfig config) {
        String remote = PathUtil.removeRepeatFileSeparator("/" + config.getRemoteFileName());
        String own = userDir(config);
        if (!remote.equals(own) && !remote.startsWith(own + "/")) {
            return null;
        }
        return new File(PathUtil.combineDownloadRemoteFileName(root, remote));
    }

    /**
     * Sends the piece the echoed chunk asks for, encoded per TransMode; past the end, the MD5
     * check.
     */
    private void sendPiece(ChannelHandlerContext ctx, FtspCommonFile file, File from, ChunkFile asked) throws Exception {
        int pieceSize = request.getFtspFileConfig().getPieceSize();
        long start = asked.getPieceIndex() * pieceSize;
        long size = from.length();
        if (start >= size && (asked.getPieceIndex() > 0 || !(request instanceof FtspDownloadDir))) {
            FtspFileCheckResult check = new FtspFileCheckResult();
            check.setRemoteFileMD5(file.getRemoteFileMD5());
            ctx.writeAndFlush(check);
            return;
        }
        byte[] bytes = new byte[(int) Math.max(0, Math.min(pieceSize, size - start))];
        try (RandomAccessFile raf = new RandomAccessFile(from, "r")) {
            raf.seek(start);
            raf.readFully(bytes);
        }
        ChunkFile piece = ChunkFile.emptyChunk();
        piece.setPieceIndex(asked.getPieceIndex());
        piece.setStartPos(start);
        piece.setEndPos(start + bytes.length);
        piece.setDirSubFileIndex(asked.getDirSubFileIndex());
        piece.setSubFileFlowNo(file.getFlowNo());
        encryptAndCompress(request, piece, bytes);
        ctx.writeAndFlush(piece);
    }

    private void downloadDirAuth(ChannelHandlerContext ctx, FtspDownloadDir dir) throws Exception {
        request = dir;
        String flowNo = newFlowNo();
        FtspAuthResult result = authFail(dir.getFtspFileConfig());
        if (null == result) {
            File from = downloadSource(dir.getFtspFileConfig());
            if (null == from || !from.isDirectory()) {
                result = FtspAuthResult.failResult(null == from ? FtspResponseConstant.AUTH_FAIL_TRANSCODE_GET_AUTH_PATH_WRONG
                        : from.exists() ? FtspResponseConstant.NOT_DIRECTORY : FtspResponseConstant.REMOTE_FILE_NOT_EXIST,
                        dir.getFtspFileConfig().getRemoteFileName());
            } else {
                List<FtspDownloadFile> files = new ArrayList<>();
                List<String> subDirs = new ArrayList<>();
                listDir(dir, from, from, files, subDirs);
                dir.setFtspDownloadFileList(files);
                dir.setSubDirList(dir.getFtspFileConfig().isAllInSameDir() ? null : subDirs);
                result = FtspAuthResult.successResult();
                result.setRemoteFileNameReturn(relative(from.getPath()));
            }
        }
        dir.setFlowNo(flowNo);
        dir.setFtspAuthResult(withFlow(result, flowNo));
        ctx.writeAndFlush(dir);
    }

    private void listDir(FtspDownloadDir dir, File base, File folder, List<FtspDownloadFile> files, List<String> subDirs)
            throws Exception {
        FtspFileConfig config = dir.getFtspFileConfig();
        File[] children = folder.listFiles();
        if (null == children) {
            return;
        }
        java.util.Arrays.sort(children);
        for (File child : children) {
            String rel = child.getPath().substring(base.getPath().length()).replace('\\', '/');
            if (child.isDirectory()) {
                if (config.isSubDir()) {
                    subDirs.add(rel);
                    listDir(dir, base, child, files, subDirs);
                }
                continue;
            }
            String remote = PathUtil.removeRepeatFileSeparator(config.getRemoteFileName() + "/" + rel);
            List<String> targets = config.getTargetFileNameList();
            if (child.getName().endsWith(FileSuffix.CFG.getSuffix()) || (null != targets && !targets.isEmpty()
                    && !targets.contains(remote) && !targets.contains(child.getName()))) {
                continue;
            }
            String local = config.getLocalFileName() + "/" + (config.isAllInSameDir() ? child.getName() : rel);
            FtspDownloadFile file = new FtspDownloadFile(remote, local, config.getTransMode());
            FtspFileConfig fileConfig = file.getFtspFileConfig();
            fileConfig.setUid(config.getUid());
            fileConfig.setTransCode(config.getTransCode());
            fileConfig.setServerHost(config.getServerHost());
            fileConfig.setServerPort(config.getServerPort());
            fileConfig.setPieceSize(config.getPieceSize());
            fileConfig.setWriteCfg(config.isWriteCfg());
            fileConfig.setRepeatCheck(config.isRepeatCheck());
            fileConfig.setFileSize(child.length());
            file.setRemoteFileMD5(Md5Util.getMD5(child));
            files.add(file);
        }
    }

    /**
     * The echoed chunk names the file (dirSubFileIndex) and piece the client wants next.
     */
    private void sendDirPiece(ChannelHandlerContext ctx, ChunkFile asked) throws Exception {
        List<FtspDownloadFile> files = ((FtspDownloadDir) request).getFtspDownloadFileList();
        int index = null == asked.getDirSubFileIndex() ? 0 : asked.getDirSubFileIndex();
        if (null == files || index >= files.size()) {
            ctx.close();
            return;
        }
        FtspDownloadFile file = files.get(index);
        if (index != currentIndex || null == file.getFlowNo()) {
            file.setFlowNo(newFlowNo());
        }
        currentIndex = index;
        current = file;
        sendPiece(ctx, file, new File(PathUtil.combineDownloadRemoteFileName(root,
                file.getFtspFileConfig().getRemoteFileName())), asked);
    }

    /**
     * The client's check result ends a single download; in a folder it asks for the next file.
     */
    private void downloadChecked(ChannelHandlerContext ctx, FtspFileCheckResult check) throws Exception {
        if (request instanceof FtspDownloadDir && check.isCheckResult()) {
            ChunkFile next = ChunkFile.emptyChunk();
            next.setDirSubFileIndex(currentIndex + 1);
            sendDirPiece(ctx, next);
            return;
        }
        ctx.close();
    }
}
