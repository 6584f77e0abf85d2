package com.renribex.fts.constant;

public class ChunkInitSizeConst {
    public static final int DownloadDataChunkSize = 1124;
    public static final int UploadDataChunkSize = 1124;
    /**
     * 10,485,860 bytes, 100 more than a 10 MiB piece.
     */
    public static final int FileDataChunkSize = SysConst.DefPieceNum + 100;
}
