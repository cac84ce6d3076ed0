/*
 * Background reader for the serial client: each read of up to 3096 bytes is added to the shared
 * buffer, and a loop then takes out as many complete frames as it can. A frame is a 7-byte header,
 * whose first five bytes select type B or A and whose last two give the body length, followed by
 * that many body bytes. B frames go to handleData. A frames go to handleDataWithCA and release the
 * waiting caller through cancelLatch. Parsing and write's buffer reset share one lock, so a write
 * cannot replace the buffer in the middle of a parse.
 */
package com.cyrelio.sdk.serial;

import com.cyrelio.sdk.DataTransfer;
import com.cyrelio.sdk.utils.ByteUtils;
import com.cyrelio.sdk.utils.LogUtils;

import java.io.IOException;
import java.util.Arrays;

class SerialReadThread extends Thread {

	/**
	 * Capacity of each fresh buffer and the size of each read.
	 */
	private static final int RECEIVE_UNIT = 3096;
	private static final int HEADER_LEN = 7;
	private static final int MIN_FRAME_BODY_LEN = 3;
	/**
	 * B headers announcing a body outside 3 to 84 bytes are skipped: frameLength stays -1 and
	 * parsing resumes right after that header.
	 */
	private static final int MAX_FRAME_BODY_LEN = 84;

	final SerialReadClient client;

	private final Object lock = new Object();

	public SerialReadThread(SerialReadClient serialReadClient) {
		client = serialReadClient;
		reset();
	}

	private void reset() {
		client.frameLength = -1;
		// Replacing the buffer drops any unread bytes, including partial frames.
		client.dataTransfer = new DataTransfer(RECEIVE_UNIT);
	}

	public void write(byte[] data) {
		// Bytes already buffered from earlier replies are dropped before the new command is sent.
		synchronized (lock) {
			reset();
		}
		try {
			LogUtils.i("write " + ByteUtils.formatData(data));
			client.outputStream.write(data, 0, data.length);
		} catch (Exception e) {
			LogUtils.e("write:" + e.getMessage());
			e.printStackTrace();
		}

	}

	public void run() {
		super.run();
		while (!isInterrupted()) {
			int size;
			try {

				byte[] buffer = new byte[RECEIVE_UNIT];
				if (client.inputStream != null) {
					// A read size of zero or less just loops to read again.
					size = client.inputStream.read(buffer, 0, buffer.length);
					if (size > 0) {
						synchronized (lock) {
						client.dataTransfer.AddData(buffer, size);
						while (client.dataTransfer.GetDataLen() > 0) {
							if (client.frameLength == -1) {
								// no header
								if (client.dataTransfer.GetDataLen() >= HEADER_LEN) {
									client.header = new byte[HEADER_LEN];
									client.dataTransfer.ReadMultiData(
											client.header, client.header.length);
									LogUtils.i("回复头 "
											+ ByteUtils.formatData(client.header));
									if (Arrays.equals(client.B,
											Arrays.copyOf(client.header, 5))) {
										int len = (client.header[5] & 0xff) << 8
												| client.header[6] & 0xff;

										if (len < MIN_FRAME_BODY_LEN
												|| len > MAX_FRAME_BODY_LEN) {

										} else {
											client.frameLength = len;
										}

										continue;
									} else if (Arrays.equals(client.A,
											Arrays.copyOf(client.header, 5))) {
										client.frameLength = (client.header[5] & 0xff) << 8
												| client.header[6] & 0xff;
										continue;
									} else {

										// 检测到不支持的数据；读出残留数据
										int leftSize = client.dataTransfer.GetDataLen();
										byte[] leftBytes = new byte[leftSize];
										client.dataTransfer.ReadMultiData(leftBytes,
												leftSize);
										LogUtils.w("残留数据" + leftSize + " "
												+ ByteUtils.formatData(leftBytes));
										reset();
										client.handleDataWithCB(null, null);

										LogUtils.w("不支持的数据头"
												+ client.frameLength
												+ " "
												+ ByteUtils
														.formatData(client.header));

									}
								} else {
									break;
								}
							} else {
								if (client.dataTransfer.GetDataLen() < client.frameLength) {
									break;
								} else {
									// A body length of zero would never be read, so frameLength
									// goes back to -1 to wait for a new header.
									if (client.frameLength <= 0) {
										client.frameLength = -1;
										break;
									} else {
										byte[] body = new byte[client.frameLength];
										client.dataTransfer.ReadMultiData(body,
												client.frameLength);

										if (Arrays.equals(client.B,
												Arrays.copyOf(client.header, 5))) {

											client.handleData(client.header,
													body);
											// After a B frame only frameLength is reset, so later
											// frames in the same buffer keep parsing. An A frame
											// ends with reset, which drops anything after it.
											client.frameLength = -1;
										} else if (Arrays.equals(client.A,
												Arrays.copyOf(client.header, 5))) {

											LogUtils.d("串口回复数据 "
													+ ByteUtils.formatData(body));
											client.readFlag = false;
											client.handleDataWithCA(body,
													client.frameLength);
											client.cancelLatch();
											reset();
										}
									}

								}

							}
						}
						}

					} else {
						continue;
					}
				} else {
					// 流关掉了
					LogUtils.w("ReadThread  run mFileInputStream == null");
					return;
				}
			} catch (IOException e) {
				// An IO error closes the port and ends the thread; other exceptions are logged and
				// the loop continues.
				LogUtils.e("SerialReadClient IOEXception e " + e.getMessage());
				client.closeSerialPort();
				return;
			} catch (Exception e) {
				LogUtils.e("SerialReadClient InterruptedException e "
						+ e.getLocalizedMessage());

			}
		}
	}
}
