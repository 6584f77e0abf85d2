/*
 * Manages one file during a chunked, resumable transfer: the data file itself, a temporary file
 * that receives incoming bytes, a properties file that records progress, and a lock file. For
 * sending, openForRead positions a reader, and read calls fill FileMsgBean pieces while feeding an
 * MD5 accumulator, attaching the digest to the last piece. For receiving, openForWrite truncates
 * and positions the temporary file, and write calls append pieces and feed the same accumulator.
 * checkMd5 then sets md5Valid, and finish renames the temporary file over the target. Progress is
 * persisted through saveFileProperties or flushFileProperties and restored by loadFileProperties,
 * which sets the resume position; lock and unlock guard the file with an exclusive OS lock.
 */
package com.renribex.fts.bean;

import com.renribex.fts.common.FtpException;
import com.renribex.fts.common.Md5Alg;
import com.renribex.ftsp.util.compress.CompressFactory;
import com.renribex.fts.helper.CapabilityDebugHelper;
import com.renribex.fts.helper.FileMd5Helper;
import com.renribex.fts.security.LogSecurityHelper;
import com.renribex.fts.security.ScrtUtil;
import com.renribex.fts.socket.FtpConnector;
import com.renribex.fts.utils.FileUtil;
import com.renribex.fts.utils.PropertiesTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtsFile {

	private static final Logger log = LoggerFactory.getLogger(FtsFile.class);

	public static final String MD_5_PROP_NAME = "ClientFileMd5";
	public static final String LOCAL_FILE_PROP_NAME = "localFile";
	public static final String LOCAL_FILE_M_TIME_PROP_NAME = "localFileMTime";
	public static final String TMP_FILE_PROP_NAME = "tmpfile";
	public static final String ADDR_PROP_NAME = "addr";
	public static final String POSITION_PROP_NAME = "position";
	public static final String FILE_SIZE_PROP_NAME = "fileSize";
	public static final String FILE_VERSION_PROP_NAME = "fileVersion";
	public static final String OPT_TYPE_PROP_NAME = "optType";

	/**
	 * Monitor for lock(); it is a per-instance field, so it only serializes lock() calls made on
	 * this same FtsFile.
	 */
	protected final Object lock = new Object();

	/**
	 * Held from a successful lock() until unlock(); a null or invalid value means this instance
	 * does not hold the lock.
	 */
	protected FileLock fileLock;

	protected File lockFile;

	/**
	 * Must stay open while fileLock is held, because closing the channel releases the OS lock.
	 */
	protected RandomAccessFile lockFileRaf;

	/**
	 * Stays -1 unless a constructor that takes a type sets it; finish() compares it with SERVER to
	 * decide whether progress is saved on completion.
	 */
	protected int type = -1;
	public static final int SERVER = 1;
	public static final int CLIENT = 2;
	public static final int MOUNT = 3;

	/* 客户端的路径和名称 */
	private String fileName;
	/* 服务器上的路径和名称 */
	private String realFileName;
	/** 服务器上的临时文件 */
	private String tmpFileName;
	/** 配置文件名称 */
	private String cfgFileName;

	/**
	 * Set only through setFileVersion; it is independent of propFileVersion, which is what gets
	 * written to the properties file.
	 */
	protected long fileVersion;

	/** 配置信息列表，本地配置文件存在时从中读取 */
	private Properties fileProperties = new Properties();

	private File file;
	private File tmpFile;
	private File cfgFile;

	protected File rnmFile;
	protected File cfgRnmFile;
	protected String rnmFileName;
	protected String cfgRnmFileName;
	/**
	 * MD5算法
	 */
	private Md5Alg md5Alg = new Md5Alg();

	/** 校验码 */
	private String fileMd5;

	/** 是否是远程文件 */
	protected boolean isRemoteFile = false;
	/** 远程连接器 */
	protected FtpConnector remoteConnect;

	/** 打开读文件的句柄 */
	private RandomAccessFile reader;
	/** 打开写文件的句柄 */
	private RandomAccessFile tmpWriter;

	/** cfgFile 打开写文件的句柄 */
	private RandomAccessFile cfgRaf;

	/**
	 * Captured from file.length() at construction and again in openForRead; File.length() gives 0
	 * for a missing file, so a fresh receive target starts at 0.
	 */
	private long fileSize;

	/** 读写指针 */
	private long filePosition = 0;

	/**
	 * Correlation id passed to every log line and FtpException, so it should be set before any
	 * I/O.
	 */
	private long nano;

	private String flowNo;

	/**
	 * Only checkMd5 sets this; finish() refuses to complete while it is false.
	 */
	protected boolean md5Valid;

	/** 配置文件中记录的文件MD5码 */
	private String propMd5;
	private String propLocalFile;
	private long propLocalFileMTime;
	private String propTmpFile;
	private String propAddr;
	/** 配置文件中记录的读写位置 */
	private long propPosition;

	private long propFileSize;
	private long propFileVersion;

	private String propOptType;

	/**
	 * 服务器端文件处理句柄的构造方法
	 *
	 * @throws FtpException
	 **/
	public FtsFile(String fileName) throws FtpException {
		// fileName and realFileName are the same path here, and the temp name has no nanoTime
		// part, so two instances for one path share a single temp file.
		this.fileName = fileName;
		this.realFileName = fileName;
		file = new File(realFileName);
		this.tmpFileName = realFileName + ".dcfstmp";
		tmpFile = new File(this.tmpFileName);
		cfgFileName = realFileName + ".dcfscfg";
		cfgFile = new File(cfgFileName);
	}

	/**
	 * Returns filePath unchanged; every path built in this class passes through it before use.
	 */
	private String getSafeFileName(String filePath) throws FtpException {
		return filePath;
	}

	/**
	 * @param type
	 *            文件类型（SERVER/CLIENT/MOUNT）
	 * @throws FtpException
	 */
	public FtsFile(String realFileName, int type) throws FtpException {
		CapabilityDebugHelper.markCurrTime("newEsbFileBegin");
		this.type = type;
		this.realFileName = realFileName;
		realFileName = getSafeFileName(realFileName);
		file = new File(realFileName);
		// The temp name embeds System.nanoTime(), so each instance for the same target gets its
		// own temporary file.
		this.fileSize = file.length();
		tmpFileName = realFileName + "." + System.nanoTime() + ".dcfstmp";
		tmpFileName = getSafeFileName(tmpFileName);
		tmpFile = new File(tmpFileName);
		cfgFileName = realFileName + ".dcfscfg";
		cfgFileName = getSafeFileName(cfgFileName);
		cfgFile = new File(cfgFileName);
		CapabilityDebugHelper.markCurrTime("newEsbFileEnd");
	}

	/**
	 * 客户端文件处理句柄的构造方法
	 *
	 * @throws FtpException
	 **/
	public FtsFile(String realFileName, String clientName, int type)
			throws FtpException {
		this.type = type;
		this.fileName = clientName;
		this.realFileName = realFileName;
		realFileName = getSafeFileName(realFileName);
		file = new File(realFileName);
		this.fileSize = file.length();
		cfgFileName = realFileName + ".dcfscfg";
		cfgFileName = getSafeFileName(cfgFileName);
		cfgFile = new File(cfgFileName);
		// Replaces the file-name part of realFileName with clientName, keeping everything up to
		// the last "/". For "/data/in/x.part" and "b.txt" this gives "/data/in/b.txt". Without a
		// "/", lastIndexOf returns -1, the prefix becomes empty, and the result is just
		// clientName. No tmpFile is created by this constructor.
		rnmFileName = realFileName.substring(0, realFileName.lastIndexOf("/")
				+ 1)
				+ clientName;
		// Same directory rule, for example "/data/in/b.txt_bak.cfg"; renameFile moves cfgFile
		// here.
		cfgRnmFileName = realFileName.substring(0,
				realFileName.lastIndexOf("/") + 1)
				+ clientName + "_bak.cfg";
	}

	/**
	 * 服务器端文件处理句柄的构造方法
	 *
	 * @throws FtpException
	 **/
	public FtsFile(String realFileName, int type, FileMsgBean bean,
			String lastTmpFileName) throws FtpException {
		CapabilityDebugHelper.markCurrTime("newEsbFileBegin");
		this.type = type;
		this.realFileName = realFileName;
		realFileName = getSafeFileName(realFileName);
		file = new File(realFileName);
		this.fileSize = file.length();
		cfgFileName = realFileName + ".dcfscfg";
		cfgFileName = getSafeFileName(cfgFileName);
		cfgFile = new File(cfgFileName);
		// 如果前次传输的临时文件存在，则使用该临时文件继续传输
		if (lastTmpFileName != null && lastTmpFileName.length() > 0) {
			this.tmpFileName = lastTmpFileName;
		} else {
			this.tmpFileName = realFileName + "." + System.nanoTime()
					+ ".dcfstmp";
		}
		tmpFile = new File(this.tmpFileName);
		CapabilityDebugHelper.markCurrTime("newEsbFileEnd");
	}

	/**
	 * 保存文件配置信息，
	 *
	 * @param close
	 *            true 没有后续读写，释放资源；false 还有后续读写
	 *
	 * @throws FtpException
	 */
	public void saveFileProperties(boolean close) throws FtpException {
		// Requires cfgRaf to have been opened by openForRead or openForWrite; it is null before
		// that and again after close().
		try {
			// Overwrites from offset 0 and truncates afterwards, so the file holds exactly the
			// newly stored properties even when the new text is shorter than the old.
			cfgRaf.seek(0L);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The MD5 is stored encrypted through ScrtUtil; loadFileProperties decrypts it back
			// into propMd5.
			PropertiesTool.setByNullSafe(fileProperties, MD_5_PROP_NAME,
					ScrtUtil.encryptEsb(fileMd5));
			PropertiesTool.setByNullSafe(fileProperties, LOCAL_FILE_PROP_NAME,
					propLocalFile);
			PropertiesTool.setByNullSafe(fileProperties,
					LOCAL_FILE_M_TIME_PROP_NAME,
					String.valueOf(propLocalFileMTime));
			PropertiesTool.setByNullSafe(fileProperties, TMP_FILE_PROP_NAME,
					propTmpFile);
			PropertiesTool
					.setByNullSafe(fileProperties, ADDR_PROP_NAME, propAddr);
			// The live filePosition is saved here, so a later loadFileProperties resumes from the
			// last read or write point rather than from the previously loaded value.
			PropertiesTool.setByNullSafe(fileProperties, POSITION_PROP_NAME,
					String.valueOf(filePosition));
			PropertiesTool.setByNullSafe(fileProperties, FILE_SIZE_PROP_NAME,
					String.valueOf(propFileSize));
			PropertiesTool.setByNullSafe(fileProperties,
					FILE_VERSION_PROP_NAME, String.valueOf(propFileVersion));
			PropertiesTool.setByNullSafe(fileProperties, OPT_TYPE_PROP_NAME,
					propOptType);
			PropertiesTool.setByNullSafe(fileProperties, "nano",
					String.valueOf(nano));
			PropertiesTool.setByNullSafe(fileProperties, "flowNo", flowNo);
			fileProperties.store(bos, "file properties");
			cfgRaf.write(bos.toByteArray());
			// 截断旧内容中超出新内容长度的部分
			cfgRaf.setLength(bos.size());
		} catch (IOException e) {
			log.error("nano:{}#保存文件的配置信息出错", nano, e);
			throw new FtpException("FTSE2504", nano, e);
		} finally {
			try {
				// Passing false keeps cfgRaf open so progress can be saved again after later
				// pieces; pass true only when no further saves follow.
				if (close) {
					cfgRaf.close();
				}
			} catch (IOException e) {
				log.error("nano:{}#flowNo:{}#", nano, flowNo, e);
			}
		}
	}

	/**
	 * 从本地配置文件加载文件属性
	 *
	 * @throws FtpException
	 */
	public void loadFileProperties() throws FtpException {
		try {
			// When there is no properties file, every prop field keeps its earlier value; each
			// long has a default of "0" if its key is missing.
			if (cfgFile.exists()) {
				PropertiesTool.load(fileProperties, cfgFile);
				propMd5 = ScrtUtil.decryptEsb(fileProperties
						.getProperty(MD_5_PROP_NAME));
				log.debug("nano:{}#flowNo:{}#读取文件的Md5校验码：{}", nano, flowNo,
						propMd5);
				propLocalFile = fileProperties.getProperty(LOCAL_FILE_PROP_NAME);
				propLocalFileMTime = Long.parseLong(fileProperties.getProperty(
						LOCAL_FILE_M_TIME_PROP_NAME, "0"));
				propTmpFile = fileProperties.getProperty(TMP_FILE_PROP_NAME);
				propAddr = fileProperties.getProperty(ADDR_PROP_NAME);
				propPosition = Long.parseLong(fileProperties
						.getProperty(POSITION_PROP_NAME, "0"));
				propFileSize = Long.parseLong(fileProperties.getProperty(
						FILE_SIZE_PROP_NAME, "0"));
				propFileVersion = Long.parseLong(fileProperties.getProperty(
						FILE_VERSION_PROP_NAME, "0"));
				propOptType = fileProperties.getProperty(OPT_TYPE_PROP_NAME);
			}
		} catch (IOException e) {
			log.error("nano:{}#加载文件的配置信息出错", nano, e);
			throw new FtpException("FTSE2503", nano, e);
		}
		// Runs whether or not the file existed, so with no properties file the position becomes
		// propPosition's current value, which is 0 on a fresh instance.
		filePosition = propPosition;
	}

	/**
	 * 保存文件的配置信息到文件
	 *
	 * @throws FtpException
	 */
	public void flushFileProperties() throws FtpException {
		FileOutputStream os = null;
		try {
			// FileOutputStream truncates cfgFile. Only what is already in fileProperties is
			// written, plus the refreshed MD5; unlike saveFileProperties, the prop fields are not
			// copied in first.
			os = new FileOutputStream(cfgFile);
			if (fileProperties != null) {
				this.setFileProperty(MD_5_PROP_NAME,
						ScrtUtil.encryptEsb(this.fileMd5));
				fileProperties.store(os, "file properties");
			}
		} catch (IOException e) {
			log.error("nano:{}#保存文件的配置信息出错", nano, e);
			throw new FtpException("FTSE2504", nano, e);
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				log.error("nano:{}#", nano, e);
			}
		}
	}

	public void setFileProperty(String key, String value) {
		// Null is stored as an empty string because Properties rejects null values.
		fileProperties.setProperty(key, value == null ? "" : value);
	}

	/**
	 * 加锁
	 *
	 * @return true表示加锁成功，false表示加锁失败
	 * @throws FtpException
	 */
	public boolean lock() throws FtpException {
		boolean locked = false;
		try {
			synchronized (lock) {
				// The lock lives in a separate ".dcfslock" file next to the target, so the data
				// file itself is never locked.
				String lockFilePath = getSafeFileName(realFileName + ".dcfslock");
				lockFile = new File(lockFilePath);
				FileUtil.forceMkdir(lockFile.getParentFile());
				lockFileRaf = new RandomAccessFile(lockFile, "rw");
				FileChannel fileChannel = lockFileRaf.getChannel();
				// tryLock on byte 0, length 1, exclusive, does not block. It returns null when
				// another process holds the region and throws OverlappingFileLockException when
				// this JVM already holds it; both cases end as a false result.
				fileLock = fileChannel.tryLock(0, 1, false);
				locked = (fileLock != null && fileLock.isValid());
			}
		} catch (OverlappingFileLockException e) {
			log.debug("nano:{}#获取lockFile锁失败", nano, e);
			return false;
		} catch (IOException e) {
			log.error("nano:{}#锁住lockFile失败", nano, e);
			throw new FtpException("FTSE1003", nano, e);
		} finally {
			// 加锁成功时保持文件打开，关闭会释放锁；由 unlock 关闭
			if (!locked && null != this.lockFileRaf) {
				try {
					this.lockFileRaf.close();
				} catch (IOException e) {
					log.error(LogSecurityHelper.getSafeLogParam(e.getMessage()));
				}
			}
		}
		return locked;
	}

	/**
	 * 释放锁
	 *
	 * @throws FtpException
	 */
	public void unlock() throws FtpException {
		// Keeps going after a failure so that release, close and delete are all attempted; only
		// the last IOException is rethrown, as FTSE1004.
		IOException ioException = null;
		if (fileLock != null) {
			try {
				if (fileLock.isValid()) {
					fileLock.release();
				}
				fileLock = null;
			} catch (IOException e) {
				ioException = e;
				log.error("nano:{}#unlock err", nano, e);
			}
		}
		if (lockFileRaf != null) {
			try {
				lockFileRaf.close();
				lockFileRaf = null;
			} catch (IOException e) {
				ioException = e;
				log.error("nano:{}#unlock err", nano, e);
			}
		}
		if (lockFile != null) {
			// The reference is cleared only when the delete succeeds, so a later unlock() retries
			// the delete.
			boolean delete = lockFile.delete();
			if (delete) {
				lockFile = null;
			}
		}
		if (ioException != null) {// 关闭流异常
			throw new FtpException("FTSE1004", nano, ioException);
		}
	}

	public long openForWrite(long position) throws FtpException {
		// The final target is removed before receiving starts; until finish() renames it, the
		// temporary file holds the only copy of the data.
		deleteFile();
		if (!tmpFile.getParentFile().exists()) {
			boolean res = tmpFile.getParentFile().mkdirs();
			if (!res) {
				log.error("mkdirs failed.");
			}
		}
		try {
			tmpWriter = new RandomAccessFile(tmpFile, "rw");
			// Resume is capped at what the temp file actually holds. A request for 5000 against a
			// 3000-byte temp file resumes at 3000. The file is then truncated to that point, and
			// the returned value tells the caller where the next byte belongs.
			position = Math.min(position, tmpWriter.length());
			tmpWriter.setLength(position);
			tmpWriter.seek(position);
			cfgRaf = new RandomAccessFile(cfgFile, "rw");
		} catch (FileNotFoundException e) {
			log.error("nano:{}#打开文件出错", nano, e);
			throw new FtpException("FTSE0509", nano, e);
		} catch (IOException e) {
			log.error("nano:{}#打开文件出错", nano, e);
			throw new FtpException("FTSE0509", nano, e);
		}

		// 记录操作类型
		propOptType = "GET";
		// 记录本地文件的M时间
		this.propLocalFileMTime = 0L;

		this.filePosition = position;

		// A null fileMd5 turns MD5 accumulation back on in the read paths and lets digestFileMd5
		// compute a fresh value; md5Alg itself is not reset here, so resumed data needs
		// reMd5ForWrite to rebuild the prefix hash.
		this.fileMd5 = null;
		return position;
	}

	public void seekForWrite(long position) throws FtpException {
		// A request for the current position skips the seek.
		if (this.filePosition == position) {
			return;
		}

		try {
			tmpWriter.seek(position);
			this.filePosition = position;
		} catch (IOException e) {
			throw new FtpException("FTSE0509", nano, e);
		}
	}

	public long cleanContentForWrite() throws FtpException, IOException {
		// Empties both the temp file and the properties file so the transfer starts over from byte
		// 0.
		tmpWriter.setLength(0L);
		cfgRaf.setLength(0L);
		this.filePosition = 0;
		return 0;
	}

	public void openForRead(long position) throws FtpException {
		try {
			// Size is re-read on every open, so growth since construction is seen and used for the
			// last-piece test in read().
			this.fileSize = file.length();
			this.filePosition = position;
			realFileName = getSafeFileName(realFileName);
			reader = new RandomAccessFile(realFileName, "r");
			reader.length();
			reader.seek(position);

			cfgRaf = new RandomAccessFile(cfgFile, "rw");
		} catch (FileNotFoundException e) {
			throw new FtpException("FTSE0502", nano, e);
		} catch (IOException e) {
			throw new FtpException("FTSE0509", nano, e);
		}

		// 记录操作类型
		propOptType = "PUT";

		// 记录本地文件的M时间
		this.propLocalFileMTime = file.lastModified();

		this.fileMd5 = null;
	}

	public void seekForRead(long position) throws FtpException {
		if (this.filePosition == position) {
			return;
		}

		try {
			reader.seek(position);
			this.filePosition = position;
		} catch (IOException e) {
			throw new FtpException("FTSE0509", nano, e);
		}
	}

	/**
	 * 文件读取
	 */
	public void read(FileMsgBean bean) throws FtpException {
		log.debug("nano:{}#读取文件[{}]的第[{}]个分片", nano, bean.getFileName(),
				bean.getFileIndex());
		// In the remote branch, the piece is fetched through remoteConnect and filePosition, MD5
		// and compression are left untouched.
		if (isRemoteFile) {
			log.debug("nano:{}#读取远程文件的数据", nano);
			// 暂时关闭加密标志，读取完成后恢复
			Boolean scrtFlag = bean.isScrtFlag();
			bean.setScrtFlag(false);
			remoteConnect.writeHead(bean);
			remoteConnect.readHead(bean);
			String errCode = bean.getErrCode();
			// Any error code other than null or "0000" aborts the read with that code.
			if (errCode != null && !"0000".equals(errCode)) {
				throw new FtpException(errCode, nano);
			}
			log.debug("nano:{}#读取远程文件[{}]第[{}]分片成功", nano, bean.getFileName(),
					bean.getFileIndex());
			this.remoteConnect.readCont(bean);
			bean.setScrtFlag(scrtFlag);

		} else {
			int pieceNum = bean.getPieceNum();
			// fileIndex is 1-based, so piece n starts at pieceNum*(n-1). For pieceNum 4096 and
			// index 3 this is 8192. The long cast keeps large indexes from overflowing int.
			long offset = (long) pieceNum * (bean.getFileIndex() - 1);
			if (this.filePosition != offset) {
				log.info("nano:{}#文件offset错误，需要重新打开#{},{}", nano,
						this.filePosition, offset);
				// Reopening through openForRead also resets fileMd5 to null and reopens cfgRaf, so
				// the piece is read from the computed offset.
				this.close();
				this.openForRead(offset);
			}
			int num = 0;
			try {
				byte[] b = bean.getFileCont();
				num = reader.read(b, 0, pieceNum);
				if (num < 0) {
					// 已到文件末尾
					num = 0;
				}
				this.filePosition += num;
				bean.setContLen(num);
				bean.setFileSize(fileSize);
				// Hashing uses the uncompressed bytes read from disk, before any compression, and
				// stops once a digest has been produced.
				if (this.fileMd5 == null) {
					md5Alg.update(bean.getFileCont(), 0, bean.getContLen());
				}
				if (bean.getCompressFlag() != null) { // 启用压缩
					log.debug("压缩传输流。");
					byte[] src = new byte[num];
					System.arraycopy(b, 0, src, 0, num);
					byte[] dest = compress(src, bean.getCompressFlag());
					// If compression makes the piece larger, the raw bytes are sent and the flag
					// is cleared so the receiver does not decompress them.
					if (dest.length > src.length) {
						log.info("nano:{}#数据块已压缩,无需重新压缩", nano);
						bean.setCompressFlag(null);
						dest = src;
					}
					bean.setContLen(dest.length);
					bean.setFileCont(dest);
				}
			} catch (Exception e) {
				log.error("nano:{}#FileReadError", nano, e);
				throw new FtpException("FTSE0509", nano, e);
			}
			// A short read, or reaching the size seen at open, marks the last piece; the digest is
			// computed once and attached to that piece.
			if (num < pieceNum || this.filePosition >= fileSize) {
				bean.setLastPiece(true);
				if (this.fileMd5 == null) {
					this.fileMd5 = digestFileMd5();
				}
				bean.setMd5(this.fileMd5);
			}

		}
	}

	/**
	 * 写文件
	 *
	 */
	public void write(FileMsgBean bean) throws FtpException {
		log.debug("nano:{}#写入文件[{}]的第[{}]个分片", nano, bean.getFileName(),
				bean.getFileIndex());
		try {
			byte[] b = bean.getFileCont();
			// After decompression the bean's content and length are replaced, so the MD5 below
			// covers the decompressed bytes that were written to disk.
			if (bean.getCompressFlag() != null) { // 启用解压缩
				log.debug("解压缩传输流。");
				byte[] src = new byte[bean.getContLen()];
				System.arraycopy(b, 0, src, 0, bean.getContLen());
				byte[] dest = decompress(src, bean.getCompressFlag());
				tmpWriter.write(dest, 0, dest.length);
				bean.setContLen(dest.length);
				bean.setFileCont(dest);
			} else {
				tmpWriter.write(b, 0, bean.getContLen());
			}
			// This overload does not advance filePosition, so saveFileProperties records whatever
			// position was last set by a seek or open.
			md5Alg.update(bean.getFileCont(), 0, bean.getContLen());
		} catch (Exception e) {
			throw new FtpException("FTSE0510", nano, e);
		}
	}

	public void write(byte[] fileCont) throws FtpException {
		this.write(fileCont, 0, fileCont.length);
	}

	public void write(byte[] fileCont, int offset, int len) throws FtpException {
		try {
			tmpWriter.write(fileCont, offset, len);
			md5Alg.update(fileCont, offset, len);
		} catch (Exception e) {
			throw new FtpException("FTSE0510", nano, e);
		}
	}

	/**
	 * 文件读取
	 */
	public int read(byte[] buf, int pieceNum) throws FtpException {
		return read(buf, 0, pieceNum);
	}

	/**
	 * 文件读取
	 */
	public int read(byte[] buf, int offset, int len) throws FtpException {
		int readLen = 0;
		try {
			// RandomAccessFile.read returns -1 at end of file; that skips the position and hash
			// update but still triggers the digest below, because -1 < len.
			readLen = reader.read(buf, offset, len);
			if (readLen > 0) {
				this.filePosition += readLen;
				if (fileMd5 == null || fileMd5.length() == 0) {
					md5Alg.update(buf, offset, readLen);
				}
			}
		} catch (Exception e) {
			log.error("nano:{}#FileReadError", nano, e);
			throw new FtpException("FTSE0509", nano, e);
		}
		if (readLen < len || this.filePosition >= fileSize) {
			// Finalizes and caches the digest in fileMd5; later reads then skip md5Alg.update
			// because fileMd5 is non-empty.
			digestFileMd5();
		}

		return readLen;
	}

	/**
	 * 写文件
	 *
	 */
	public void write(byte[] bytes, int len) throws FtpException, IOException {
		if (log.isTraceEnabled()) {
			log.trace("nano:{}#flowNo:{}#FilePointer:{}", nano, flowNo,
					tmpWriter.getFilePointer());
		}
		tmpWriter.write(bytes, 0, len);
		md5Alg.update(bytes, 0, len);
		// Unlike the other write overloads, this one advances filePosition.
		this.filePosition += Math.min(bytes.length, len);
	}

	/**
	 * 删除文件
	 *
	 * @throws FtpException
	 */
	public void deleteFile() throws FtpException {
		// A missing file is not an error; a directory at the path fails with FTSE0511 instead of
		// being removed.
		if (file.exists()) {
			if (file.isFile()) {
				if (!file.delete()) {
					log.error("nano:{}#删除文件[{}]出错", nano, file);
					throw new FtpException("FTSE0506", nano);
				}
			} else {
				log.error("nano:{}#{}是目录", nano, file);
				throw new FtpException("FTSE0511", nano);
			}
		}
	}

	public void deleteCfgTmp() throws FtpException {
		// The config file is removed first; a failure there throws before the temporary file is
		// tried.
		if (cfgFile.exists()) {
			if (cfgFile.isFile()) {
				if (!cfgFile.delete()) {
					log.error("nano:{}#删除配置文件[{}]出错", nano, cfgFile);
					throw new FtpException("FTSE0513", nano);
				}
			} else {
				log.error("nano:{}#{}是目录", nano, cfgFile);
				throw new FtpException("FTSE0511", nano);
			}
		}

		if (tmpFile.exists()) {
			if (tmpFile.isFile()) {
				if (!tmpFile.delete()) {
					log.error("nano:{}#删除临时文件[{}]出错", nano, tmpFile);
					throw new FtpException("FTSE0506", nano);
				}
			} else {
				log.error("nano:{}#{}是目录", nano, tmpFile);
				throw new FtpException("FTSE0511", nano);
			}
		}
	}

	public static byte[] compress(byte[] src, String compressFlag)
			throws Exception {
		return CompressFactory.compress(src, compressFlag);
	}

	public static byte[] decompress(byte[] src, String compressFlag)
			throws Exception {
		return CompressFactory.decompress(src, compressFlag);
	}

	public void putProperties(String key, String value) {
		PropertiesTool.setByNullSafe(fileProperties, key, value);
	}

	public String getProperties(String key) {
		return fileProperties.getProperty(key, null);
	}

	public long lastModified() {
		return file.lastModified();
	}

	/**
	 * 按给定长度重新计算md5，并将读写指针移到该位置
	 * 
	 * @param pLength
	 * @throws IOException
	 */
	public void reMd5ForRead(long pLength) throws IOException {
		// Uses the open reader, so openForRead must come first; afterwards the position matches
		// pLength so reading continues from the end of the re-hashed prefix.
		RandomAccessFile raf = reader;
		FileMd5Helper.md5(raf, pLength, this.md5Alg);
		raf.seek(pLength);
		this.filePosition = pLength;
	}

	public void reMd5ForWrite(long pLength) throws IOException {
		// Same as reMd5ForRead but on the temp-file writer, which openForWrite must have opened.
		RandomAccessFile raf = tmpWriter;
		FileMd5Helper.md5(raf, pLength, this.md5Alg);
		raf.seek(pLength);
		this.filePosition = pLength;
	}

	protected void fileBakup_rnm() {
		// Needs rnmFileName and cfgRnmFileName, which only the client constructor sets.
		rnmFile = new File(rnmFileName);
		cfgRnmFile = new File(cfgRnmFileName);

		if (rnmFile.exists()) {
			if (rnmFile.isFile()) {
				// An existing file at the rename target is moved aside with a millisecond
				// timestamp suffix so renameFile can take its place.
				File newRnmFile = new File(rnmFileName + "_" + getDateTime()
						+ ".bak");
				boolean success = rnmFile.renameTo(newRnmFile);
				if (success) {
					log.debug("nano:{}#重命名本地文件[{}]成功，重命名后文件[{}]", nano, rnmFile,
							newRnmFile);
				}
				File oldCfgRnmFile = new File(rnmFileName + ".dcfscfg");
				if (oldCfgRnmFile.exists() && oldCfgRnmFile.isFile()) {
					boolean successDel = oldCfgRnmFile.delete();
					if (successDel) {
						log.info("nano:{}#删除文件[ {} ]成功", nano, oldCfgRnmFile);
					}
				}
				File newCfgRnmFile = new File(rnmFileName + "_bak.cfg_"
						+ getDateTime() + ".bak");
				// Runs only when the target data file existed, and its result is only logged, so a
				// missing backup config does not stop the rename.
				boolean cfgSuc = cfgRnmFile.renameTo(newCfgRnmFile);
				if (cfgSuc) {
					log.debug("nano:{}#重命名本地文件[{}]成功，重命名后文件[{}]", nano, cfgRnmFile,
							newCfgRnmFile);
				}
			} else {
				log.error("nano:{}#{}是目录!", nano, rnmFile);
			}
		}
	}

	/**
	 * 重命名文件
	 *
	 * @throws FtpException
	 */
	public void renameFile() throws FtpException {
		fileBakup_rnm();
		log.debug("nano:{}#-----------------------开始重命名文件[{}]", nano, file);
		// Both the data file and its config move; a failed data rename throws FTSE0507 before the
		// config is touched, and a failed config rename throws FTSE0518 after the data file has
		// already moved.
		if (file.isFile()) {
			if (file.renameTo(rnmFile)) {
				log.debug("nano:{}#重命名文件[{}]成功", nano, file.getPath());
				if (cfgFile.renameTo(cfgRnmFile)) {
					log.debug("nano:{}#重命名配置文件[{}]成功", nano, cfgFile.getPath());
				} else {
					log.error("nano:{}#重命名配置文件[{}]出错", nano, cfgFile.getPath());
					throw new FtpException("FTSE0518", nano);
				}
			} else {
				log.error("nano:{}#重命名文件[{}]出错", nano, file.getPath());
				throw new FtpException("FTSE0507", nano);
			}
		} else {
			log.error("nano:{}#{}是目录", nano, cfgFile);
			throw new FtpException("FTSE0511", nano);
		}
	}

	/**
	 * 取系统时间，格式化以后返回
	 */
	protected String getDateTime() {
		return DateFormatUtils.format(new Date(), "yyyyMMdd_HHmmssSSS");
	}

	/**
	 * MD5值校验
	 *
	 * @throws FtpException
	 */
	public boolean checkMd5(String md5) throws FtpException {
		// The local digest is computed first; after that fileMd5 holds the remote value, or "" for
		// null. Success returns true and a mismatch throws, so the method never returns false.
		String tmpMd5 = digestFileMd5();
		this.fileMd5 = md5 == null ? "" : md5;
		if (!tmpMd5.equals(this.fileMd5)) {
			this.md5Valid = false;
			log.error("nano:{}#文件内容MD5校验失败,local={},remote={}", nano, tmpMd5, md5);
			throw new FtpException("FTSE0508", nano);
		} else {
			this.md5Valid = true;
		}
		return true;
	}

	/**
	 * 文件写完成
	 *
	 * @throws FtpException
	 */
	public void finish() throws FtpException {
		// Completion requires a successful checkMd5 beforehand.
		if (!md5Valid) {
			throw new FtpException("FTSE3012", nano);
		}
		if (type == SERVER) {
			// For a SERVER file, the progress is saved one last time and cfgRaf closed; close()
			// below closes it again, which RandomAccessFile tolerates.
			this.saveFileProperties(true);
		} else {
			try {
				cfgRaf.close();
			} catch (IOException e) {
				log.error("nano:{}#", nano, e);
			}
		}
		// 传输完成后删除锁文件
		String lockFilePath = getSafeFileName(realFileName + ".dcfslock");
		// Removes the lock file by path even if this instance never called lock(); a held OS lock
		// is not released here.
		File lockFile = new File(lockFilePath);
		boolean result = false;
		if (lockFile.exists()) {
			result = FileUtil.deleteQuietly(lockFile);
			log.debug("传输完成删除配置文件:{},结果:{}", lockFile, result);
		}
		close();
		// The temp file becomes the real file only after every handle is closed, so nothing is
		// still writing into it.
		if (!FileUtil.renameTo(tmpFile, file)) {
			log.error("nano:{}#临时文件 [{}] 转换为正式的文件 [{}] 出错.", nano, tmpFile, file);
			throw new FtpException("FTSE0507", nano);
		}
	}

	/**
	 * 文件写完成
	 *
	 * @throws FtpException
	 */
	public void finish(String md5) throws FtpException {

		try {
			cfgRaf.close();
		} catch (IOException e) {
			log.error("nano:{}#flowNo:{}#", nano, flowNo, e);
		}

		close();

		// This variant skips md5Valid and compares the digest with the supplied value directly;
		// the handles are already closed, so a mismatch leaves the temporary file in place.
		String tmpMd5 = digestFileMd5();
		System.out.println("本地文件MD5:" + md5);
		if (!tmpMd5.equals(md5)) {
			log.error("nano:{}#文件内容MD5校验失败,local={},remote={}", nano, tmpMd5, md5);
			throw new FtpException("FTSE0508", nano);
		}
		if (!tmpFile.renameTo(file)) {
			log.error("nano:{}#临时文件 [{}] 转换为正式的文件 [{}] 出错.", nano, tmpFile, file);
			throw new FtpException("FTSE0507", nano);
		}
	}

	/**
	 * 文件关闭
	 *
	 * @throws FtpException
	 *
	 */
	public void close() throws FtpException {
		try {
			// Each handle is nulled after closing so repeated close() calls are no-ops; any
			// further I/O needs openForRead or openForWrite again.
			if (reader != null) {
				reader.close();
				reader = null;
			}
			if (tmpWriter != null) {
				tmpWriter.close();
				tmpWriter = null;
			}
			if (cfgRaf != null) {
				cfgRaf.close();
				cfgRaf = null;
			}
		} catch (Exception e) {
			throw new FtpException("FTSE0505", nano, e);
		}
	}

	public void clean() {
		FileUtil.deleteQuietly(cfgFile);
	}

	public String digestFileMd5() {
		// A null or empty fileMd5 triggers finalization of md5Alg; otherwise the cached or
		// externally set value is returned.
		if (fileMd5 == null || fileMd5.length() == 0) {
			fileMd5 = md5Alg.digestAndString();
		}
		return fileMd5;
	}

	public long getFileSize() {
		return fileSize;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("realFileName=").append(realFileName);
		return sb.toString();
	}

	public long getFileVersion() {
		return fileVersion;
	}

	public void setFileVersion(long fileVersion) {
		this.fileVersion = fileVersion;
	}

	public void setTmpFileName(String tmpFileName) {
		this.tmpFileName = tmpFileName;
	}

	/**
	 * 获取fileName
	 *
	 * @return fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * 获取realFileName
	 *
	 * @return realFileName
	 */
	public String getRealFileName() {
		return realFileName;
	}

	/**
	 * 获取tmpFileName
	 *
	 * @return tmpFileName
	 */
	public String getTmpFileName() {
		return tmpFileName;
	}

	/**
	 * 获取cfgFileName
	 *
	 * @return cfgFileName
	 */
	public String getCfgFileName() {
		return cfgFileName;
	}

	public long getNano() {
		return nano;
	}

	public void setNano(long nano) {
		this.nano = nano;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	public String getPropMd5() {
		return propMd5;
	}

	public void setPropMd5(String propMd5) {
		this.propMd5 = propMd5;
	}

	public String getPropLocalFile() {
		return propLocalFile;
	}

	public void setPropLocalFile(String propLocalFile) {
		this.propLocalFile = propLocalFile;
	}

	public long getPropLocalFileMTime() {
		return propLocalFileMTime;
	}

	public void setPropLocalFileMTime(long propLocalFileMTime) {
		this.propLocalFileMTime = propLocalFileMTime;
	}

	public String getPropTmpFile() {
		return propTmpFile;
	}

	public void setPropTmpFile(String propTmpFile) {
		this.propTmpFile = propTmpFile;
	}

	public String getPropAddr() {
		return propAddr;
	}

	public void setPropAddr(String propAddr) {
		this.propAddr = propAddr;
	}

	public long getPropPosition() {
		return propPosition;
	}

	public long getPropFileSize() {
		return propFileSize;
	}

	public void setPropFileSize(long propFileSize) {
		this.propFileSize = propFileSize;
	}

	public long getPropFileVersion() {
		return propFileVersion;
	}

	public void setPropFileVersion(long propFileVersion) {
		this.propFileVersion = propFileVersion;
	}

	public String getFlowNo() {
		return flowNo;
	}

	public void setFlowNo(String flowNo) {
		this.flowNo = flowNo;
	}

	public File getTmpFile() {
		return tmpFile;
	}

	public void setTmpFile(File tmpFile) {
		this.tmpFile = tmpFile;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public RandomAccessFile getCfgRaf() {
		return cfgRaf;
	}

	public void setCfgRaf(RandomAccessFile cfgRaf) {
		this.cfgRaf = cfgRaf;
	}

	public File getCfgFile() {
		return cfgFile;
	}

	public void setCfgFile(File cfgFile) {
		this.cfgFile = cfgFile;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
