package com.renribex.ftsp.constant;

/**
 * @Title: TransMode
 * @ProjectName ftsp
 * @Description: 传输模式
 */
public enum TransMode {
    /** 普通模式,无任何加密压缩处理 */
    NORMAL(0 , "普通模式"),
    /** 加密后传输 */
    ENCRYPT(1 , "加密模式"),
    /** 压缩后传输 */
    COMPRESS(2, "压缩模式"),
    /** 压缩后加密后传输  */
    ENCRYPT_COMPRESS(3, "加密压缩模式"),
    ;

    /**
     * 是否加密
     * @param mode 传入的模式
     * @return 是否加密
     */
    public static boolean isEncrypt(int mode){
        // Values act like two flags, but only equality is tested. 1 and 3 mean encrypt, 2 and 3
        // mean compress, and 0 means neither. An unknown mode such as 5 gives false in both
        // methods.
        return mode == ENCRYPT.getMode() || mode == ENCRYPT_COMPRESS.getMode();
    }
    /**
     * 是否压缩
     * @param mode 传入的模式
     * @return 是否压缩
     */
    public static boolean isCompress(int mode){
        return mode == COMPRESS.getMode() || mode == ENCRYPT_COMPRESS.getMode();
    }

    /**
     * 是否为存在的模式
     * @param mode 传入的模式
     * @return 是否为存在的模式
     */
    public static boolean isValid(int mode) {
        // Only 0 to 3 pass. isEncrypt and isCompress do not call this check themselves.
        for (TransMode transMode : values() ) {
            if (transMode.getMode() == mode) {
                return true;
            }
        }
        return false;
    }

    /** 传输模式 */
    private Integer mode;
    /** 描述 */
    private String description;

    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    TransMode(Integer mode, String description) {
        this.mode = mode;
        this.description = description;
    }
}
