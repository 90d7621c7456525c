package com.solvalio.android.pdfViewer.fonts;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ByteOrderRange extends FontEntry 
{
	public ByteOrderRange(long start, long end, long bo) 
	{
		super(start, end, bo);
	}

	public int size() {
		return (int)dst;
	}

	private byte[] toBytes(long l)
	{
		byte[] bl = new byte[0];
		
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeLong(l);
			dos.flush();
			bl = baos.toByteArray();
		} catch (IOException ex) { }
		
		return bl;
	}
	@Override
	public boolean inRange(long l) 
	{
		byte[] blow = toBytes(start);
		byte[] bhigh = toBytes(end);
		byte[] bl = toBytes(l);
		
		for(int i = 0; i < blow.length; i++)
		{
			if ((bl[i] & 0xff) < (blow[i] & 0xff) || (bl[i] & 0xff) > (bhigh[i] & 0xff))
				return false;
		}
		
		return true;
	}
}
