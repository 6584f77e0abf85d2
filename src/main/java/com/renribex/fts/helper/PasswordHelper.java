package com.renribex.fts.helper;

import com.renribex.fts.utils.MD5Util;

/**
 * 密码辅助类
 * 
 */
public class PasswordHelper {

	/**
	 * 将密码的md5值与序号拼接后再取md5；序号为null时原样返回
	 * 
	 * @param pwdmd5
	 * @param seq
	 * @return 转换后的值
	 */
	public static String convert(String pwdmd5, String seq) {
		if (seq == null) {
			return pwdmd5;
		}
		return MD5Util.md5(pwdmd5 + seq);
	}
}
