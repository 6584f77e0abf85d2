/*
 * Holds SM4 key strings for user data and file content transfer.
 */
package com.renribex.ftsp.util.sm;

public class SM4Constant {
	public static String USER_SM4_KEY = "SM4_KEY_PLACEHLD"; // 用户数据加解密密钥
	public static String FILE_SM4_KEY = "SM4_KEY_PLACEHLD"; // 文件内容传输加解密密钥
	
}
