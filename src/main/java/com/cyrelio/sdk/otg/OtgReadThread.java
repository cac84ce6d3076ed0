/*
 * Runs a receive loop on a USB bulk-in endpoint, adds each chunk to the client's shared buffer and
 * pulls frames out of it. Each frame is a 7-byte header, then a body whose length comes from the
 * header or is fixed, padded so the whole frame fills 64-byte blocks. frameLength holds the parse
 * state: -1 means a header is still awaited, so a header and its body can arrive in different
 * reads. Completed frames are routed by header prefix to the client's data handlers, built into a
 * multi-packet ID card buffer, or stored as health card data, and waiting callers are released
 * through cancelLatch. write clears the buffer before sending, so leftover bytes from an earlier
 * exchange are dropped before a new command goes out.
 */
package com.cyrelio.sdk.otg;

import com.cyrelio.sdk.utils.ByteUtils;
import com.cyrelio.sdk.utils.LogUtils;

import java.util.Arrays;

class OtgReadThread extends Thread {

	private static final int HEADER_LEN = 7;
	private static final int BLOCK_LEN = 64;
	private static final int IDC_PACK_CRYPTO_LENGTH = 57;

	/**
	 * Body length of the frame being read, or -1 while the next header has not been read yet.
	 */
	private int frameLength;
	/**
	 * Byte count last reported by the shared buffer; it is refreshed at the start of each header
	 * or body step.
	 */
	private int dataLen;

	final OtgReadClient client;

	public OtgReadThread(OtgReadClient otgReadClient) {
		client = otgReadClient;
		reset();
	}

	/**
	 * Called after each bulk read. When a header is pending, it tries to read one and then tries
	 * its body at once. Otherwise it only retries the body of a frame whose header arrived
	 * earlier.
	 */
	private void dispatchFrame() {
		if (frameLength == -1) {
			if (readHeader()) {
				readBody();
			}
		} else {
			readBody();
		}
	}

	private boolean readHeader() {
		dataLen = client.dataTransfer.GetDataLen();
		// With fewer than 7 buffered bytes the header is not complete. Returning false leaves
		// frameLength at -1, so the next read tries again.
		if (dataLen >= 7) {
			// 读取帧头
			client.dataTransfer.ReadMultiData(client.header, client.header.length);
			// Big-endian body length from header bytes 5 and 6; for example, 0x00 0x2A gives 42.
			frameLength = (client.header[5] & 0xFF) << 8 | (client.header[6] & 0xFF);
			System.arraycopy(client.header, 0, client.headerPrefix, 0, client.headerPrefix.length);
			if (Arrays.equals(client.idcardPackHeader, client.headerPrefix)
					|| Arrays.equals(client.idcardPackEndHeader, client.headerPrefix)) {
				// ID card pack frames use bytes 5 and 6 as packet total and index, so their body
				// length is the fixed 57 instead.
				frameLength = IDC_PACK_CRYPTO_LENGTH;
			} else if (Arrays.equals(client.B, client.headerPrefix)) {
				// 帧长度取自帧头
			} else if (Arrays.equals(client.A_pre,
					Arrays.copyOf(client.header, client.A_pre.length))) {
				switch (client.header[4]) {
				case 0x60:
					LogUtils.i("健康卡 ");
					break;
				default:
					break;
				}
			} else {
				// 不支持的协议头；
				LogUtils.w("不符合协议格式" + ByteUtils.formatData(client.header));
				// Clearing the buffer drops the rest of the bad frame, but true is still returned,
				// so readBody runs with frameLength -1 and count >= 0 fails, reading nothing.
				reset();
			}
			return true;
		}
		return false;
	}

