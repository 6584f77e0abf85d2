/*
 * File-system helpers for transfers: they delete and rename files, create target directories,
 * convert between files and byte arrays, and take file locks. Outcomes are judged by checking
 * existence afterwards rather than trusting return values, and failures are logged and reported as
 * false or null, with I/O errors rethrown only in a few places. createDir does the directory work
 * for the upload and download entry points. isLock and lockFile share the same exclusive one-byte
 * tryLock test, but lockFile keeps the lock open for its caller.
 */
package com.renribex.ftsp.util;

import com.renribex.ftsp.constant.TransType;
import com.renribex.ftsp.entity.FtspCommonFile;
import com.renribex.ftsp.entity.FtspFileConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileUtil.class);

    /**
     * Returns true when the file is null or already absent. Success is judged by whether the file
     * still exists afterwards, not by delete's return value.
     */
    public static boolean deleteFile(File file) {
        if (null == file || !file.exists()) {
            return true;
        }
        boolean result = file.delete();
        LOGGER.info("删除文件：{}，结果：{}", file.getName(), result);
        if (file.exists()) {
            LOGGER.error("删除文件失败：{}", file.getName());
            return false;
        }
        return true;
    }

    /**
     * Directory transfers create the local path itself. File transfers create only its parent so
     * the file can be written there.
     */
    public static boolean createDownloadDir(FtspFileConfig ftspFileConfig) {
        File file = new File(ftspFileConfig.getLocalFileName());

        // 根据是否是文件夹，创建文件类型
        if (TransType.isDir(ftspFileConfig.getTransType())) {
            return createDir(file, false); // 真实的文件夹
        } else {
            return createDir(file, true); // 需要转化为文件夹的文件
        }
    }

    /**
     * Same choice as createDownloadDir, applied to the absolute remote path instead of the local
     * name.
     */
    public static boolean createUploadDir(FtspCommonFile ftspCommonFile) {
        FtspFileConfig ftspFileConfig = ftspCommonFile.getFtspFileConfig();
        File file = new File(ftspCommonFile.getAbsoluteRemoteFileName());

        // 根据是否是文件夹，创建文件类型
        if (TransType.isDir(ftspFileConfig.getTransType())) {
            return createDir(file, false); // 真实的文件夹
        } else {
            return createDir(file, true); // 需要转化为文件夹的文件
        }
    }

    /**
     * @Description: 将File对象转化成文件夹
     * @Param: [file, isFile]
     * @Return: boolean
     */
    public static boolean createDir(File file, boolean isFile) {
        try {
            if (null == file) {
                return false;
            }

            // 如果保存的是文件，则创建保存文件的父文件夹
            if (isFile) {
                if (null == file.getParentFile()) {
                    return true;
                }

                File parentFile = file.getParentFile();
                if (parentFile.exists() && parentFile.isDirectory()) {
                    return true;
                }

                LOGGER.info("创建文件夹：" + parentFile.getName());
                boolean mkdirs = parentFile.mkdirs();
                LOGGER.info("创建结果：" + mkdirs);

                // 再次判断创建结果
                if (parentFile.exists()) {
                    return true;
                } else {
                    LOGGER.error("创建文件夹失败，文件夹不存在：" + parentFile.getName());
                    return false;
                }
            } else {
                if (file.exists() && file.isDirectory()) { // 文件夹已存在
                    return true;
                }

                LOGGER.info("创建文件夹：" + file.getName());
                boolean mkdirs = file.mkdirs();
                LOGGER.info("创建结果：" + mkdirs);

                // 再次判断创建结果
                if (file.exists()) {
                    return true;
                } else {
                    LOGGER.error("创建文件夹失败，文件夹不存在：" + file.getName());
                    return false;
                }
            }
        } catch (Exception e) {
            LOGGER.error(PrintUtil.printError(e.getMessage()), e);
            return false;
        }
    }

    /**
     * @Description: 创建一个新文件，如果文件已存在则覆盖
     * @Param: [fileName]
     * @Return: boolean
     */
    public static boolean createNewFile(String fileName) throws IOException {
        LOGGER.info("创建空文件：" + fileName);
        File localFile = new File(fileName);

        if (localFile.exists()) {
            localFile.delete();
        }

        if (null != localFile.getParentFile()) {
            localFile.getParentFile().mkdirs();
        }

        boolean result = localFile.createNewFile();
        LOGGER.info("创建空文件:{},结果：{}", fileName, result);

        return localFile.exists();
    }

    /**
     * Returns null for null bytes or a failed write; FileOutputStream truncates an existing
     * outFile. An IOException from close in the finally block is thrown to the caller.
     */
    public static File bytesToFile(byte[] bytes, File outFile) throws IOException {
        if (null == bytes) {
            return null;
        }

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(outFile));
            bos.write(bytes);
            bos.flush();

            return outFile;
        } catch (IOException e) {
            LOGGER.error(PrintUtil.printError(e.getMessage()));
            return null;
        } finally {
            if (null != bos) {
                bos.close();
            }
        }
    }

    /**
     * Returns null for a null or missing file and for a read error.
     */
    public static byte[] fileToBytes(File file) throws IOException {
        if (null == file || !file.exists()) {
            return null;
        }

        BufferedInputStream bis = null;
        ByteArrayOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            bos = new ByteArrayOutputStream();

            int len;
            byte[] buffer = new byte[1024];
            // Copies only len bytes per read, so a short final read, for example 452 bytes at the
            // end of a 2500-byte file, adds no stale buffer bytes.
            while ((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }

            return bos.toByteArray();
        } catch (IOException e) {
            LOGGER.error(PrintUtil.printError(e.getMessage()));
            return null;
        } finally {
            if (null != bis) {
                bis.close();
            }

            if (null != bos) {
                bos.close();
            }
        }
    }

    /**
     * @Description: 判断文件是否可用
     * @Param: [file]
     * @Return: boolean
     */
    public static boolean isLock(File file) {
        if (null == file || !file.exists()) {
            return false;
        }

        try {
            FileLock fileLock;
            RandomAccessFile lockFileRaf = new RandomAccessFile(file, "rws");
            FileChannel fileChannel = lockFileRaf.getChannel();
            fileLock = fileChannel.tryLock(0, 1, false);
            boolean locked = (fileLock != null && fileLock.isValid());

            // A file that cannot be locked by this process is deleted here.
            if (!locked) {
                file.delete(); // 文件如果无法加锁，则删除文件
            }

            // 判断完毕即关闭文件，同时释放本次取得的锁
            CloseUtil.safeClose(lockFileRaf);
            return locked;
        } catch (OverlappingFileLockException e) {
            return true;
        } catch (Exception e) {
            LOGGER.error(PrintUtil.printError(e.getMessage()), e);
            return true;
        }
    }

    /**
     * @Description: 尝试对文件进行加锁
     * @Param: [lockFile]
     * @Return: java.nio.channels.FileLock
     */
    public static FileLock lockFile(File lockFile) {
        if (null == lockFile) {
            return null;
        }

        FileLock fileLock;
        try {
            if (!lockFile.exists()) {
                lockFile.createNewFile();
            }

            RandomAccessFile lockFileRaf = new RandomAccessFile(lockFile, "rws");
            FileChannel fileChannel = lockFileRaf.getChannel();
            fileLock = fileChannel.tryLock(0, 1, false);
            boolean locked = (fileLock != null && fileLock.isValid());

            if (locked) {
                // The RandomAccessFile stays open because closing its channel would release the
                // lock. The lock lasts until FileLock.channel() is closed or the lock is released.
                return fileLock;
            } else {
                // When another process holds the lock, the file is deleted and the handle is
                // closed before returning null.
                lockFile.delete(); // 删除文件
                CloseUtil.safeClose(lockFileRaf);
                return null;
            }
        } catch (Exception e) {
            LOGGER.error(PrintUtil.printError(e.getMessage()), e);
            return null;
        }
    }

    /**
     * 重命名文件，失败时最多重试3次
     * 
     * @param srcFile
     * @param destFile
     * @return boolean
     */
    public static boolean renameFile(File srcFile, File destFile) {
        if (null == srcFile || null == destFile || !srcFile.exists()) {
            return false;
        }

        boolean result = false;
        int tryCount = 1;
        while (tryCount <= 3) {
            // Any existing destination is deleted before each attempt because renameTo may fail
            // when the target already exists.
            destFile.delete();
            result = srcFile.renameTo(destFile);
            if (result) {
                return true;
            }

            LOGGER.info(srcFile.getName() + "重命名失败，当前第" + tryCount + "次重试");
            tryCount++;
            try {
                // Sleeps one second after every failure, including the last, so three failures
                // take about three seconds. An interrupt ends the retries and is kept on the thread.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                LOGGER.error(PrintUtil.printError(e.getMessage()), e);
                Thread.currentThread().interrupt();
                break;
            }
        }

        return result;
    }
}
