/*
 * Carries SM4 state: the mode, the padding flag and a 32-element sk array.
 */
package com.renribex.ftsp.util.sm;

public class SM4_Context {
	public int mode = 1; // 加密模式或解密模式

	public boolean isPadding = true; // 是否填充

	public long[] sk = new long[32];
}
