/*
 * Holds a sleep time and a piece count as static fields, shared by every caller in the process.
 * reset puts them back to 0 and SysConst.DefPieceNum.
 */
package com.renribex.fts.helper;

import com.renribex.fts.constant.SysConst;

public class NetworkSpeedCtrlHelper {
	private static int sleepTime = 0;
	// 默认 10MB
	private static int pieceNum = SysConst.DefPieceNum;

	public static void reset() {
		sleepTime = 0;
		pieceNum = SysConst.DefPieceNum;
	}

	public static int getSleepTime() {
		return sleepTime;
	}

	public static void setSleepTime(int sleepTime) {
		NetworkSpeedCtrlHelper.sleepTime = sleepTime;
	}

	public static int getPieceNum() {
		return pieceNum;
	}

	public static void setPieceNum(int pieceNum) {
		NetworkSpeedCtrlHelper.pieceNum = pieceNum;
	}

}
