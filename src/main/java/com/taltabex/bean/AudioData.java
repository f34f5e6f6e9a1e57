package com.taltabex.bean;

import com.taltabex.beanparser.BeanBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * <p>
 * <li><b>Define the AudioData format</b> 
 * <li>
 * <li>Process about the converting between byte arrays and object
 *
 */
public class AudioData extends BeanBase {

	private static String TAG = "AudioData";
	public int versionID;
	public int clientID;
	public int sequence;
	public long presentationTime;
	public byte[] data1;
	public byte[] data2;
	
	public AudioData(){}
	
	@Override
	public byte[] getByte() {
		
		
		byte[] audioByte = null;
		try {
			//Create AudioData byte array
			ByteArrayOutputStream baos = new ByteArrayOutputStream(28 + data1.length + data2.length);
			DataOutputStream dos = new DataOutputStream(baos);
			// Field order here is the wire order, and fromByte reads it back in the same order.
			// Changing one side breaks the other.
			dos.writeInt(versionID);
			dos.writeInt(clientID);	
			dos.writeInt(sequence);
			dos.writeLong(presentationTime);
			//data1 and data2 need to write the length explicitly
			dos.writeInt(data1.length);
			dos.write(data1);		//data1 
			dos.writeInt(data2.length);
			dos.write(data2);		//data2
			
			dos.flush();
			audioByte = baos.toByteArray();
			dos.close();
			baos.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return audioByte;
	}

	/**
	 * Parses the layout written by getByte from len bytes starting at offset.
	 */
	public void fromByte(byte[] buffer, int offset, int len) {

		//Convert buffer to AudioData object
		ByteArrayInputStream bais = new ByteArrayInputStream(buffer, offset, len);
		DataInputStream dis = new DataInputStream(bais);
		
		int ldata1, ldata2;
		try {
			//reorganize data1 and data2's byte array back
			versionID = dis.readInt();
			clientID = dis.readInt();
			sequence = dis.readInt();
			presentationTime = dis.readLong();
			//read each data's length
			ldata1 = dis.readInt();
			// Validated before allocation, so a negative or oversized prefix cannot trigger a huge
			// or negative array allocation.
			checkLength(ldata1, dis);
			//Buffer initialization
			data1 = new byte[ldata1];
			//read the data content
			dis.read(data1, 0, ldata1);
			//do the same routine for data2
			ldata2 = dis.readInt();
			checkLength(ldata2, dis);
			data2 = new byte[ldata2];
			//read the data content
			dis.read(data2, 0, ldata2);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * A length is accepted only if it is between zero and the number of bytes still unread in the
	 * stream.
	 */
	private static void checkLength(int length, DataInputStream dis) throws IOException {
		if (length < 0 || length > dis.available()) {
			throw new IOException("Invalid data length: " + length);
		}
	}

}
