/*
 * Drives an ID card reader over a socket stream. Commands go out on the output stream, and a
 * background ReadThread builds each reply frame in frameBuffer; receiveFrame waits for it by
 * polling the shared receiving flag. readIdCard calls readData, which runs checkReader, then
 * checkModule, then the read command, each a send followed by receiveFrame. All exchanges share
 * the same parse fields and buffer, so only one may be in flight at a time. readIdCard then cuts
 * the reply payload into fixed-offset text fields and passes the photo block to the native
 * HdosIdUnpack, reordering the returned image rows before copying them out.
 */
package com.solravan.idCardBluDevice;

import com.solravan.reader.IdCardReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class publicSecurityIDCardLib {

	// volatile: the reader thread and receiveFrame hand the frame over through this flag
	private volatile boolean receiving = true;
	/**
	 * ReadThread reassigns this on each read with IdCardReader.socket's stream, so it does not
	 * stay the constructor argument.
	 */
	private InputStream input = null;

	/**
	 * 发送命令的输出流
	 */
	private OutputStream output = null;

	static {
		// This must succeed before any native call; if the library is missing, class
		// initialisation fails with UnsatisfiedLinkError and no instance can be built.
		System.loadLibrary("IdentityCardUart");
	}

	public publicSecurityIDCardLib(InputStream input, OutputStream output) {
		this.input = input;
		this.output = output;

		try {
			IdCardReader.socket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The thread starts with receiving already true, so it begins reading before the first
		// command is sent.
		reader.start();
	}

	/**
	 * Receives the 1024-byte photo block plus one zero byte, and a path; readIdCard treats a null
	 * result as no picture and otherwise expects at least 38556 bytes.
	 */
	public static native byte[] HdosIdUnpack(byte[] packedInfo, String cPath);

	/**
	 * Returns 0 only for a reply of exactly 19 bytes equal to rcv_cmd, else -2. The 19 follows
	 * from ReadThread's length rule: bytes 5 and 6 of the expected reply give 0*256 + 12 + 7 = 19.
	 */
	private int checkModule()
	{
		int ret = 0;
		byte[] temp_results = new byte[2056];
		int temp_len = 0;
		byte[] send_cmd = new byte[]{
				(byte) 0xAA,
				(byte) 0xAA,
				(byte) 0xAA,
				(byte) 0x96,
				(byte) 0x69,
				(byte) 0x00,
				(byte) 0x03,
				(byte) 0x20,
				(byte) 0x02,
				(byte) 0x21
		};
		byte[] rcv_cmd = new byte[]{
				(byte)0xAA,
				(byte)0xAA,
				(byte)0xAA,
				(byte)0x96,
				(byte)0x69,
				(byte)0x00,
				(byte)0x0C,
				(byte)0x00,
				(byte)0x00,
				(byte)0x90,
				(byte)0x00,
				(byte)0x00,
				(byte)0x00,
				(byte)0x00,
				(byte)0x00,
				(byte)0x00,
				(byte)0x00,
				(byte)0x00,
				(byte)0x9C,
		};

		try {
			output.write(send_cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
		temp_len = receiveFrame(temp_results, 0);
		if(temp_len == 19)
		{
			for(int i = 0; i < 19; i++)
			{
				if(rcv_cmd[i] != temp_results[i])
				{
					ret = -2;
					break;
				}
			}
		}
		else
		{
			ret = -2;
		}

		return ret;
	}

	/**
	 * 读身份证信息，若成功则返回信息长度
	 */
	public int readIdCard(String cPath, byte[] pic, byte[] Name,
						  byte[] gender, byte[] nation, byte[] birthday, byte[] address,
						  byte[] CardNumber, byte[] ApartMent,
						  byte[] StartDate, byte[] EndDate, byte[] CardType) throws UnsupportedEncodingException {

		int i;
		byte[] temp_data = new byte[2056];
		Arrays.fill(temp_data, (byte) 0);
		int temp_len = 0;
		byte[] temp_str;
		byte[] temp_char = new byte[2];
		String cTemp;

		temp_len = readData(temp_data);
		// The error codes -1, -2 and -3 from readData are returned unchanged to the caller.
		if(temp_len < 0 || (temp_len > 0 && temp_len < 1000))
		{
			return temp_len;
		}
		// Name is 15 UTF-16 characters (30 bytes) from offset 0, prefixed with FF FE, the
		// little-endian byte order mark, so Name must hold at least 32 bytes.
		temp_str = new byte[15 * 2 + 2];
		temp_str[0] = (byte)0xFF;
		temp_str[1] = (byte)0xFE;

        System.arraycopy(temp_data, 0, temp_str, 2, 30);
		System.arraycopy(temp_str, 0, Name, 0, 15 * 2 + 2);

        // Only the first byte of the gender character is tested: 0x31 and 0x32, ASCII 1 and 2,
        // select the first two strings, and any other value selects the third.
        System.arraycopy(temp_data, 30, temp_str, 0, 2);
		if(temp_str[0] == 0x31)
		{
			// getBytes("Unicode") writes a big-endian byte order mark and big-endian UTF-16, so
			// these outputs differ in byte order from the FF FE fields; gender needs room for 4 or
			// 6 bytes.
			temp_str = "\u7537".getBytes("Unicode");
		}
		else if(temp_str[0] == 0x32)
		{
			temp_str = "\u5973".getBytes("Unicode");
		}
		else
		{
			temp_str = "\u5176\u4ed6".getBytes("Unicode");
		}
		System.arraycopy(temp_str, 0, gender, 0,  temp_str.length);

		temp_str = new byte[4];
		temp_char = new byte[2];
        // The nation code is two ASCII digits stored as UTF-16LE at offset 32; taking every even
        // byte keeps the low bytes, e.g. 30 00 35 00 becomes "05" and parses to 5.
        System.arraycopy(temp_data, 32, temp_str, 0, temp_str.length);
		for(i = 0; i < temp_char.length; i++)
		{
			temp_char[i] = temp_str[i * 2];
		}
		cTemp = new String(temp_char);
		// A non-numeric nation field throws NumberFormatException. A code outside 1..56 is
		// reported as other.
		i = Integer.parseInt(cTemp);

		switch(i)
		{
			// 01 to 07 are octal literals equal to decimal 1 to 7; 8 and 9 have no leading zero
			// because 08 and 09 are not valid octal.
			case 01:
				cTemp = "\u6c49";
				break;
			case 02:
				cTemp = "\u8499\u53e4";
				break;
			case 03:
				cTemp = "\u56de";
				break;
			case 04:
				cTemp = "\u85cf";
				break;
			case 05:
				cTemp = "\u7ef4\u543e\u5c14";
				break;
			case 06:
				cTemp = "\u82d7";
				break;
			case 07:
				cTemp = "\u5f5d";
				break;
			case 8:
				cTemp = "\u58ee";
				break;
			case 9:
				cTemp = "\u5e03\u4f9d";
				break;
			case 10:
				cTemp = "\u671d\u9c9c";
				break;
			case 11:
				cTemp = "\u6ee1";
				break;
			case 12:
				cTemp = "\u4f97";
				break;
			case 13:
				cTemp = "\u7476";
				break;
			case 14:
				cTemp = "\u767d";
				break;
			case 15:
				cTemp = "\u571f\u5bb6";
				break;
			case 16:
				cTemp = "\u54c8\u5c3c";
				break;
			case 17:
				cTemp = "\u54c8\u8428\u514b";
				break;
			case 18:
				cTemp = "\u50a3";
				break;
			case 19:
				cTemp = "\u9ece";
				break;
			case 20:
				cTemp = "\u5088\u50f3";
				break;
			case 21:
				cTemp = "\u4f64";
				break;
			case 22:
				cTemp = "\u7572";
				break;
			case 23:
				cTemp = "\u9ad8\u5c71";
				break;
			case 24:
				cTemp = "\u62c9\u795c";
				break;
			case 25:
				cTemp = "\u6c34";
				break;
			case 26:
				cTemp = "\u4e1c\u4e61";
				break;
			case 27:
				cTemp = "\u7eb3\u897f";
				break;
			case 28:
				cTemp = "\u666f\u9887";
				break;
			case 29:
				cTemp = "\u67ef\u5c14\u514b\u5b5c";
				break;
			case 30:
				cTemp = "\u571f";
				break;
			case 31:
				cTemp = "\u8fbe\u65a1\u5c14";
				break;
			case 32:
				cTemp = "\u4eeb\u4f6c";
				break;
			case 33:
				cTemp = "\u7f8c";
				break;
			case 34:
				cTemp = "\u5e03\u6717";
				break;
			case 35:
				cTemp = "\u6492\u62c9";
				break;
			case 36:
				cTemp = "\u6bdb\u5357";
				break;
			case 37:
				cTemp = "\u4ee1\u4f6c";
				break;
			case 38:
				cTemp = "\u9521\u4f2f";
				break;
			case 39:
				cTemp = "\u963f\u660c";
				break;
			case 40:
				cTemp = "\u666e\u7c73";
				break;
			case 41:
				cTemp = "\u5854\u5409\u514b";
				break;
			case 42:
				cTemp = "\u6012";
				break;
			case 43:
				cTemp = "\u4e4c\u5b5c\u522b\u514b";
				break;
			case 44:
				cTemp = "\u4fc4\u7f57\u65af";
				break;
			case 45:
				cTemp = "\u9102\u6e29\u514b";
				break;
			case 46:
				cTemp = "\u5fb7\u6602";
				break;
			case 47:
				cTemp = "\u4fdd\u5b89";
				break;
			case 48:
				cTemp = "\u88d5\u56fa";
				break;
			case 49:
				cTemp = "\u4eac";
				break;
			case 50:
				cTemp = "\u5854\u5854\u5c14";
				break;
			case 51:
				cTemp = "\u72ec\u9f99";
				break;
			case 52:
				cTemp = "\u9102\u4f26\u6625";
				break;
			case 53:
				cTemp = "\u8d6b\u54f2";
				break;
			case 54:
				cTemp = "\u95e8\u5df4";
				break;
			case 55:
				cTemp = "\u73de\u5df4";
				break;
			case 56:
				cTemp = "\u57fa\u8bfa";
				break;
			default:
				cTemp = "\u5176\u4ed6";
				break;
		}
		// nation needs room for the byte order mark plus up to four characters, 10 bytes.
		temp_str = cTemp.getBytes("Unicode");
		System.arraycopy(temp_str, 0, nation, 0, temp_str.length);
		temp_str = new byte[8 * 2];
		temp_char = new byte[8];
        // Birthday is 8 characters at offset 36, narrowed to their low bytes like the nation code;
        // re-encoded with its byte order mark it fills 18 bytes.
        System.arraycopy(temp_data, 36, temp_str, 0, temp_str.length);
		for(i = 0; i < temp_char.length; i++)
		{
			temp_char[i] = temp_str[i * 2];
		}
		cTemp = new String(temp_char);
		temp_str = cTemp.getBytes("Unicode");
		System.arraycopy(temp_str, 0, birthday, 0, temp_str.length);

		// Address is 35 UTF-16 characters (70 bytes) from offset 52 behind FF FE, so address must
		// hold 72 bytes.
		temp_str = new byte[35 * 2 + 2];
		temp_str[0] = (byte)0xFF;
		temp_str[1] = (byte)0xFE;
        System.arraycopy(temp_data, 52, temp_str, 2, temp_str.length - 2);
		System.arraycopy(temp_str, 0, address, 0, temp_str.length);

		temp_str = new byte[18 * 2];
		temp_char = new byte[18];
        // Card number is 18 characters at offset 122, narrowed to low bytes; CardNumber needs 38
        // bytes.
        System.arraycopy(temp_data, 122, temp_str, 0, temp_str.length);
		for(i = 0; i < temp_char.length; i++)
		{
			temp_char[i] = temp_str[i * 2];
		}
		cTemp = new String(temp_char);
		temp_str = cTemp.getBytes("Unicode");
		System.arraycopy(temp_str, 0, CardNumber, 0, temp_str.length);

		temp_str = new byte[15 * 2 + 2];
		temp_str[0] = (byte)0xFF;
		temp_str[1] = (byte)0xFE;
        // ApartMent is 15 characters from offset 158 behind FF FE, 32 bytes in all.
        System.arraycopy(temp_data, 158, temp_str, 2, temp_str.length - 2);
		System.arraycopy(temp_str, 0, ApartMent, 0, temp_str.length);

		temp_str = new byte[8 * 2];
		temp_char = new byte[8];
        // Start and end dates sit at offsets 188 and 204, 8 characters each, narrowed the same
        // way, producing 18 bytes each.
        System.arraycopy(temp_data, 188, temp_str, 0, temp_str.length);
		for(i = 0; i < temp_char.length; i++)
		{
			temp_char[i] = temp_str[i * 2];
		}
		cTemp = new String(temp_char);
		temp_str = cTemp.getBytes("Unicode");
		System.arraycopy(temp_str, 0, StartDate, 0, temp_str.length);

		temp_str = new byte[8 * 2];
		temp_char = new byte[8];
        System.arraycopy(temp_data, 204, temp_str, 0, temp_str.length);
		for(i = 0; i < temp_char.length; i++)
		{
			temp_char[i] = temp_str[i * 2];
		}
		cTemp = new String(temp_char);
		temp_str = cTemp.getBytes("Unicode");
		System.arraycopy(temp_str, 0, EndDate, 0, temp_str.length);

		// 照片数据(1024字节)从偏移256开始
		byte[] packed_data = new byte[1024 + 1];
		// The array is one byte longer than the copied block, so its last byte stays zero.
		Arrays.fill(packed_data, (byte) 0);
        System.arraycopy(temp_data, 256, packed_data, 0, 1024);


		temp_str = HdosIdUnpack(packed_data, cPath);

		// 38556 is 126 rows of 102 three-byte pixels (126 * 306). Reversing the whole buffer, then
		// reversing each 306-byte row, keeps each row's bytes in order but puts the rows in
		// reverse order, flipping the image top to bottom; temp_char serves as a one-byte swap
		// slot.
		if(temp_str != null)
		{
			// 整幅图像数据倒序
			for(i = 0; i < 38556/2; i++)
			{
				temp_char[0] = temp_str[i];
				temp_str[i] = temp_str[38556 - 1 - i];
				temp_str[38556 - 1 - i] = temp_char[0];
			}

			// 每行(102像素 * 3字节)再左右翻转
			for(i = 0; i < 126; i++)
			{
				// 153 is half of 306, so each row swap stops at the row's middle.
				for(int j = 0; j < 153; j++)
				{
					temp_char[0] = temp_str[i * 102 * 3 + j];
					temp_str[i * 102 * 3 + j] = temp_str[i * 102 * 3 + 102 * 3 - 1 - j];
					temp_str[i * 102 * 3 + 102 * 3 - 1 - j] = temp_char[0];
				}
			}


			// pic must hold 38556 bytes; on a null result pic is left untouched and the frame
			// length is still returned.
			System.arraycopy(temp_str, 0, pic, 0, 38556);
		}


		return temp_len;
	}

	/**
	 * 执行读命令，若读取失败则返回负数
	 * @param Information 保存读取到的数据
	 * @return 返回读取的数据长度
	 */
	public int readData(byte[] Information)
	{
		// Returns -1 or -2 when checkReader or checkModule fail, -3 when the read reply times out
		// or is under 1000 bytes, else the whole frame length. Information[0] is frame byte 14, so
		// readIdCard's offsets count from there.
		byte recvbuf[] = new byte[2056];

		int recv_length = 0;
		byte[] send_cmd = new byte[]{
				(byte) 0xAA,
				(byte) 0xAA,
				(byte) 0xAA,
				(byte) 0x96,
				(byte) 0x69,
				(byte) 0x00,
				(byte) 0x03,
				(byte) 0x30,
				(byte) 0x01,
				(byte) 0x32
		};


		// Each check consumes its own reply through receiveFrame, so the read reply that follows
		// starts a fresh frame.
		if(checkReader() != 0)
		{
			return -1;
		}

		if(checkModule() != 0)
		{
			return -2;
		}

		try {
			output.write(send_cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
		recv_length = receiveFrame(recvbuf, 0);

		if(recv_length < 0 || (recv_length > 0 && recv_length < 1000))
		{
			return -3;
		}

		// Bounded by both buffers: recvbuf offers at most 2042 bytes after offset 14, and
		// Information's length caps the rest.
		int copy_length = Math.min(recv_length, Math.min(recvbuf.length - 14, Information.length));
		for(int i = 0; i < copy_length; i++)
		{
			Information[i] = recvbuf[i + 14];
		}
		System.arraycopy(recvbuf, 14, Information, 0, copy_length);

		return recv_length;
	}

	/**
	 * Resets the shared parse state, raises receiving to let ReadThread collect, then sleeps in
	 * 100 ms steps until ReadThread clears the flag. After 101 sleeps, about 10 seconds, it gives
	 * up; a timeout or empty frame yields -1, otherwise the frame is copied into recbuff, which
	 * must hold receivedLength bytes.
	 */
	public int receiveFrame(byte[] recbuff, int flag) {
		int recvlen = 0;
		int cnt = 0;

		frameStarted = 0;
		headReady = 0;
		headLength = 0;
		pendingBytes = 0;
		receivedLength = 0;

		receiving = true;

		// 等待读线程收完一帧，最多约10秒
		while(receiving)
		{
			cnt += 1;
			try { Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(cnt > 100)
			{
				receiving = false;
				break;
			}
		}

		// cnt <= 100 separates a completed frame from a timeout, since the timeout path leaves cnt
		// at 101.
		if(receivedLength > 0 && cnt <= 100)
		{
			System.arraycopy(frameBuffer, 0, recbuff, 0, receivedLength);
			recvlen = receivedLength;
		}
		else
		{
			recvlen = -1;
		}

		return recvlen;
	}

	/**
	 * ReadThread writes this parse state and receiveFrame resets it: headBuffer gathers the first
	 * bytes until more than four arrive, frameStarted marks a matched header, and receivedLength
	 * counts bytes in frameBuffer.
	 */
	int frameStarted = 0;
	int pendingBytes = 0;
	int receivedLength = 0;
	byte[] headBuffer = new byte[1024];
	int headReady = 0;
	int headLength = 0;
	byte[] frameBuffer = new byte[2056];
	/**
	 * Set by stop; ReadThread checks it once per pass of its loop.
	 */
	volatile boolean stopped = false;

	ReadThread reader = new ReadThread();

	/**
	 * Reads only while receiving is true, fetching the socket's stream on every pass; an
	 * IOException zeroes receivedLength and clears receiving, so the waiting receiveFrame returns
	 * -1.
	 */
	private class ReadThread extends Thread {

		@Override
		public void run() {
			super.run();

			byte[] buffer = new byte[1024];
			int nBytesRead = 0;

			while (!stopped) {
				try {
					if(receiving)
					{
						input = IdCardReader.socket.getInputStream();
						Arrays.fill(buffer, (byte) 0);
						nBytesRead = input.read(buffer);
						if(nBytesRead <= 0)
						{
							continue;
						}


						// 先累积数据，超过4字节后再判断帧头
						if(headReady == 0)
						{
							// Appends up to the head buffer's free space; once more than four
							// bytes are held they are moved into buffer as one chunk, so the
							// header test sees all five bytes even when they arrive split.
							int headCopy = Math.min(nBytesRead, Math.min(headBuffer.length, buffer.length) - headLength);
							if(headCopy < 0)
							{
								headCopy = 0;
							}
							System.arraycopy(buffer, 0, headBuffer, headLength, headCopy);
							headLength += headCopy;

							if(headLength > 4)
							{
								System.arraycopy(headBuffer, 0, buffer, 0, headLength);
								headReady = 1;
								nBytesRead = headLength;
							}
						}
						// 帧头 AA AA AA 96 69
						if(frameStarted == 0 && headReady == 1 && buffer[0] == (byte)0xAA && buffer[1] == (byte)0xAA && buffer[2] == (byte)0xAA && buffer[3] == (byte)0x96 &&
								buffer[4] == 0x69)
						{
							// Only a chunk starting with the five-byte header opens a frame; until
							// one does, bytes are dropped. Later chunks are appended at
							// receivedLength, up to frameBuffer's 2056 bytes.
							int frameCopy = Math.min(nBytesRead, frameBuffer.length);
							System.arraycopy(buffer, 0, frameBuffer, 0, frameCopy);
							receivedLength += frameCopy;
							frameStarted = 1;
						}
						else if(frameStarted == 1)
						{
							int frameCopy = Math.min(nBytesRead, frameBuffer.length - receivedLength);
							if(frameCopy < 0)
							{
								frameCopy = 0;
							}
							System.arraycopy(buffer, 0, frameBuffer, receivedLength, frameCopy);
							receivedLength += frameCopy;
						}

						// Byte 5 times 256, plus byte 6, plus 7 is the expected total; for the
						// checkReader reply that is 0*256 + 8 + 7 = 15. Clearing receiving
						// releases receiveFrame.
						if(receivedLength == frameBuffer[5] * 0x100 + frameBuffer[6] + 7)
						{
							receiving = false;
						}
					}

				} catch (IOException e) {
					e.printStackTrace();
					receivedLength = 0;
					receiving = false;
				}
			}

		}
	}

	/**
	 * Takes effect at the next loop check, after any blocking read returns.
	 */
	public void stop() {
		stopped = true;
	}

	/**
	 * 检查读写器状态并发送命令
	 * @return 读写器应答正确返回0，否则返回-1
	 */
	public int checkReader()
	{
		// Same exchange as checkModule with a different command; returns 0 only for an exact
		// 15-byte reply equal to rcv_cmd, otherwise -1.
		int ret = 0;
		byte[] temp_results = new byte[2056];
		int temp_len = 0;
		byte[] send_cmd = new byte[]{
				(byte) 0xAA,
				(byte) 0xAA,
				(byte) 0xAA,
				(byte) 0x96,
				(byte) 0x69,
				(byte) 0x00,
				(byte) 0x03,
				(byte) 0x20,
				(byte) 0x01,
				(byte) 0x22
		};
		byte[] rcv_cmd = new byte[]{
				(byte)0xAA,
				(byte)0xAA,
				(byte)0xAA,
				(byte)0x96,
				(byte)0x69,
				(byte)0x00,
				(byte)0x08,
				(byte)0x00,
				(byte)0x00,
				(byte)0x9F,
				(byte)0x00,
				(byte)0x00,
				(byte)0x00,
				(byte)0x00,
				(byte)0x97,
		};

		try {
			output.write(send_cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
		temp_len = receiveFrame(temp_results, 0);
		if(temp_len == 15)
		{
			for(int i = 0; i < 15; i++)
			{
				if(rcv_cmd[i] != temp_results[i])
				{
					ret = -1;
					break;
				}
			}
		}
		else
		{
			ret = -1;
		}

		return ret;
	}

};
