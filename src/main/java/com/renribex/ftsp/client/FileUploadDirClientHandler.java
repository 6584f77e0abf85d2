/*
 * Uploads a local directory over a Netty channel as a series of per-file transfers that share one
 * job object. On activation the handler checks the path, normalizes the target-file filter and
 * walks the tree recursively to build the list of upload files, each with its size and MD5. In
 * flattened mode it then applies the cover policy to clashing names, and finally sends the
 * directory descriptor. After the server's auth reply it sends the first piece of file 0. Each
 * ChunkFile reply names the sub-file index and the acknowledged end position, so the next piece is
 * read from there; when a file is exhausted an MD5 check is sent, and a passing check moves on to
 * the next index. All progress (file list, current index, sub-directory list, running total size,
 * status) lives in ftspUploadDir, and the job ends once the current index passes the last list
 * entry.
 */
package com.renribex.ftsp.client;

import com.renribex.fts.common.FtpException;
import com.renribex.ftsp.constant.CoverMode;
import com.renribex.ftsp.constant.FtspResponseConstant;
import com.renribex.ftsp.constant.TransStatus;
import com.renribex.ftsp.entity.ChunkFile;
import com.renribex.ftsp.entity.FtspAuthResult;
import com.renribex.ftsp.entity.FtspFileCheckResult;
import com.renribex.ftsp.entity.FtspUploadDir;
import com.renribex.ftsp.entity.FtspUploadFile;
import com.renribex.ftsp.util.ChannelUtil;
import com.renribex.ftsp.util.CloseUtil;
import com.renribex.ftsp.util.CollectionUtils;
import com.renribex.ftsp.util.Md5Util;
import com.renribex.ftsp.util.PathUtil;
import com.renribex.ftsp.util.PrintUtil;

import io.netty.channel.ChannelHandlerContext;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import jdk.internal.ref.Cleaner;
import sun.nio.ch.DirectBuffer;

/**
 * FTSP协议上传文件夹逻辑处理器，类比于FileUploadClientHandler，多了下列步骤：
 * <ol>
 *     <li>支持上送目录下所有子目录和文件</li>
 *     <li>每个子文件计算MD5</li>
 *     <li>子文件级别的流水号</li>
 *     <li>指定文件列表过滤</li>
 *     <li>同一目录下重名时按覆盖策略重命名或抛出异常</li>
 * </ol>
 */
