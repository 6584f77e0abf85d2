/*
 * Downloads a whole remote directory over a Netty channel into a local root directory, one
 * sub-file at a time. The server's reply to the directory request supplies the file list and
 * sub-directories; once authentication passes, the handler creates the local tree and asks for the
 * first chunk. Each chunk is either written directly to a temporary file or queued to a background
 * writer thread. The reply asks for the next piece, and the end of a file triggers a server-side
 * MD5 check. Shared state lives in ftspDownloadDir, and its current-file index decides which
 * FtspDownloadFile every later chunk and check result applies to.
 */
package com.renribex.ftsp.client;

import com.renribex.fts.common.FtpException;
import com.renribex.ftsp.constant.FileSuffix;
import com.renribex.ftsp.constant.FtspResponseConstant;
import com.renribex.ftsp.constant.SysConstant;
import com.renribex.ftsp.entity.ChunkFile;
import com.renribex.ftsp.entity.FtspAuthResult;
import com.renribex.ftsp.entity.FtspDownloadDir;
import com.renribex.ftsp.entity.FtspDownloadFile;
import com.renribex.ftsp.entity.FtspFileCheckResult;
import com.renribex.ftsp.thread.WriteFileThread;
import com.renribex.ftsp.util.ChannelUtil;
import com.renribex.ftsp.util.CloseUtil;
import com.renribex.ftsp.util.CollectionUtils;
import com.renribex.ftsp.util.DcfscfgUtil;
import com.renribex.ftsp.util.FileUtil;
import com.renribex.ftsp.util.Md5Util;
import com.renribex.ftsp.util.PrintUtil;

import io.netty.channel.ChannelHandlerContext;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import jdk.internal.ref.Cleaner;
import sun.nio.ch.DirectBuffer;

/**
 * 目录接收客户端处理
 *
 */
