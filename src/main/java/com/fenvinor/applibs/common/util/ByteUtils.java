/*
 * Concatenates byte arrays in list order into one new array; for example, {1,2} and {3} give
 * {1,2,3}.
 */
package com.fenvinor.applibs.common.util;

import java.util.List;

public final class ByteUtils {

	private ByteUtils(){}

	public static byte[] assemble(List<byte[]> datas) {
		int allLen = 0;
		
		for(int i=0; i<datas.size(); i++) {
			allLen += datas.get(i).length;
		}
		
		// The first pass sums the lengths so that the buffer is sized exactly.
		byte[] buff = new byte[allLen];
		int beginIdx = 0;
		
		for(int i=0; i<datas.size(); i++) {
			byte[] data = datas.get(i);
			System.arraycopy(data, 0, buff, beginIdx, data.length);
			beginIdx += data.length;
		}
		return buff;
	}
}
