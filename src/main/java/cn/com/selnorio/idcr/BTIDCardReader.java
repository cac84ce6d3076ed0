/*
 * Talks to an ID card reader over a Bluetooth RFCOMM socket. open connects and keeps its streams,
 * then findCard, getSAMID and readCard each send a fixed frame through sendCmd. sendCmd writes
 * with btWrite and reads a 7-byte header and a length-sized body with btRead. Every reply lands in
 * the shared mAck buffer, so each command overwrites the last reply and calls must not overlap.
 * Methods return int statuses, 144 meaning success.
 */
package cn.com.selnorio.idcr;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BTIDCardReader {
	/**
	 * Upper bound on a whole reply, header plus body, that sendCmd accepts; mAck is one byte
	 * larger.
	 */
	static final int MAXACKLEN=1295;
	public static final String TAG="Exception-BTIDCardReader";
	
	static final byte[] cmdFind = {(byte)0xAA,(byte)0xAA,(byte)0xAA,(byte)0x96,(byte)0x69,0,3,0x20,1,0x22};
	static final byte[] cmdSelect = {(byte)0xAA,(byte)0xAA,(byte)0xAA,(byte)0x96,(byte)0x69,0,3,0x20,2,0x21};
	static final byte[] cmdRead = {(byte)0xAA,(byte)0xAA,(byte)0xAA,(byte)0x96,(byte)0x69,0,3,0x30,1,0x32};
	static final byte[] cmdSAMID = {(byte)0xAA,(byte)0xAA,(byte)0xAA,(byte)0x96,(byte)0x69,0,3,0x12,(byte)0xFF,(byte)0xEE};
	
	BluetoothSocket mSocket;
	InputStream mInputStream;
	OutputStream mOutputStream;
	/**
	 * Set by every btRead, even on timeout or error, so a partial count is kept.
	 */
	int mLenReaded;
	
	// status codes: 144 ok, 2 read timeout, 247 communication error
	int btRead(byte[] buf, int offset, int expectLen) {
		int read=0, count;
		// With 200 retries and a 10 ms sleep per pass, a read gives up with 2 after roughly two
		// seconds; the counter drops on every pass, including passes that got bytes, so it bounds
		// the whole read rather than idle time.
		int tryTimes=200;
		// Stays 247 if an exception ends the loop.
		int ret=247;
		try {
			while(true) {
				if (mInputStream.available()>0) {
					// Asks only for the bytes still missing, so nothing is written past
					// offset+expectLen.
					count=mInputStream.read(buf, offset+read, expectLen-read);
					if (count>0) {
						read+=count;
						if (read>=expectLen) {
							ret=144;
							break;
						}
					}
				}
				if (tryTimes==0) {
					ret=2;
					break;
				} else {
					tryTimes--;
				}
				Thread.sleep(10);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mLenReaded=read;
		return ret;
	}
	
	/**
	 * Returns 144 after a flushed write, or 248 if the stream throws.
	 */
	int btWrite(byte[] buf) {
		int ret=144;
		try {
			mOutputStream.write(buf);
			mOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
			ret=248;
		}
		return ret;
	}
	/**
	 * XOR of len bytes from offset; sendCmd needs it to be zero over the length bytes and body.
	 */
	byte calcXor(byte[] buf, int offset, int len) {
		byte xor=0;
		for(int i=0;i<len;i++) {
			xor^=buf[offset+i];
		}
		return xor;
	}
	/**
	 * Checks only the five-byte prefix that every command frame also starts with.
	 */
	boolean isAckValid(byte[] buf) {
		boolean ret=false;
		byte[] valid={(byte)0xAA,(byte)0xAA,(byte)0xAA,(byte)0x96,0x69};
		for(int i=0;i<valid.length;i++) {
			if (buf[i]!=valid[i])
				return ret;
		}
		ret=true;
		return ret;
	}
	
	public BTIDCardReader() {
		mSocket=null;
		mInputStream=null;
		mOutputStream=null;
		mLenReaded=0;
		mDataLenArray=new int[1];
		mAck=new byte[MAXACKLEN+1];
	}
	
	public boolean open(BluetoothDevice device) {
		boolean ret=false;
		try {
			// Uses the well-known Serial Port Profile UUID.
			mSocket=device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
			mSocket.connect();
			mInputStream=mSocket.getInputStream();
			mOutputStream=mSocket.getOutputStream();
			ret=true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Releases a socket or streams left from a failed connect.
		if (ret==false) {
			close();
		}
		return ret;
	}
	
	public void close() {
		try {
			if (mInputStream!=null) {
				mInputStream.close();
				mInputStream=null;
			}
			if (mOutputStream!=null) {
				mOutputStream.close();
				mOutputStream=null;
			}
			if (mSocket!=null) {
				mSocket.close();
				mSocket=null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	int[] mDataLenArray;
	byte[] mAck;
	/**
	 * Status is 242 for a bad prefix, 243 for a length out of range, 3 for a checksum mismatch,
	 * the btWrite or btRead code on transport failure, or else the reply's own status byte.
	 */
	int sendCmd(byte[] cmd, byte[] retBuf, int[] recvLen) {
		int ret=btWrite(cmd);
		if (ret==144) {
			ret=btRead(retBuf, 0, 7);
			if (ret==144) {
				if (isAckValid(retBuf)==false) {
					ret=242;
				} else {
					// Bytes 5 and 6 are big-endian: 0x01 then 0x04 give 260 body bytes read into
					// indexes 7 onward.
					int expectLen=((((int)retBuf[5])&255)<<8)|(((int)retBuf[6])&255);
					// Allows 4 to 1288 body bytes, so header plus body fits MAXACKLEN.
					if (expectLen<4||(expectLen+7)>MAXACKLEN) {
						ret=243;
					} else {
						ret=btRead(retBuf, 7, expectLen);
						if (ret==144) {
							//validate the ack
							if (calcXor(retBuf, 5, 2+expectLen)!=0) {
								ret=3;
							} else {
								recvLen[0]=expectLen-4;
								// Index 9 holds the reply status, read unsigned so 0x90 becomes
								// 144.
								ret=((int)retBuf[9])&255;
							}
						}
					}
				}
			}
		}
		return ret;
	}
	
	//the caller must validate the return value
	public int findCard() {
		// The reply stays in mAck and its body length minus 4 in mDataLenArray[0].
		return sendCmd(cmdFind,mAck,mDataLenArray);		
	}
	//the caller must validate the return value
	public int getSAMID(String[] userId) {
		int ret=sendCmd(cmdSAMID,mAck,mDataLenArray);
		if (ret==144) {
			// Fields are little-endian: bytes 0x05 then 0x00 at indexes 10 and 11 give 5, printed
			// "05".
			int s1=((((int)mAck[10])&255)<<0)|((((int)mAck[11])&255)<<8);
			int s2=((((int)mAck[12])&255)<<0)|((((int)mAck[13])&255)<<8);
			
			int v1=((((int)mAck[14])&255)<<0)|((((int)mAck[15])&255)<<8)|((((int)mAck[16])&255)<<16)|((((int)mAck[17])&255)<<24);
			int v2=((((int)mAck[18])&255)<<0)|((((int)mAck[19])&255)<<8)|((((int)mAck[20])&255)<<16)|((((int)mAck[21])&255)<<24);
			int v3=((((int)mAck[22])&255)<<0)|((((int)mAck[23])&255)<<8)|((((int)mAck[24])&255)<<16)|((((int)mAck[25])&255)<<24);
			
			// Widening with the 0xFFFFFFFF mask prints the 32-bit values unsigned, never negative.
			userId[0]=String.format("%02d.%02d-%08d-%010d-%010d",s1,s2,((long)v1)&0xFFFFFFFFL,((long)v2)&0xFFFFFFFFL,((long)v3)&0xFFFFFFFFL);
		}
		return ret;
	}
	
	//the caller must validate the return value
	public int readCard(PersonInfo[] personInfo, String wltPath, String bmpPath) {
		DecodeWlt dw=new DecodeWlt();
		int ret=sendCmd(cmdSelect,mAck,mDataLenArray);
		if (ret!=144) {
			return ret;
		}
		ret=sendCmd(cmdRead,mAck,mDataLenArray);
		if (ret!=144) {
			return ret;
		}
		// Select must succeed before read; text fields start at offset 14.
		PersonInfo pi=PersonInfo.parse(mAck, 14);
			//decode wlt file to bmp
		try {
			FileOutputStream fos=new FileOutputStream(wltPath);				
			// The 1024 bytes starting at offset 270, after 256 bytes of text, are saved as the wlt
			// file that is then decoded to bmpPath.
			fos.write(mAck, 14+256, 1024);
			fos.close();
			int decodeRet=dw.Wlt2Bmp(wltPath, bmpPath);
			// Only 1 counts as success; any other decoder result is returned and personInfo[0] is
			// left unset.
			if(decodeRet!=1) {
				return decodeRet;
			} else {
				Bitmap tmp=BitmapFactory.decodeFile(bmpPath);
				pi.setPersonPhoto(tmp);
				personInfo[0]=pi;
			}
		} catch (IOException e) {
			e.printStackTrace();
			ret=244;
		}
		
		return ret;
	}
}