public class FileUploadDirClientHandler extends FileCommonClientHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileUploadDirClientHandler.class);
    /**
     * The directory job shared by every callback; it holds the config, the built file list, the
     * current sub-file index and the transfer status.
     */
    private FtspUploadDir ftspUploadDir;

    public FileUploadDirClientHandler(FtspUploadDir ftspUploadDir) {
        this.ftspUploadDir = ftspUploadDir;
    }

    /**
     * 客户端激活回调函数：发送认证；准备迭代遍历文件
     *
     * @param ctx
     * @throws IOException
     * @throws FtpException
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws IOException, FtpException {

        commonChannelActive(ftspUploadDir);
        // Existence is checked before type, so a missing path reports LOCAL_FILE_NOT_EXIST rather
        // than NOT_DIRECTORY.
        File localFile = new File(ftspUploadDir.getFtspFileConfig().getLocalFileName());
        if (!localFile.exists()) {
            ChannelUtil.transErrorHandle(ftspUploadDir, ctx, FtspResponseConstant.LOCAL_FILE_NOT_EXIST, ftspUploadDir.getFtspFileConfig().getLocalFileName(), null);
            return;
        }
        if (!localFile.isDirectory()) {
            ChannelUtil.transErrorHandle(ftspUploadDir, ctx, FtspResponseConstant.NOT_DIRECTORY, ftspUploadDir.getFtspFileConfig().getLocalFileName(), null);
            return;
        }
        // Builds the file list. An FtpException thrown by the cover check is not caught here;
        // Netty routes exceptions from channelActive to exceptionCaught, where it is reported as
        // SYSTEM_ERROR.
        subFileHandle(ctx);
        // 生成文件列表时出错已结束传输
        if (TransStatus.ERROR.getStatus().equals(ftspUploadDir.getTransStatus())) {
            return;
        }
        // The descriptor is sent even when no file was selected. In that case the list is null or
        // empty, and the job finishes and closes right away without waiting for the auth reply.
        ctx.writeAndFlush(ftspUploadDir);
        if (CollectionUtils.isEmpty(ftspUploadDir.getFtspUploadFileList())) {
            ftspUploadDir.transFinish();
            ChannelUtil.closeCtx(ctx);
            return;
        }

    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (msg instanceof FtspAuthResult) {
            authHandle(ctx, msg);
        } else {
            if (msg instanceof ChunkFile) {
                readFileChunk(ctx, msg);
            }
            if (msg instanceof FtspFileCheckResult) {
                fileCheck(ctx, msg);
            }
        }

    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // Every failure that reaches this point, including IOExceptions propagated from the read
        // methods, ends the whole directory job with SYSTEM_ERROR and the cause's message.
        ChannelUtil.transErrorHandle(ftspUploadDir, ctx, FtspResponseConstant.SYSTEM_ERROR, cause.getMessage(), cause);
    }

    private void authHandle(ChannelHandlerContext ctx, Object msg) throws IOException {
        FtspAuthResult authResult = (FtspAuthResult) msg;
        // Flow number, auth data and node name are recorded before the accept check, so they are
        // kept even on a rejection.
        ftspUploadDir.setFlowNo(authResult.getFlowNo());
        ftspUploadDir.auth(authResult);
        ftspUploadDir.setNodeName(authResult.getNodeName());
        //认证拒绝时，记录error信息
        if (!authResult.isAuthResult()) {
            ChannelUtil.transErrorHandle(ftspUploadDir, ctx, FtspResponseConstant.getCode(authResult.getResponseCode()), authResult.getResponseMsg(), null);
            return;
        }
        //重复FILE_REPEAT_SUCCESS代表成功，但是需要结束跳转。
        if (ftspUploadDir.getFtspFileConfig().isRepeatCheck() && authResult.getResponseCode().equals(FtspResponseConstant.FILE_REPEAT_SUCCESS.getCode())) {
            ftspUploadDir.transFinishFileRepeat();
            ChannelUtil.closeCtx(ctx);
            return;
        }
        // Accepted: the upload always begins at index 0, and readFirstFileChunk ends the job at
        // once if that index is already past the list.
        readFirstFileChunk(0, ctx);
    }

    /**
     * The server's ChunkFile reply is reused as the next outgoing piece. Its sub-file index
     * selects the file, and its end position becomes the next start. When the server has moved to
     * a new index, its flags say how the previous file (index - 1) ended.
     */
    private void readFileChunk(ChannelHandlerContext ctx, Object msg) throws IOException {
        RandomAccessFile randomAccessFile = null;
        FileChannel fileChannel = null;
        MappedByteBuffer mappedByteBuffer = null;
        try {
            ChunkFile chunkFile = (ChunkFile) msg;
            int currentFileIndex = chunkFile.getDirSubFileIndex();
            ftspUploadDir.setCurrentFileIndex(currentFileIndex);

            // The previous file is marked before the end-of-list test below, so the last file's
            // outcome is recorded before the job finishes.
            if (chunkFile.isLastFileTransFinishRepeat()) {
                //服务端认为上一个文件重复，按重复结束
                ftspUploadDir.getFtspUploadFileList().get(currentFileIndex - 1).transFinishFileRepeat();
            }else if (chunkFile.isTransFinish()) {
                //服务端认为上一个文件结束
                ftspUploadDir.getFtspUploadFileList().get(currentFileIndex - 1).transFinish();
            }
            //索引超出文件列表，说明全部文件已传完
            if (isAllFileFinish()) {
                ftspUploadDir.transFinish();
                ChannelUtil.closeCtx(ctx);
                return;
            }
            FtspUploadFile currentUploadFile = ftspUploadDir.getFtspUploadFileList().get(currentFileIndex);
            //打印断点续传信息：第一片
            if (chunkFile.isBreakContinue() && currentUploadFile.getChunkFile().getPieceIndex() <= 0) {
                LOGGER.info(PrintUtil.printLine());
                LOGGER.info(PrintUtil.breakContinue(currentUploadFile.getTempRemoteFileName(null, false), chunkFile.getPieceIndex()));
            }
            // The sub-file flow number is adopted only the first time the server supplies it. The
            // cached temp name is cleared and then reset to what getTempRemoteFileName returns
            // once the flow number is set.
            if (StringUtils.isNotEmpty(chunkFile.getSubFileFlowNo()) && StringUtils.isEmpty(currentUploadFile.getFlowNo())) {
                currentUploadFile.setFlowNo(chunkFile.getSubFileFlowNo());
                currentUploadFile.setTempRemoteFileName(null);
                currentUploadFile.setTempRemoteFileName(currentUploadFile.getTempRemoteFileName(null, false));
            }
            currentUploadFile.setChunkFile(chunkFile);
            /**
             * 传完结束逻辑：
             * 1、每一片读取完毕后，封装进ChunkFile中，并把该片的endPos作为下一次的startPos
             * 2、此时判断剩余长度是否已小于等于0
             */
            long start = chunkFile.getEndPos();
            //分片大小取自配置
            int pieceSize = ftspUploadDir.getFtspFileConfig().getPieceSize();
            // Worked example: with fileSize 10000, pieceSize 4096 and a reported endPos of 8192,
            // restLength is 1808, so the piece shrinks to 1808 bytes covering 8192 to 10000. When
            // the server next reports 10000, restLength is 0 and the MD5 check is sent instead of
            // a piece.
            long restLength = currentUploadFile.getFtspFileConfig().getFileSize() - start;
            // No file is opened on this path; only the local MD5 computed during the scan is sent
            // for the server to compare.
            if (restLength <= 0) {
                currentUploadFile.transProceeding(chunkFile);
                currentUploadFile.fileCheck();
                FtspFileCheckResult ftspFileCheckResult = new FtspFileCheckResult();
                ftspFileCheckResult.setLocalFileMD5(currentUploadFile.getLocalFileMD5());
                ctx.writeAndFlush(ftspFileCheckResult);
                return;
            }
            //如果剩余字节数比文件片小，则设置为剩余长度
            if (pieceSize > restLength) {
                // The cast cannot lose data, because restLength is smaller than pieceSize, which
                // is an int.
                pieceSize = (int) restLength;
            }
            byte[] bytes = new byte[pieceSize];
            randomAccessFile = new RandomAccessFile(new File(currentUploadFile.getFtspFileConfig().getLocalFileName()), "r");
            //初始化FilePiece内存块
            chunkFile.setContent(bytes);
            // At this point getChunkFile() is the received chunk set above, so this
            // increments the server-reported piece index.
            chunkFile.setPieceIndex(currentUploadFile.getChunkFile().getPieceIndex() + 1);
            chunkFile.setStartPos(start);
            // The server echoes this end position back, and that echo becomes the start of the
            // next read.
            chunkFile.setEndPos(start + pieceSize);
            chunkFile.setDirSubFileIndex(currentFileIndex);
            currentUploadFile.transProceeding(chunkFile);
            randomAccessFile.seek(start);
            // Reads from the acknowledged offset into the piece buffer before it is encrypted and
            // compressed for sending.
            randomAccessFile.read(bytes);
            encryptAndCompress(ftspUploadDir, chunkFile, bytes);
            currentUploadFile.setChunkFile(chunkFile);
            //分片向服务器发送
            ctx.writeAndFlush(chunkFile);
        } catch (FtpException e) {
            // Errors from encryption or compression end the job with the exception's own code.
            // IOExceptions are not caught and go to exceptionCaught.
            ChannelUtil.transErrorHandle(ftspUploadDir, ctx, FtspResponseConstant.getCode(e.getCode()), e.getMessage(), e);
            return;
        } finally {
            /**
             * 释放 MappedByteBuffer 资源：借助 sun.misc.Cleaner 工具手动清除
             */
            if (null != mappedByteBuffer) {
                Cleaner cleaner = ((DirectBuffer) mappedByteBuffer).cleaner();
                if (cleaner != null) {
                    cleaner.clean();
                }
            }
            //读完后关闭
            CloseUtil.safeClose(fileChannel);
            CloseUtil.safeClose(randomAccessFile);
        }
    }

    /**
     * 遍历所有文件，生成子文件列表
     *
     * @param ctx
     * @param localFile 初次调用是上送的目录
     * @throws IOException
     * @throws FtpException
     */
    private void iteratorAddSubFile(ChannelHandlerContext ctx, File localFile) throws IOException, FtpException {
        //本地目录的规范路径（与下面子文件的规范路径同一形式）和原始的远程文件名
        String localFileName = new File(ftspUploadDir.getFtspFileConfig().getLocalFileName()).getCanonicalPath();
        // Both the root and every child are canonicalized, so stripping the root's length leaves a
        // relative path starting with a separator. For example, root /data/up and child
        // /data/up/a/b.txt give /a/b.txt.
        String remoteFileName = ftspUploadDir.getFtspFileConfig().getRemoteFileName();
        // An empty directory returns without updating totals or lists. The caller has already
        // recorded it in subDirList before recursing, so empty sub-directories still appear in
        // non-flattened mode.
        File[] subFiles = localFile.listFiles();
        if (null == subFiles || subFiles.length == 0) {
            return;
        }
        List<FtspUploadFile> ftspUploadFileList = ftspUploadDir.getFtspUploadFileList();
        //总文件大小
        Long totalFileSize = ftspUploadDir.getFtspFileConfig().getFileSize();
        // The running total lives in the directory config, so each recursion level continues from
        // the value the previous level wrote back.
        if (null == totalFileSize) {
            totalFileSize = 0L;
        }
        List<String> subDirList = ftspUploadDir.getSubDirList();
        if (null == subDirList) {
            subDirList = new ArrayList<>();
            ftspUploadDir.setSubDirList(subDirList);
        }
        boolean isSubDir = ftspUploadDir.getFtspFileConfig().isSubDir();
        boolean isAllInSameDir = ftspUploadDir.getFtspFileConfig().isAllInSameDir();
        List<String> targetFileNameList = ftspUploadDir.getFtspFileConfig().getTargetFileNameList();
        for (File file : subFiles) {

            long fileLen = file.length();
            String fileAbsolutePath = file.getCanonicalPath();
            // 构造远程文件相对名
            String relativePath = fileAbsolutePath.substring(localFileName.length());
            if (file.isDirectory()) {
                if (isSubDir) {
                    // Directories are recorded only when the tree structure is kept. The empty
                    // relative path of the root itself is excluded.
                    if (!isAllInSameDir && !subDirList.contains(relativePath) && StringUtils.isNotEmpty(relativePath)) {
                        subDirList.add(relativePath);
                    }
                    // 递归前后同步总大小，避免子目录中的文件大小丢失
                    ftspUploadDir.getFtspFileConfig().setFileSize(totalFileSize);
                    iteratorAddSubFile(ctx, file);
                    // 子目录中出错时已结束传输，不再继续遍历
                    if (TransStatus.ERROR.getStatus().equals(ftspUploadDir.getTransStatus())) {
                        return;
                    }
                    totalFileSize = ftspUploadDir.getFtspFileConfig().getFileSize();
                }
            } else {
                // The parent directory is recorded before the filter check, so folders of
                // filtered-out files also land here. When a filter is set, the list is rebuilt
                // below.
                if (!isAllInSameDir) {
                    String dirRelativePath = file.getParentFile().getCanonicalPath().substring(localFileName.length());
                    if (!subDirList.contains(dirRelativePath) && StringUtils.isNotEmpty(dirRelativePath)) {
                        subDirList.add(dirRelativePath);
                    }

                }
                //指定文件，进行过滤
                if (CollectionUtils.isNotEmpty(targetFileNameList) && !targetFileNameList.contains(fileAbsolutePath)) {
                    continue;
                }
                //按照相对目录操作远程目录
                String subRemoteFileName = null;
                if (!isAllInSameDir) {
                    // Tree mode keeps the relative path: remote /r plus /a/b.txt gives /r/a/b.txt.
                    subRemoteFileName = PathUtil.removeRepeatFileSeparator(remoteFileName + relativePath);
                } else {
                    // Flattened mode keeps only the file name, so files from different folders can
                    // clash. coverFileHandle resolves those clashes.
                    subRemoteFileName = PathUtil.removeRepeatFileSeparator(remoteFileName + File.separator + file.getName());
                }
                FtspUploadFile ftspUploadFile =
                        new FtspUploadFile(subRemoteFileName, fileAbsolutePath, ftspUploadDir.getFtspFileConfig().getTransMode());
                ftspUploadFile.config(ftspUploadDir.getFtspFileConfig().getServerHost(),
                        ftspUploadDir.getFtspFileConfig().getServerPort(),
                        ftspUploadDir.getFtspFileConfig().getUid(),
                        ftspUploadDir.getFtspFileConfig().getPassword(),
                        ftspUploadDir.getFtspFileConfig().getTransCode());
                ftspUploadFile.configExt(ftspUploadDir.getFtspFileConfig().isWriteCfg(),
                        ftspUploadDir.getFtspFileConfig().isRepeatCheck(),
                        ftspUploadDir.getFtspFileConfig().getPieceSize(),
                        ftspUploadDir.getFtspFileConfig().getRetryCount(),
                        ftspUploadDir.getFtspFileConfig().getRetryInterval(),
                        ftspUploadDir.getFtspFileConfig().getConnectTimeOutMill(),
                        ftspUploadDir.getFtspFileConfig().isParallel());
                // Only files that pass the filter count toward the directory's total size.
                totalFileSize += fileLen;
                ftspUploadFile.getFtspFileConfig().setFileSize(fileLen);

                String md5 = Md5Util.getMD5(file);
                // An empty digest reports the error and ends the scan, at every level, without
                // writing back the list or the total.
                if (StringUtils.isEmpty(md5)) {
                    ChannelUtil.transErrorHandle(ftspUploadDir, ctx, FtspResponseConstant.FILE_MD5_FAIL, ftspUploadDir.getFtspFileConfig().getLocalFileName(), null);
                    return;
                }
                ftspUploadFile.setLocalFileMD5(md5);
                ftspUploadFileList.add(ftspUploadFile);
            }
        }
        ftspUploadDir.setFtspUploadFileList(ftspUploadFileList);
        //如果是指定文件，按照指定文件名，向子目录列表中添加。
        if (CollectionUtils.isNotEmpty(targetFileNameList)) {
            subDirList = new ArrayList<>();
            if (!isAllInSameDir) {
                for (FtspUploadFile ftspUploadFile : ftspUploadFileList) {
                    File parentFile = new File(ftspUploadFile.getFtspFileConfig().getLocalFileName()).getParentFile();
                    if (null != parentFile) {
                        String relativePath = parentFile.getCanonicalPath().substring(localFileName.length());
                        if (!subDirList.contains(relativePath) && StringUtils.isNotEmpty(relativePath)) {
                            subDirList.add(relativePath);
                        }
                    }
                }
            }
        }

        ftspUploadDir.setSubDirList(subDirList);
        // The caller's recursion step reads this value back to keep its running total.
        ftspUploadDir.getFtspFileConfig().setFileSize(totalFileSize);
    }


    /**
     * 文件校验结果
     *
     * @param ctx
     * @param msg
     * @throws IOException
     */
    private void fileCheck(ChannelHandlerContext ctx, Object msg) throws IOException {
        // The server's verdict on the file just sent. Its remote MD5 is stored on the directory
        // job.
        FtspFileCheckResult fileCheckResult = (FtspFileCheckResult) msg;
        ftspUploadDir.setFtspFileCheckResult(fileCheckResult);
        ftspUploadDir.setRemoteFileMD5(fileCheckResult.getRemoteFileMD5());
        if (fileCheckResult.isCheckResult()) {
            if (isAllFileFinish()) {
                ftspUploadDir.transFinish();
                ChannelUtil.closeCtx(ctx);
                return;
            }
            // The next file starts from offset 0, and readFirstFileChunk ends the job when this
            // index passes the list.
            readFirstFileChunk(ftspUploadDir.getCurrentFileIndex() + 1, ctx);
        } else {
            ChannelUtil.transErrorHandle(ftspUploadDir,
                    ctx,
                    StringUtils.isEmpty(fileCheckResult.getResponseCode()) ? FtspResponseConstant.FILE_CHECK_FAIL : FtspResponseConstant.getCode(fileCheckResult.getResponseCode()),
                    fileCheckResult.getResponseMsg(),
                    null);
        }
    }

    /**
     * 指定文件名列表字符串处理
     */
    private void targetFileNameListHandle() {
        // Target names are normalized so they can match the canonical paths compared during the
        // scan.
        List<String> targetFileNameList = ftspUploadDir.getFtspFileConfig().getTargetFileNameList();
        //去除重复分隔符并统一为系统分隔符
        if (CollectionUtils.isNotEmpty(targetFileNameList)) {
            List<String> newTargetList = new ArrayList<>();
            for (String targetName : targetFileNameList) {
                targetName = FilenameUtils.separatorsToSystem(PathUtil.removeRepeatFileSeparator(targetName));
                newTargetList.add(targetName);
            }
            targetFileNameList = newTargetList;
            ftspUploadDir.getFtspFileConfig().setTargetFileNameList(targetFileNameList);
        }
    }

    /**
     * 每次刷新子文件列表
     *
     * @param ctx
     * @throws IOException
     * @throws FtpException
     */
    private void subFileHandle(ChannelHandlerContext ctx) throws IOException, FtpException {
        // Normalizing the filter must come before the scan, which reads the normalized list. A
        // fresh list is installed on every call, so repeated builds do not accumulate entries.
        File localFile = new File(ftspUploadDir.getFtspFileConfig().getLocalFileName());
        // 第一步：规范目标文件名列表
        targetFileNameListHandle();
        // 第二步：生成子文件列表
        List<FtspUploadFile> ftspUploadFileList = new ArrayList<>();
        ftspUploadDir.setFtspUploadFileList(ftspUploadFileList);
        iteratorAddSubFile(ctx, localFile);
        // 如果没有新增任何文件，则将该列表设置为null值
        if (CollectionUtils.isEmpty(ftspUploadDir.getFtspUploadFileList())) {
            // A null list marks "nothing to upload" for the empty check in channelActive.
            ftspUploadDir.setFtspUploadFileList(null);
        }
        // 第三步：按照覆盖策略校验文件列表
        if (ftspUploadDir.getFtspFileConfig().isAllInSameDir() && CollectionUtils.isNotEmpty(ftspUploadDir.getFtspUploadFileList())) {
            coverFileHandle(ctx);
        }
    }

    /**
     * 目录下覆盖策略
     *
     * @param ctx
     * @throws FtpException
     */
    private void coverFileHandle(ChannelHandlerContext ctx) throws FtpException {
        // In the first pass, COVER_THROW aborts on the first repeated remote name, while other
        // modes only collect the distinct names. The second pass renames only under COVER_RENAME;
        // any other mode leaves duplicates as they are.
        List<FtspUploadFile> ftspUploadFileList = ftspUploadDir.getFtspUploadFileList();
        int coverMode = ftspUploadDir.getFtspFileConfig().getCoverMode();
        Set<String> remoteFileNameSet = new HashSet<>();
        //先检测是否有重复
        for (FtspUploadFile ftspUploadFile : ftspUploadFileList) {
            String remoteFileName = ftspUploadFile.getFtspFileConfig().getRemoteFileName();
            if (remoteFileNameSet.contains(remoteFileName)) {
                if (coverMode == CoverMode.COVER_THROW.getMode()) {
                    throw FtpException.coverNameRepeatException(remoteFileName);
                }
                continue;
            }
            remoteFileNameSet.add(remoteFileName);
        }
        //覆盖策略是增加序号
        if (coverMode == CoverMode.COVER_RENAME.getMode() && !remoteFileNameSet.isEmpty()) {
            // For each distinct name, the list is walked in order: the first holder keeps the
            // name, and later ones get renameRepeat with counts 1, 2 and so on. For example, three
            // files named /r/a.txt become the original name, renameRepeat(name, 1) and
            // renameRepeat(name, 2).
            for (String name : remoteFileNameSet) {
                int currentCount = 0;
                for (FtspUploadFile ftspUploadFile : ftspUploadFileList) {
                    String remoteFileName = ftspUploadFile.getFtspFileConfig().getRemoteFileName();
                    if (name.equals(remoteFileName)) {
                        //如果不是第一个遇到的文件
                        if (currentCount > 0) {
                            remoteFileName = PathUtil.renameRepeat(remoteFileName, currentCount);
                            ftspUploadFile.getFtspFileConfig().setRemoteFileName(remoteFileName);
                        }
                        currentCount++;
                    }
                }
            }
        }
    }

    /**
     * Starts a file: it records the index, ends the job if the index is past the list, marks the
     * file as begun and sends its first piece from offset 0. The server's ChunkFile reply then
     * continues the file in readFileChunk.
     */
    private void readFirstFileChunk(int currentFileIndex, ChannelHandlerContext ctx) throws IOException {
        ftspUploadDir.setCurrentFileIndex(currentFileIndex);
        if (isAllFileFinish()) {
            ftspUploadDir.transFinish();
            ChannelUtil.closeCtx(ctx);
            return;
        }
        FtspUploadFile currentUploadFile = ftspUploadDir.getFtspUploadFileList().get(currentFileIndex);
        currentUploadFile.transBegin();
        RandomAccessFile randomAccessFile = null;
        FileChannel fileChannel = null;
        MappedByteBuffer mappedByteBuffer = null;
        try {
            randomAccessFile = new RandomAccessFile(new File(currentUploadFile.getFtspFileConfig().getLocalFileName()), "r");
            //分片大小取自配置
            int pieceSize = ftspUploadDir.getFtspFileConfig().getPieceSize();
            //如果配置的分片大小比整个文件还要大，则以文件大小作为分片大小（这种情况文件只会有一个分片）
            if (pieceSize > currentUploadFile.getFtspFileConfig().getFileSize()) {
                pieceSize = currentUploadFile.getFtspFileConfig().getFileSize().intValue();
            }
            byte[] bytes = new byte[pieceSize];
            //初始化FilePiece内存块
            ChunkFile chunkFile = ChunkFile.getFirstDirChunk(bytes, currentFileIndex);
            randomAccessFile.seek(0);
            randomAccessFile.read(bytes);
            encryptAndCompress(ftspUploadDir, chunkFile, bytes);
            // The stored chunk is what the resume log in readFileChunk inspects when the server
            // replies.
            currentUploadFile.setChunkFile(chunkFile);
            ctx.writeAndFlush(chunkFile);
        } catch (FtpException e) {
            // As in readFileChunk, only FtpException is mapped to its own code; IOExceptions
            // propagate to exceptionCaught.
            ChannelUtil.transErrorHandle(ftspUploadDir, ctx, FtspResponseConstant.getCode(e.getCode()), e.getMessage(), e);
            return;
        } finally {
            /**
             * 释放 MappedByteBuffer 资源：借助 sun.misc.Cleaner 工具手动清除
             */
            if (null != mappedByteBuffer) {
                Cleaner cleaner = ((DirectBuffer) mappedByteBuffer).cleaner();
                if (cleaner != null) {
                    cleaner.clean();
                }
            }
            /**
             * 读取完毕后关闭文件资源。
             */
            CloseUtil.safeClose(fileChannel);
            CloseUtil.safeClose(randomAccessFile);
        }
    }

    /**
     * 是否已经全部结束
     *
     * @return true:全部文件传完；false：未传完;
     */
    private boolean isAllFileFinish() {
        // Equivalent to index >= size. With three files, indexes 0 to 2 are valid and index 3
        // means all files are done.
        return ftspUploadDir.getCurrentFileIndex() > ftspUploadDir.getFtspUploadFileList().size() - 1;
    }

}