public class FileDownloadDirClientHandler extends FileCommonClientHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileDownloadDirClientHandler.class);
    /**
     * Holds the per-directory state shared by all handler methods: config, file list,
     * sub-directory list and the index of the sub-file being received.
     */
    private FtspDownloadDir ftspDownloadDir;
    /**
     * Parallel mode only: the writer for the sub-file currently receiving chunks. It is replaced
     * whenever chunks start belonging to another file, and it is joined before that file's MD5
     * check.
     */
    private WriteFileThread writeFileThread;

    public FileDownloadDirClientHandler(FtspDownloadDir ftspDownloadDir) {
        this.ftspDownloadDir = ftspDownloadDir;
    }

    @Override
    public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
        // After the channel is gone, small leftover temp files under the local root are swept,
        // whether the transfer ended normally or not.
        super.channelUnregistered(ctx);
        // 删除未完成文件
        deleteTempFileHandle(ftspDownloadDir.getFtspFileConfig().getLocalFileName());
    }

    /**
     * 接收开始,记录流水,写文件读取配置,服务器鉴权,前置校验
     *
     * @param ctx
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        // The directory request is sent only after the common setup has run on it; the server
        // answers with an FtspDownloadDir that reaches authHandle.
        commonChannelActive(ftspDownloadDir);
        ctx.writeAndFlush(ftspDownloadDir);
    }

    /**
     * 接收消息
     *
     * @param ctx
     * @param msg
     * @throws Exception
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // 服务器鉴权结果
        if (msg instanceof FtspDownloadDir) {
            // The three checks are independent ifs; a message matches at most one type in
            // practice, so the order only reflects the protocol sequence: auth, then chunks, then
            // check results.
            authHandle(ctx, msg);
        }

        // 分块报文
        if (msg instanceof ChunkFile) {
            writeFileChunk(ctx, msg);
        }

        // 文件校验结果
        if (msg instanceof FtspFileCheckResult) {
            fileCheckHandle(ctx, msg);
        }
    }

    /**
     * 异常处理
     *
     * @param ctx
     * @param cause
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // Any exception reaching the pipeline, including IOExceptions thrown out of channelRead,
        // is reported as a system error for the whole directory transfer.
        ChannelUtil.transErrorHandle(ftspDownloadDir, ctx, FtspResponseConstant.SYSTEM_ERROR, cause.getMessage(), cause);
    }

    /**
     * 鉴权结果处理
     *
     * @param msg 服务器响应的文件对象
     */
    private void authHandle(ChannelHandlerContext ctx, Object msg) {
        FtspDownloadDir downloadDir = (FtspDownloadDir) msg;
        // The local object takes the server's file list and sub-directories, and the index is
        // reset to 0, so getCurrentDownloadFile is valid from here on.
        ftspDownloadDir.setFtspDownloadFileList(downloadDir.getFtspDownloadFileList());
        ftspDownloadDir.setSubDirList(downloadDir.getSubDirList());
        ftspDownloadDir.setCurrentFileIndex(0);
        FtspAuthResult authResult = downloadDir.getFtspAuthResult();
        ftspDownloadDir.setFlowNo(authResult.getFlowNo());
        // 服务器鉴权
        ftspDownloadDir.auth(authResult);
        ftspDownloadDir.setNodeName(authResult.getNodeName());
        // 鉴权失败
        if (!authResult.isAuthResult()) {
            // Authentication failure maps the server's response code to a local constant and stops
            // before any local directory is created.
            ChannelUtil.transErrorHandle(ftspDownloadDir, ctx, FtspResponseConstant.getCode(authResult.getResponseCode()),
                    authResult.getResponseMsg(), null);
            return;
        }

        // 创建根目录
        FileUtil.createDownloadDir(ftspDownloadDir.getFtspFileConfig());

        // 创建子目录
        List<String> subDirList = ftspDownloadDir.getSubDirList();
        if (CollectionUtils.isNotEmpty(subDirList)) {
            String baseDirName = ftspDownloadDir.getFtspFileConfig().getLocalFileName();
            File baseDir = new File(baseDirName);
            for (String path : subDirList) {
                // Server paths are converted to the local separator and appended directly to the
                // base name, so they are expected to start with a separator.
                path = FilenameUtils.separatorsToSystem(path);
                File subDir = new File(baseDirName + path);
                // Each sub-directory is resolved canonically and skipped (logged, not fatal) if it
                // escapes the local root, e.g. a path of "/../x".
                if (!isWithinDir(baseDir, subDir)) {
                    LOGGER.error(PrintUtil.printError("sub directory outside local directory:" + path));
                    continue;
                }
                FileUtil.createDir(subDir, false);
            }
        }

        // 无文件直接结束

        if (CollectionUtils.isEmpty(ftspDownloadDir.getFtspDownloadFileList())) {
            // An empty file list finishes the transfer immediately; sub-directories created above
            // remain as empty folders.
            ftspDownloadDir.transFinish();
            ChannelUtil.closeCtx(ctx);
            return;
        }

        // 如果只是获取远程文件名则所有文件传输完成
        if (ftspDownloadDir.isOnlyGetRemoteFileName()) {
            // When only remote names are wanted, no chunk is requested; the names were already
            // stored from the server reply.
            FileUtil.createDownloadDir(ftspDownloadDir.getFtspFileConfig());
            ftspDownloadDir.transFinish();
            ChannelUtil.closeCtx(ctx);
            return;
        }

        // 重置目录传输起始指针
        ctx.writeAndFlush(ChunkFile.emptyDirChunk());
    }

    /**
     * 下载文件块处理
     *
     * @param ctx
     * @param msg
     */
    private void writeFileChunk(ChannelHandlerContext ctx, Object msg) throws IOException {
        ChunkFile chunkFile = (ChunkFile) msg;
        int currentFileIndex = chunkFile.getDirSubFileIndex();
        // A chunk starts a new sub-file when no index is set yet, when its index is above the
        // stored one (e.g. stored 1, chunk 2), or when it is index 0, piece 0. That last case
        // covers the first file after authHandle has already set the index to 0.
        boolean isNewSubFile = false; //当前是否是新的子文件
        // 每传输一个新的子文件 进行重置指针
        if (null == ftspDownloadDir.getCurrentFileIndex()
                || currentFileIndex > ftspDownloadDir.getCurrentFileIndex()
                || (0 == currentFileIndex && 0 == chunkFile.getPieceIndex())) {
            isNewSubFile = true;
        }
        ftspDownloadDir.setCurrentFileIndex(currentFileIndex);
        // 当前正在传输的文件
        FtspDownloadFile currentDownloadFile = getCurrentDownloadFile();
        if (isNewSubFile) {
            // Per-file setup runs once per sub-file: begin state, the server's flow number for it,
            // and any existing temp file name found through the config utility.
            currentDownloadFile.transBegin();
            currentDownloadFile.setFlowNo(chunkFile.getSubFileFlowNo());
            // 获取临时文件
            String tempLocalFileName = DcfscfgUtil.getTempFileName(currentDownloadFile);
            if (StringUtils.isNotEmpty(tempLocalFileName)) {
                File tempLocalFile = new File(tempLocalFileName);
                if (tempLocalFile.exists()) {
                    currentDownloadFile.setTempLocalFileName(tempLocalFileName);
                }
            }
            // 写接收中配置
            DcfscfgUtil.writeDownloadCfg(currentDownloadFile);
            // 文件重复性判断
            boolean isFileRepeat = fileRepeatCheck(currentDownloadFile);
            if (isFileRepeat) {
                // 子文件传输结束 直接请求下一个文件
                currentDownloadFile.transFinishFileRepeat();
                // A repeated file is skipped by asking the server directly for the next sub-file.
                // allTransFinish then closes the directory if this was the last entry.
                chunkFile = ChunkFile.emptyNextDirChunk(currentFileIndex,false,true);
                ctx.writeAndFlush(chunkFile);
                allTransFinish();
                return;
            }
        }
        // 开始下载
        currentDownloadFile.setChunkFile(chunkFile);

        // 接收文件并写入
        // 断点续传判断 如果是文件第一个分块且文件接收过
        if (chunkFile.getPieceIndex() <= 0 && !chunkFile.isBreakContinue()) {
            // 断点判断
            String tempLocalFileName = currentDownloadFile.getTempLocalFileName();
            if (StringUtils.isNotEmpty(tempLocalFileName)) {
                File tempLocalFile = new File(tempLocalFileName);
                if (tempLocalFile.exists()) {
                    long tmpFileSize = tempLocalFile.length();
                    if (tempLocalFile.exists() && tmpFileSize < currentDownloadFile.getFtspFileConfig().getFileSize()) {
                    	//tempLocalFile单个文件大小  这个相除除就表示从断点处开始分块
                        int pieceSize = ftspDownloadDir.getFtspFileConfig().getPieceSize();
                        // The resume point is rounded down to a whole piece. For example, a
                        // 2,500,000-byte temp file with 1,048,576-byte pieces gives piece 2. The
                        // partial tail is refetched, and the request is sent back instead of
                        // writing this chunk.
                        long pieceIndex = tempLocalFile.length() / pieceSize;
                        chunkFile.setPieceIndex(pieceIndex);  //移动下载起点，并标记续传
                        chunkFile.setBreakContinue(true);
                        chunkFile.setContent(null);
                        chunkFile.setEndPos(tempLocalFile.length());
                        LOGGER.info(PrintUtil.printLine());
                        LOGGER.info(PrintUtil.breakContinue(currentDownloadFile.getTempLocalFileName(), pieceIndex));
                        ctx.writeAndFlush(chunkFile);
                        return;
                    } else {
                        // A temp file at or above the expected size cannot be resumed, so it is
                        // deleted and the download restarts from this chunk.
                        FileUtil.deleteFile(tempLocalFile);
                    }
                }
            }
        }
        if (chunkFile.isTransFinish()) {
            chunkFile.setContent(null);
            chunkFile.setStartPos(0L);
            chunkFile.setEndPos(0L);
            // The end-of-file marker goes back with positions cleared and the next sub-file index;
            // the server then replies with an FtspFileCheckResult for the current file.
            chunkFile.setDirSubFileIndex(currentFileIndex + 1);   //服务端进行文件校验
            chunkFile.setTransFinish(true);
            ctx.writeAndFlush(chunkFile);
            return;
        }

        currentDownloadFile.transProceeding(chunkFile);
        if (ftspDownloadDir.getFtspFileConfig().isParallel()) {
            boolean isFirstWrite = false;
            // 续传的子文件从后续分块才开始写，此时线程可能仍属于上一个文件
            if (null == writeFileThread || isNewSubFile || writeFileThread.getFtspCommonFile() != currentDownloadFile) {
                writeFileThread = new WriteFileThread(currentDownloadFile, null);
                writeFileThread.setFinish(false);
                isFirstWrite = true;
            }
            // The queued copy keeps the content, because the original chunk is cleared and its
            // piece index advanced before being echoed back.
            ChunkFile threadChunkFile = chunkFile.copy();
            writeFileThread.getChunkFileList().addLast(threadChunkFile);
            if (isFirstWrite) {
                // The thread is started only once, after its first chunk is queued; later chunks
                // are simply appended to its list.
                writeFileThread.start();
            }
            // 写入队列与发送回执不需要写文件
            chunkFile.setContent(null);
            // Echoing the chunk with piece index + 1 and no content acts as the request for the
            // next piece.
            chunkFile.setPieceIndex(chunkFile.getPieceIndex() + 1);
            // 返回反馈
            ctx.writeAndFlush(chunkFile);
        } else {
            RandomAccessFile randomAccessFile = null;
            MappedByteBuffer mappedByteBuffer = null;
            FileChannel fileChannel = null;
            try {
                // 本地文件
                String tmpLocalFileName = currentDownloadFile.getTempLocalFileName();
                // Each chunk reopens the temp file in "rws" mode, so content and metadata are
                // written synchronously before the acknowledgement is sent.
                randomAccessFile = new RandomAccessFile(tmpLocalFileName, "rws");
                // 解压缩和解密
                decryptAndDecompress(ftspDownloadDir, chunkFile);

                // 写文件
                randomAccessFile.seek(chunkFile.getStartPos());
                randomAccessFile.write(chunkFile.getContent());

                // 写入队列与发送回执不需要写文件
                chunkFile.setContent(null);
                chunkFile.setPieceIndex(chunkFile.getPieceIndex() + 1);
                // 返回反馈
                ctx.writeAndFlush(chunkFile);

            } catch (FtpException e) {
                // Only FtpException from decoding is handled here; IO errors from opening or
                // writing propagate out of channelRead.
                ChannelUtil.transErrorHandle(ftspDownloadDir, ctx, FtspResponseConstant.getCode(e.getCode()), e.getMessage(), e);
            } finally {
                // 本地文件
                if (null != mappedByteBuffer) {
                    Cleaner cleaner = ((DirectBuffer) mappedByteBuffer).cleaner();
                    if (cleaner != null) {
                        cleaner.clean();
                    }
                }
                CloseUtil.safeClose(fileChannel);
                CloseUtil.safeClose(randomAccessFile);
            }
        }
    }

    /**
     * 文件校验处理
     *
     * @param ctx
     * @param msg
     * @throws InterruptedException
     * @throws IOException
     */
    private void fileCheckHandle(ChannelHandlerContext ctx, Object msg) throws InterruptedException, IOException {
        // 尚未写入任何分块时没有写文件线程
        if (ftspDownloadDir.getFtspFileConfig().isParallel() && null != writeFileThread) {
            // 结束写文件线程
            writeFileThread.setFinish(true);
            // 等待线程运行结束
            writeFileThread.join();
        }
        // The check result always applies to the current sub-file, whose index was not advanced by
        // the end-of-file marker, so the verdict lands on the file just received. In parallel mode
        // the join above guarantees every queued chunk is on disk before the MD5 is computed.
        FtspFileCheckResult ftspFileCheckResult = (FtspFileCheckResult) msg;
        FtspDownloadFile currentDownloadFile = getCurrentDownloadFile();
        currentDownloadFile.setFtspFileCheckResult(ftspFileCheckResult);
        // 获取远程文件的md5
        currentDownloadFile.setRemoteFileMD5(ftspFileCheckResult.getRemoteFileMD5());

        File localTmpFile = new File(currentDownloadFile.getTempLocalFileName());
        // 空文件处理
        if (0 == currentDownloadFile.getFtspFileConfig().getFileSize()) {
            // A zero-size file receives no content chunks, so its empty temp file is created here
            // so the existence check passes.
            FileUtil.createNewFile(currentDownloadFile.getTempLocalFileName());
        }

        if (!localTmpFile.exists()) {
            ftspFileCheckResult.setResponseCode(FtspResponseConstant.LOCAL_FILE_NOT_EXIST.getCode());
            ftspFileCheckResult.setResponseMsg(FtspResponseConstant.LOCAL_FILE_NOT_EXIST.getMessage() + ":"
                    + ftspDownloadDir.getFtspFileConfig().getLocalFileName());
            ftspFileCheckResult.setCheckResult(false);
            currentDownloadFile.fileCheck();
            ctx.writeAndFlush(ftspFileCheckResult);
            return;
        }

        // 获取本地文件的md5
        String md5 = Md5Util.getMD5(localTmpFile);
        // An empty MD5 string is treated like a missing file, with the same response code and
        // message.
        if (StringUtils.isEmpty(md5)) {
            ftspFileCheckResult.setResponseCode(FtspResponseConstant.LOCAL_FILE_NOT_EXIST.getCode());
            ftspFileCheckResult.setResponseMsg(FtspResponseConstant.LOCAL_FILE_NOT_EXIST.getMessage() + ":"
                    + ftspDownloadDir.getFtspFileConfig().getLocalFileName());
            ftspFileCheckResult.setCheckResult(false);
            currentDownloadFile.fileCheck();
            ctx.writeAndFlush(ftspFileCheckResult);
            return;
        }

        currentDownloadFile.setLocalFileMD5(md5);

        // The local and remote MD5 are compared inside check, which sets the check result used
        // below.
        ftspFileCheckResult.check(md5, ftspFileCheckResult.getRemoteFileMD5());

        currentDownloadFile.fileCheck();

        // 校验成功则文件转换
        if (ftspFileCheckResult.isCheckResult()) {
            // 重命名下载文件
            boolean renameResult = tmpFileRenameToLocalFile(currentDownloadFile, localTmpFile);
            if (!renameResult) {
                // When the rename fails, the verified temp file is deleted and the whole directory
                // is marked failed, but the result is still sent to the server below.
                FileUtil.deleteFile(localTmpFile);
                // 临时文件重命名失败
                String extMsg = PrintUtil.keyValue("localFileName", currentDownloadFile.getFtspFileConfig().getLocalFileName());
                ftspFileCheckResult.setCheckResult(false);
                ftspFileCheckResult.setResponseCode(FtspResponseConstant.TMP_FILE_RENAME_FAIL.getCode());
                ftspFileCheckResult.setResponseMsg(FtspResponseConstant.TMP_FILE_RENAME_FAIL.getMessage() + ":" + extMsg);
                ftspDownloadDir.transError(FtspResponseConstant.TMP_FILE_RENAME_FAIL, extMsg);
            } else {
                currentDownloadFile.transFinish();
                allTransFinish();
            }
        } else {
            // An MD5 mismatch discards the temp file, so a later run downloads it from scratch
            // rather than resuming.
            FileUtil.deleteFile(localTmpFile);
            ftspDownloadDir.transError(FtspResponseConstant.FILE_CHECK_FAIL,
                    PrintUtil.localAndRemoteFileMd5(ftspFileCheckResult.getLocalFileMD5(), ftspFileCheckResult.getRemoteFileMD5()));
        }
        // The server always receives the final check result, whether success, mismatch or rename
        // failure.
        ctx.writeAndFlush(ftspFileCheckResult);
    }

    /**
     * 判断目标路径是否位于基础目录之内
     *
     * @param baseDir 基础目录
     * @param target 目标路径
     * @return
     */
    private static boolean isWithinDir(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The separator suffix stops sibling prefixes from passing. For example, base /data/dl
            // gives prefix /data/dl/, so /data/dl2/x is rejected. Canonical paths also collapse
            // "..", so an IO failure counts as outside.
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(basePrefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 获取当前下载文件
     *
     * @return
     */
    private FtspDownloadFile getCurrentDownloadFile() {
        // The index comes from the server's chunk, so it must be within the list set in
        // authHandle.
        return ftspDownloadDir.getFtspDownloadFileList().get(ftspDownloadDir.getCurrentFileIndex());
    }

    /**
     * 返回 true 则表示为当前文件重复
     *
     * @param currentDownloadFile
     * @return
     */
    private boolean fileRepeatCheck(FtspDownloadFile currentDownloadFile) {
        boolean isFileRepeat = false;
        // 考虑临时文件的重复性
        File tmpLocalFile = new File(currentDownloadFile.getTempLocalFileName());
        // Only a temp file of exactly the expected size is considered; a shorter one is left in
        // place for the resume logic in writeFileChunk.
        if (tmpLocalFile.exists() && tmpLocalFile.length() == currentDownloadFile.getFtspFileConfig().getFileSize()) {
            if (ftspDownloadDir.getFtspFileConfig().isRepeatCheck()) {
                // 获取本地文件的md5
                String localFileMd5 = Md5Util.getMD5(tmpLocalFile);
                if (StringUtils.isEmpty(localFileMd5)) {
                    LOGGER.error(PrintUtil.printError(FtspResponseConstant.FILE_MD5_FAIL.getMessage()));
                    FileUtil.deleteFile(tmpLocalFile);
                } else {
                    if (StringUtils.isNotEmpty(currentDownloadFile.getRemoteFileMD5())) {
                        FtspFileCheckResult ftspFileCheckResult = new FtspFileCheckResult();
                        ftspFileCheckResult.check(localFileMd5, currentDownloadFile.getRemoteFileMD5());
                        if (ftspFileCheckResult.isCheckResult()) {
                            LOGGER.info(PrintUtil.breakContinueFileExist(currentDownloadFile.getTempLocalFileName()));
                            // A matching complete temp file is promoted to the final name and the
                            // file counts as already received.
                            tmpFileRenameToLocalFile(currentDownloadFile, tmpLocalFile);
                            isFileRepeat = true;
                        } else {
                            FileUtil.deleteFile(tmpLocalFile);
                        }
                    } else {
                        FileUtil.deleteFile(tmpLocalFile);
                    }
                }
            } else {
                FileUtil.deleteFile(tmpLocalFile);
            }
        }

        // 考虑本地文件的重复性  如果临时文件不重复则进行此步处理
        if (isFileRepeat) {
            // A repeat found at the temp stage skips the final-file check.
            return isFileRepeat;
        }

        File localFile = new File(currentDownloadFile.getFtspFileConfig().getLocalFileName());
        if (localFile.exists()) {
            // An existing final file is kept only if repeat checking is on and its MD5 equals a
            // non-empty remote MD5; in every other case it is deleted before downloading.
            if (ftspDownloadDir.getFtspFileConfig().isRepeatCheck()) {
                // 获取本地文件的md5
                String localFileMd5 = Md5Util.getMD5(localFile);
                if (StringUtils.isEmpty(localFileMd5)) {
                    LOGGER.error(FtspResponseConstant.FILE_MD5_FAIL.getMessage() + ":" + currentDownloadFile.getFtspFileConfig().getLocalFileName());
                    FileUtil.deleteFile(localFile);
                } else {
                    currentDownloadFile.setLocalFileMD5(localFileMd5);
                    // 比较文件md5
                    if (StringUtils.isNotEmpty(currentDownloadFile.getRemoteFileMD5())
                            && localFileMd5.equals(currentDownloadFile.getRemoteFileMD5())) {
                        isFileRepeat = true;
                    } else {
                        FileUtil.deleteFile(localFile);
                    }
                }
            } else {
                FileUtil.deleteFile(localFile);
            }
        }
        return isFileRepeat;
    }

    /**
     * 所有文件传输完成判断
     */
    private void allTransFinish() {
        // Finishes the directory once the current index reaches the last entry. For example, with
        // 3 files, index 2 satisfies 2 >= 2.
        if (ftspDownloadDir.getCurrentFileIndex() >= ftspDownloadDir.getFtspDownloadFileList().size() - 1) {
            ftspDownloadDir.transFinish();
        }
    }


    /**
     * 删除未完成目录中的文件
     *
     * @param baseFileName
     * @throws IOException
     */
    private void deleteTempFileHandle(String baseFileName) throws IOException {
        File localDir = new File(baseFileName);
        if (localDir.exists() && localDir.isDirectory()) {
            File[] files = localDir.listFiles();
            if (null != files && files.length > 0) {
                for (File file : files) {
                    // 删除未完成文件
                    if (file.isFile() && file.getName().endsWith(FileSuffix.TMP.getSuffix())) {
                        if (file.length() < SysConstant.DEFAULT_PIECE_SIZE) {
                            FileUtil.deleteFile(file);
                        }
                    }
                    if (file.isDirectory()) {
                        deleteTempFileHandle(file.getCanonicalPath());
                    }
                }
            }
        }
    }

}
