/*
 * A single serial-port reader client opens a tty device at a baud rate and starts a
 * SerialReadThread that parses replies. It implements the base client's transport hooks by writing
 * command frames to the port. Most commands check that connectionState is 2 (open), send five
 * wakeup frames, write a command built by getCommandA, then wait in awaitReply for the read
 * thread's answer. Replies arrive through handleDataWithCA, which stores status in result,
 * responseCode or retIDCard for the waiting method to read. It also drives firmware updates:
 * checkUpdate compares the device version, and packets of up to 1024 bytes are sent with retries.
 */
package com.cyrelio.sdk.serial;

import android.content.Context;
import android.os.Handler;
import android.serialport.SerialPort;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cyrelio.sdk.DataTransfer;
import com.cyrelio.sdk.DeviceInfo;
import com.cyrelio.sdk.IDCardItem;
import com.cyrelio.sdk.KaerReadClient;
import com.cyrelio.sdk.serial.update.UpdateArmHelper;
import com.cyrelio.sdk.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class SerialReadClient extends KaerReadClient {

	/**
	 * Created eagerly; the constructor is private, so getInstance is the only way to reach it.
	 */
	private static SerialReadClient instance = new SerialReadClient();
	private SerialPort serialPort;
	private SerialReadThread readThread;
	InputStream inputStream; // 串口输入流
	OutputStream outputStream; // 串口输出流
	/**
	 * Replaced with a fresh buffer each time the read thread resets.
	 */
	DataTransfer dataTransfer; // 数据存储
	/**
	 * Shared with SerialReadThread: -1 while a header is awaited, otherwise the body length still
	 * to read.
	 */
	int frameLength;
	/**
	 * The last 7-byte header read by SerialReadThread, used again when its body arrives.
	 */
	byte[] header;
	Handler callbackHandler;
	/**
	 * Status of the last update packet; it is set to 2 before each send and overwritten by the
	 * reply.
	 */
	private int result;
	private final int type = 3;
	/**
	 * First two bytes of finger module commands and their replies; the third byte is the operation
	 * flag or the status.
	 */
	private final byte[] fingerCmdHeader = new byte[] { 0x0A, 0x03 };
	private int responseCode;
	private Handler messageHandler = new UpdateMessageHandler(this);
	/**
	 * 0 means closed and 2 means open. Only openSerialPort sets 2, and closeSerialPort sets it
	 * back to 0.
	 */
	private int connectionState = 0;
	private String portName;
	private int baudRate;

	private SerialReadClient() {
		super();
	}

	@Override
	protected int checkConAvailable() {
		int ret = 0;

		if (connectionState != 2) {
			ret = 225;
		} else {
			if (inputStream == null) {
				// not device is detected
				ret = 9;
			}
		}
		if (ret == 0) {
			for (int i = 0; i < 5; i++) {
				readThread.write(cmd_wakeup);
			}
		}

		return ret;
	}

	public void checkUpdate(Context context, Handler callHandler) {
		this.callbackHandler = callHandler;
		DeviceInfo deviceInfo = getDeviceInfo();
		// A non-zero retCode from the device info request is reported as 4100 and ends the check.
		if (deviceInfo.retCode != 0) {
			callbackHandler.obtainMessage(4100,
					"本地版本获取超时").sendToTarget();
			return;
		}
		String softVer = deviceInfo.softVersion;
		if (!TextUtils.isEmpty(softVer)) {
			// Only the text after the first "V" is kept. For "V1.23", 1.23 * 100 gives 123 as the
			// local version. A string that does not parse as a float is reported to the handler.
			softVer = softVer.substring(softVer.indexOf("V") + 1);
		}
		LogUtils.i("checkUpdate DeviceInfo " + deviceInfo.toString() + " , softVer = "
				+ softVer);
		float localVer;
		try {
			localVer = Float.parseFloat(softVer) * 100;
		} catch (RuntimeException e) {
			callbackHandler.obtainMessage(4100,
					"本地版本获取失败").sendToTarget();
			return;
		}
		// messageHandler is handed to the helper. Its 4097 case reads the downloaded file and
		// starts UpdateTask.
		new UpdateArmHelper(context, localVer,
				messageHandler).checkUpdate(true);
	}

	private int connectDevice() {
		int ret = 0;

		if (connectionState != 2) {
			ret = 225;
			return ret;
		} else {
			// 串口连接成功
			LogUtils.i("连接设备成功");
			ret = checkReadClientStatus();

			// retIDCard is preset to code 2 before the wait, so it stays the failure value if no
			// reply replaces it.
			if (ret == 0) {
				// device is fine
				for (int i = 0; i < 5; i++) {
					readThread.write(cmd_wakeup);
				}
				clientGetTerminalID();
				retIDCard = new IDCardItem(2);
				awaitReply();
			}
		}
		return ret;
	}

	/**
	 * Interrupts the read thread, closes the port and clears readFlag so a new read can start.
	 */
	public boolean closeSerialPort() {

		if (readThread != null) {
			readThread.interrupt();
		}
		if (serialPort != null) {
			serialPort.close();
			serialPort = null;
		}
		readFlag = false;
		connectionState = 0;
		LogUtils.i("closeSerialPort");
		return true;
	}

	@Override
	protected void writeFrame(byte[] ret) {
		if (readThread != null) {
			readThread.write(ret);
		} else {
			// With no read thread the frame cannot be answered, so handleDataWithCB(null, null) is
			// called instead.
			handleDataWithCB(null, null);
		}
	}

	/**
	 * 操作指纹模块
	 * 
	 * @param oper
	 *            操作: 0 或 1
	 * @return 0：成功；其他：失败
	 */
	public int fingerModuleOper(int oper) {
		int ret = checkConAvailable();

		if (ret == 0) {
			for (int i = 0; i < 5; i++) {
				readThread.write(cmd_wakeup);
			}
			// The command is the two header bytes plus one flag byte; for example, {0x0A, 0x03,
			// 0x01} switches the module on.
			byte[] commands = new byte[fingerCmdHeader.length + 1]; // 1 for flag
			System.arraycopy(fingerCmdHeader, 0, commands, 0,
					fingerCmdHeader.length);
			if (oper == 1) {
				commands[2] = 1;
			} else if (oper == 0) {
				commands[2] = 0;
			} else {
				// wrong parameter
				ret = 240;
				return ret;
			}
			// Preset to 2 so that a missing reply leaves a failure code.
			responseCode = 2;
			writeFrame(getCommandA(commands));
			awaitReply();
			// After a successful switch-on there is a 500 ms pause before returning.
			if (oper == 1 && responseCode == 0) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			ret = responseCode;
		}

		return ret;
	}

	@Override
	protected String getReaderMac() {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Uses the phone's device ID as the reader identifier; this call needs the phone-state
		// permission.
		return telephonyManager.getDeviceId();
	}

	@Override
	protected int getReaderType() {
		return type;
	}

	public static SerialReadClient getInstance() {
		return instance;
	}

	public int getSerialState() {
		return connectionState;
	}

	@Override
	public boolean handleDataWithCA(byte[] frameBody, int length) {
		// Only frames the base class does not handle are checked here; every call returns true.
		if (!super.handleDataWithCA(frameBody, length)) {

			// 处理串口升级协议
			if (Arrays.equals(cmd_update,
					Arrays.copyOf(frameBody, 2))) {
				// Byte 2 is the status. -112 is 0x90 as a signed byte and maps to 0 (success); any
				// other value is kept as the error.
				result = frameBody[2];
				if (frameBody[2] == -112) {
					result = 0;
				}
			}
			// 处理指纹模块回复
			else if (Arrays.equals(fingerCmdHeader,
					Arrays.copyOf(frameBody, 2))) {
				responseCode = frameBody[2];
				if (frameBody[2] == -112) {
					responseCode = 0;
				}
			} else {
				// Other replies of at least 3 bytes become the card result. Bodies over 1000 bytes
				// are parsed as card data, and shorter ones carry byte 2 as an error code.
				if (length >= 3) {
					if (length > 1000)
						retIDCard = new IDCardItem(frameBody);
					else
						retIDCard = new IDCardItem(frameBody[2]);
				}
			}
		}
		return true;
	}

	public int init(Context context, String dataDir, int isUseCAService,
			String urlAddress, String areaID) {

		return init(context, dataDir, isUseCAService, urlAddress, areaID, true);
	}

	public int init(Context context, String dataDir, int isUseCAService,
			String urlAddress, String areaID, boolean isCacheEn) {

		return super.init(instance, context, dataDir, isUseCAService,
				urlAddress, areaID, isCacheEn);
	}

	/**
	 * 以 115200 波特率打开串口 /dev/ttyS3
	 * 
	 * @return 0：成功；非0：错误码, 参考 CardCode
	 */
	public int openSerialPort() {
		return openSerialPort("/dev/ttyS3", 115200);
	}

	/**
	 * 打开串口
	 * 
	 * @param devPath
	 *            串口名称
	 * @param baudrate
	 *            波特率
	 * @return 0：成功；非0：错误码, 参考 CardCode
	 */
	public int openSerialPort(String devPath, int baudrate) {
		int ret = 0;

		// Reopens only when the path, baud rate or open state has changed. Calling again with the
		// same settings while open returns 0 at once.
		if (!devPath.equals(portName) || baudRate != baudrate
				|| connectionState != 2) {
			if (connectionState == 2) {
				closeSerialPort();
			}
			portName = devPath;
			baudRate = baudrate;
			File device = new File(devPath);
			// When the device node is not both readable and writable, a su shell runs chmod 666 on
			// it. A failure sets 5, but the open is still attempted.
			if (!device.canRead() || !device.canWrite()) {

				try {
					Process su = Runtime.getRuntime().exec("/system/bin/su");
					String cmd = "chmod 666 " + device.getAbsolutePath()
							+ "\n" + "exit\n";

					su.getOutputStream().write(cmd.getBytes());

					if ((su.waitFor() != 0) || !device.canRead()
							|| !device.canWrite()) {
						ret = 5;
					}
				} catch (Exception e) {
					LogUtils.e("su.waitFor " + e.getMessage());
					ret = 5;
				}
			}

			try {
				serialPort = new SerialPort(device.getAbsolutePath(), baudrate);
				if (serialPort == null) {
					ret = 1;
				} else {
					inputStream = serialPort.getInputStream();
					outputStream = serialPort.getOutputStream();
					readThread = new SerialReadThread(this);
					readThread.start();
					connectionState = 2;
				}
			} catch (Exception e) {
				// An open failure sets ret to 1, unless the chmod failure already set 5, and leaves
				// connectionState unchanged.
				e.printStackTrace();
				if (ret == 0) {
					ret = 1;
				}
			}
		}

		return ret;
	}

	public IDCardItem readCardWithSync() {

		return readCertWithNet();
	}

	public IDCardItem readCardWithoutNet() {
		IDCardItem ret;
		LogUtils.i("readCardWithoutNet");

		if (connectionState != 2) {
			ret = new IDCardItem(225);
		} else if (readFlag) {
			ret = new IDCardItem(208);
		} else {
			// readFlag makes a second read that starts meanwhile return 208 until this one ends.
			readFlag = true;
			for (int i = 0; i < 5; i++) {
				readThread.write(cmd_wakeup);
			}
			retIDCard = null;

			byte[] temp = new byte[] { 0x20, 0x01 };
			byte[] commands = getCommandA(temp);
			readThread.write(commands);

			// If no reply arrives during the wait, retIDCard stays null and becomes code 2.
			awaitReply(10);
			if (retIDCard == null) {
				retIDCard = new IDCardItem(2);
			}
			readFlag = false;
			ret = retIDCard;
		}
		return ret;
	}

	public IDCardItem readCertWithNet() {
		retIDCard = null;

		int ret = connectDevice();
		if (ret != 0) {
			retIDCard = new IDCardItem(ret);
		}
		notifyResult(retIDCard);
		return retIDCard;
	}

	/**
	 * 通过byte[] 更新程序
	 * 
	 * @param packetTotal
	 *            数据包总数量
	 * @param currentIndex
	 *            当前发送的数据包索引
	 * @param packetData
	 *            byte[]通信数据，每包1kb
	 * @return
	 */
	final int sendUpdatePacket(int packetTotal, int currentIndex,
			byte[] packetData) {
		int ret = 0;
		byte[] datas = buildUpdatePacket(packetTotal, currentIndex, packetData);

		// Up to three tries. Each try presets result to 2 and waits for the update reply, stopping
		// early on 0. Returns 2 if the last try still failed.
		for (int i = 0; i < 3; i++) {
			result = 2;

			writeFrame(datas);

			awaitReply(3);
			if (result == 0) {
				break;
			}
		}

		if (result != 0) {
			ret = 2;
		}
		return ret;
	}

	/**
	 * 返回字节数据包
	 * 
	 * @param filePath
	 *            升级文件路径
	 * @return
	 */
	final List readUpdateFile(String filePath) {
		LogUtils.i("readUpdateFile path = " + filePath);
		List retLists = new ArrayList();
		BufferedInputStream bufferedInputStream;
		byte[] temp;
		int len;

		try {
			bufferedInputStream = new BufferedInputStream(new FileInputStream(
					filePath));
			temp = new byte[1024];
			// Each chunk is what one read returns, up to 1024 bytes, and a short chunk is trimmed.
			// For a 2500-byte file this gives 1024, 1024 and 452. On an IO error the chunks read
			// so far are returned.
			while ((len = bufferedInputStream.read(temp, 0, temp.length)) > 0) {
				if (len != 1024) {
					temp = Arrays.copyOfRange(temp, 0, len);
				}
				retLists.add(temp);
				temp = new byte[1024];
			}
			bufferedInputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retLists;
	}

	/**
	 * 构建升级的数据包
	 * 
	 * @param packetTotal
	 *            数据包总数量
	 * @param currentIndex
	 *            当前发送的数据包索引
	 * @param packetData
	 *            数据包内容, 最大1k(1024字节)
	 * @return
	 */
	private byte[] buildUpdatePacket(int packetTotal, int currentIndex,
			byte[] packetData) {
		byte[] bytes;
		ByteArrayBuffer buffer = new ByteArrayBuffer(1038);
		int sum = 0;
		byte suffix;
		// The length field counts the 2-byte command, total, index, data and the two trailer
		// bytes; for example, 1024 data bytes give 1030.
		int len = 2 + 1 + 1 + 1 + 1 + packetData.length; // +1 sum +1 check
		buffer.append(A, 0, A.length);
		byte[] tmp = getBytes(len);
		buffer.append(tmp, 0, tmp.length);
		buffer.append(cmd_update, 0, cmd_update.length);
		buffer.append((byte) packetTotal);
		buffer.append((byte) currentIndex);
		buffer.append(packetData, 0, packetData.length);
		bytes = buffer.toByteArray();
		int check = 0;
		// The sum adds the bytes from index 9 (total, index and data), after the header, length
		// and command. XOR covers the bytes from index 5. Both bytes are folded into the packet trailer.
		for (int i = 5; i < bytes.length; i++) {
			if (i > 8)
				sum += bytes[i];
			check ^= bytes[i];
		}
		LogUtils.i("check =" + check);
		buffer = new ByteArrayBuffer(bytes.length + 2);
		buffer.append(bytes, 0, bytes.length);
		// The cast keeps the low 8 bits of the signed sum. The last byte XORs this sum byte into
		// check, so it covers everything from index 5 through the sum byte.
		suffix = (byte) (sum % 256);
		buffer.append(suffix);
		suffix = (byte) (check ^ buffer.byteAt(buffer.length() - 1));
		buffer.append(suffix);
		bytes = buffer.toByteArray();

		LogUtils.i("sum =" + sum % 256 + " ,check =" + suffix);
		return bytes;
	}
}
