/*
 * Represents a code range whose bounds are tested byte by byte rather than numerically, by turning
 * start, end and the tested value into eight big-endian bytes each.
 */
package com.solvalio.android.pdfViewer.fonts;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ByteOrderRange extends FontEntry 
{
	public ByteOrderRange(long start, long end, long byteCount) 
	{
		super(start, end, byteCount);
	}

	public int size() {
		return (int)dst;
	}

	private byte[] toBytes(long l)
	{
		byte[] bytes = new byte[0];
		
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeLong(l);
			dos.flush();
			bytes = baos.toByteArray();
		} catch (IOException ex) { }
		
		return bytes;
	}
	@Override
	public boolean inRange(long l) 
	{
		byte[] low = toBytes(start);
		byte[] high = toBytes(end);
		byte[] bytes = toBytes(l);
		
		for(int i = 0; i < low.length; i++)
		{
			// Each byte is checked on its own and as unsigned: with start 0x8140 and end 0xFEFE,
			// 0x9020 fails because 0x20 is below 0x40.
			if ((bytes[i] & 0xff) < (low[i] & 0xff) || (bytes[i] & 0xff) > (high[i] & 0xff))
				return false;
		}
		
		return true;
	}
}
