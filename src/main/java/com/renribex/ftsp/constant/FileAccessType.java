package com.renribex.ftsp.constant;

/**
 * 文件访问类型
 */
public class FileAccessType {

    /** 以只读方式打开代表着不能对文件内容进行修改，如果试图对只读方式打开的文件进行写操作，将会抛出 IOException。 */
    public static final String READ = "r";

    /** 以读取、写入方式打开表示同时打开文件进行读取和写入操作。任何写入该文件的数据都必须同步写入底层存储设备。 */
    public static final String READ_WRITE_SYNC = "rws";

    /** 以读取、写入方式打开表示同时打开文件进行读取和写入操作。该模式不需要每次都将更新同步到底层设备中。 */
    public static final String READ_WRITE_NOT_SYNC = "rw";

    /** 同步读取且写入方式打开表示同时打开文件进行读取和写入操作。以此方式打开文件，在文件内容改变的时候，同时要求对文件或目录的元数据(metadata)也进行同步更新。 */
    public static final String READ_WRITE = "rws";

    /** 此方式打开文件要求对文件内容的每个更新都同步写入底层存储设备，但不要求同步更新元数据。此外，其他设置与 rw 模式一样。 */
    public static final String READ_WRITE_METADATA = "rwd";
}