	private void readBody() {
		dataLen = client.dataTransfer.GetDataLen();
		// Bodies are padded so that header plus body fills whole 64-byte blocks. A 57-byte body
		// gives 64 in total, over 0, padding 0. A 42-byte body gives 49, over 49, padding 15, so
		// 57 bytes are read and only the first 42 are kept.
		int count = frameLength;
		int avaliDataLen = HEADER_LEN + count; // 帧总长度
		int over = avaliDataLen % BLOCK_LEN; // 补齐后面的
		int padding = BLOCK_LEN - over;
		if (padding == BLOCK_LEN) {
			padding = 0;
		}
		// If too few bytes have arrived, the buffer and frameLength are left as they are, so a
		// later bulk read can finish the frame.
		if (count >= 0 && dataLen >= count + padding) {
			// got it
			byte[] frameBody = new byte[count + padding];
			client.dataTransfer.ReadMultiData(frameBody, frameBody.length);
			// reset runs before dispatch and also drops any bytes buffered past this frame; header
			// and headerPrefix keep their values for the branches below.
			reset();
			if (Arrays.equals(client.B, client.headerPrefix)) {
				client.handleData(client.header, Arrays.copyOf(frameBody, count));
			} else if (Arrays.equals(client.idcardPackHeader, client.headerPrefix)) {
				client.packetTotal = (client.header[5] & 0xFF);
				client.packetIndex = (client.header[6] & 0xFF);
				if (client.idcardPack == null) {
					// The assembly buffer is sized from the first pack frame seen, total times 57
					// bytes; for example, 5 packets give 285 bytes.
					client.idcardPack = new byte[client.packetTotal * count];
					LogUtils.i("idcardPack.length = " + client.idcardPack.length);
				}
				// Indexes are 1-based. fitsInPack rejects index 0 and any slot that would end past
				// the buffer, so such a chunk is not copied.
				if (fitsInPack(client.packetIndex, count)) {
					client.receivedPackets.add(client.packetIndex);
					System.arraycopy(frameBody, 0, client.idcardPack, count
							* (client.packetIndex - 1), count);
				}
				// The waiter is released when the index equals the total, whatever packets came
				// before it.
				if (client.packetIndex == client.packetTotal)
					client.cancelLatch();
			} else if (Arrays.equals(client.idcardPackEndHeader, client.headerPrefix)) {
				// The end frame copies its chunk like a pack frame but only into an already
				// allocated idcardPack, then releases the waiter in every case.
				client.packStatus = 0;

				client.packetTotal = (client.header[5] & 0xFF);
				client.packetIndex = (client.header[6] & 0xFF);
				if (fitsInPack(client.packetIndex, count)) {
					System.arraycopy(frameBody, 0, client.idcardPack, count
							* (client.packetIndex - 1), count);
					client.receivedPackets.add(client.packetIndex);
				}
				client.cancelLatch();
			} else if (Arrays.equals(client.A_pre,
					Arrays.copyOf(client.header, client.A_pre.length))) {
				switch (client.header[4]) {
				case 0x60:
					// Health card data drops the last body byte; a 1-byte body gives an empty
					// array.
					client.healthCardData = Arrays.copyOf(frameBody, Math.max(count - 1, 0));
					break;
				case 0x69:
					client.handleDataWithCA(Arrays.copyOf(frameBody, count),
							count);
					break;
				default:
					break;
				}
				client.cancelLatch();
			}
		}
	}

	/**
	 * The cast to long keeps count * index from overflowing int before the comparison.
	 */
	private boolean fitsInPack(int index, int count) {
		return client.idcardPack != null && index >= 1
				&& (long) count * index <= client.idcardPack.length;
	}

	/**
	 * A failed interface release is only logged. Once connection is null, the loop in run stops at
	 * its next check.
	 */
	public void disconnect() {
		if (client.connection != null) {
			try {
				client.connection.releaseInterface(client.usbInterface);
			} catch (Exception e) {
				LogUtils.d("cancel "+e.getMessage());
				
			}
			
			client.connection.close();
			client.endpointIn = null;
			client.endpointOut = null;
			client.connection = null;
		}
	}

	public void write(byte[] ret) {
		reset();
		LogUtils.i("doInBackground write");
		// The timeout is 5000 ms. The result, which is the bytes sent or negative on failure, is
		// only logged.
		int ewrite = client.connection.bulkTransfer(client.endpointOut, ret, ret.length, 5000);
		LogUtils.i(ewrite + " Otg send: " + ByteUtils.formatData(ret));
	}

	public void reset() {
		frameLength = -1;
		client.dataTransfer.ClearData();
	}

	@Override
	public void run() {
		// Each read waits up to 3000 ms, and results of zero or less are ignored. Any exception
		// disconnects the client.
		while (client.connection != null && !isInterrupted()) {
			int bulkTransfer;
			try {
				bulkTransfer = client.connection.bulkTransfer(client.endpointIn, client.receiveBuffer,
						client.receiveBuffer.length, 3000);
				if (bulkTransfer > 0) {
					client.dataTransfer.AddData(client.receiveBuffer, bulkTransfer);
					dispatchFrame();
				}
			} catch (Exception e) {
				LogUtils.d("run "+e.getMessage());
				client.disconnectOtg();
			}
		}
	}

}
