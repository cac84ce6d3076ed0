/*
 * A static, single-connection Bluetooth printer driver. connect opens an RFCOMM socket and keeps
 * its streams in static fields. createPage allocates a white bitmap that drawText paints on, in
 * caller units scaled by dotScale. printBitmap turns that bitmap into 1-bit raster lines and sends
 * them as framed commands. checkStatus asks about cover, paper and heat through a short request
 * and 7-byte reply frame. Because all state is static and shared, calls must run in the order
 * connect, createPage, drawText, printBitmap, releasePage, disconnect. Failures set errorMessage
 * instead of throwing.
 */
package printer.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BarcodePrinter {
	static {
		System.loadLibrary("1DBarcode"); // 加载动态库
	}
	private static BluetoothAdapter bluetoothAdapter;
	private static BluetoothDevice bluetoothDevice;

	/**
	 * Holds the text of the most recent failure and is never reset on success, so read it only
	 * after a call reports failure.
	 */
	public static String errorMessage = "No_Error_Message";
	/**
	 * When true, drawText treats y as the top of the text rather than its baseline, by adding the
	 * scaled font size.
	 */
	public static boolean textBelow = false;
	private static OutputStream outputStream = null;
	private static InputStream inputStream = null;
	private static BluetoothSocket socket = null;
	private static Bitmap bitmap = null;
	private static Canvas canvas = null;
	private static Paint paint = null;
	private static int pageHeight = 0;
	private static int pageWidth = 0;
	/**
	 * Printer line width in dots: it caps the row width in horizontal printing and the number of
	 * source rows in vertical printing.
	 */
	private static int maxWidth = 576;
	/**
	 * Converts caller units to dots, so a page width of 70 becomes 560 dots and a font size of 3
	 * becomes 24 px.
	 */
	private static int dotScale = 8;

	static int lastStatus = 0;

	// 打印机状态
	private static int sendCommand(String command, int timeOut) {
		// Frame layout: 0x1F 0x52, a length byte of 3 plus the payload size, 0, 0x20, 0, the
		// command text, then a trailing 0. For "NoPaper" (7 bytes) the buffer is 14 bytes with
		// buffer[2] = 10. The result is -1 on a send failure, a read failure or a bad reply
		// header.
		int status = -1;
		// Stale input is discarded first so that the 7 bytes read back belong to this command.
		drainInput();
		byte[] data = command.getBytes();
		int dataCount = data.length;

		byte[] buffer = new byte[7 + dataCount];
		buffer[0] = 0x1F;
		buffer[1] = 0x52;
		buffer[2] = (byte) (3 + dataCount);
		buffer[3] = 0;
		buffer[4] = 0x20;
		buffer[5] = (byte) 0x0;
		for (byte i = 0; i < dataCount; i++) {
			buffer[6 + i] = data[i];
		}
		buffer[dataCount + 6] = 0;

		int bufLen = dataCount + 7;
		boolean succeed = writeBytes(buffer, bufLen);
		if (succeed) {
			byte[] resultBytes = new byte[7];
			succeed = readBytes(resultBytes, 7, timeOut);
			if (!succeed) {
				errorMessage = "读取打印机状态失败";
			} else {
				if ((0x20 == resultBytes[0]) && (0x04 == resultBytes[1])
						&& (0x00 == resultBytes[2])) {
					// The 32-bit status is little-endian in bytes 3 to 6; a reply of 20 04 00 01
					// 00 00 00 gives status 1.
					status = resultBytes[3] + resultBytes[4] * 256 + resultBytes[5] * 256
							* 256 + resultBytes[6] * 256 * 256 * 256;
				} else {
					errorMessage = "读取打印机状态错误";
				}
			}
		}
		return status;
	}

	public static void disconnect() {
		closeConnection();
	}

	public static void drawText(double x, double y, String text, String fontName, double fontSize,
								int rotate, boolean bold, boolean italic, boolean underline) {
		// A page must exist; without createPage the call only sets errorMessage.
		if (canvas == null) {
			errorMessage = "Please Create Page!";
			return;
		}
		paint.setTextSize((int) (fontSize * dotScale));
		Typeface font;
		if (bold) {
			if (italic) {
				font = Typeface.create(fontName, Typeface.BOLD_ITALIC);
			} else {
				font = Typeface.create(fontName, Typeface.BOLD);
			}
		} else {
			if (italic) {
				font = Typeface.create(fontName, Typeface.ITALIC);
			} else {
				font = Typeface.create(fontName, Typeface.NORMAL);
			}
		}
		paint.setTypeface(font);
		paint.setUnderlineText(underline);
		if (textBelow) {
			// Example: y = 10 and fontSize = 3 give a baseline at 80 + 24 = 104 dots, so the
			// glyphs hang below y.
			canvas.drawText(text, (float) (x * dotScale),
					(float) (y * dotScale) + (int) (fontSize * dotScale), paint);
		} else {
			canvas.drawText(text, (float) (x * dotScale),
					(float) (y * dotScale), paint);
		}
	}

	public static boolean createPage(double width, double height) {
		// Sizes are clamped to 600 units before scaling, so the largest page is 4800 x 4800 dots
		// in RGB_565, at 2 bytes per pixel.
		if (width > 600) {
			width = 600;
		}
		if (height > 600) {
			height = 600;
		}

		pageWidth = (int) (width * dotScale);
		pageHeight = (int) (height * dotScale);
		bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.RGB_565);
		canvas = new Canvas(bitmap);
		paint = new Paint();
		paint.setColor(Color.BLACK);
		// This default text size only applies until drawText sets its own scaled size.
		paint.setTextSize(36);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setStrokeWidth(1);
		canvas.drawColor(Color.WHITE);
		return true;
	}

	private static boolean checkPaper(int timeOut) {
		// The result is inverted: true means a problem (printer unreachable or out of paper) and
		// false means paper is present; any status other than negative or 1 counts as fine.
		boolean bSuccess = true;
		int status = sendCommand("NoPaper", timeOut);
		if (status < 0) {
			errorMessage = "无法连接打印机";
		} else if (status == 1) {
			errorMessage = "打印机缺纸";
		} else {
			bSuccess = false;
		}
		return bSuccess;
	}

	public static boolean connect(BluetoothAdapter adapter, BluetoothDevice device) {
		return openSocket(adapter, device);
	}

	public static boolean printBitmap(boolean vertical) {
		// Needs a page from createPage; it reads pixels from the static bitmap.
		Bitmap nBitmap = bitmap;
		if (!vertical) {
			// Clamping changes the static pageWidth itself, and getPixels then reads only the
			// leftmost 576 columns.
			if (pageWidth > maxWidth) {
				pageWidth = maxWidth;
			}
			// Rounds up to whole bytes: 576 dots give 72 bytes, 100 dots give 13.
			int bytesPerLine = (pageWidth + 7) / 8;
			byte[] buffer = new byte[pageHeight * (4 + bytesPerLine)];
			int[] pixels = new int[pageWidth * pageHeight];
			nBitmap.getPixels(pixels, 0, pageWidth, 0, 0, pageWidth, pageHeight);

			int offset = 0;
			for (int y = 0; y < pageHeight; ++y) {
				buffer[offset + 0] = 0x1F;
				buffer[offset + 1] = 0x10;
				buffer[offset + 2] = (byte) (bytesPerLine % 256);
				buffer[offset + 3] = (byte) (bytesPerLine / 256);

				for (int i = 0; i < bytesPerLine; ++i) {
					buffer[offset + 4 + i] = 0;
				}
				for (int x = 0; x < pageWidth; ++x) {
					int pixel = pixels[y * pageWidth + x];
					// Takes the top 4 bits of each 8-bit ARGB channel and averages them to 0..15;
					// below 12 counts as dark. White (0xFFFFFF) gives 15 and no dot; mid grey
					// (0x808080) gives 8 and a dot.
					int r = (pixel >> 20) & 0xF;
					int g = (pixel >> 12) & 0xF;
					int b = (pixel >> 4) & 0xF;
					int gray = (r + g + b) / 3;
					if (gray < 12) {
						// Pixels are packed most-significant bit first, so x = 9 sets mask 0x40 in
						// byte 1.
						buffer[offset + 4 + x / 8] |= 128 >> (x % 8);
					}
				}

				int bytesWritten = bytesPerLine;
				for (int i = bytesPerLine - 1; i >= 0; --i) {
					if (buffer[offset + 4 + i] != 0) {
						break;
					}
					--bytesWritten;
				}

				// The header keeps the full bytesPerLine, so every row frame has the same size and
				// the offset matches the buffer's allocated length.
				buffer[offset + 2] = (byte) (bytesPerLine % 256);
				buffer[offset + 3] = (byte) (bytesPerLine / 256);
				offset += bytesPerLine + 4;
			}
			return writeBytes(buffer, offset);
		} else {
			// Vertical mode prints the page rotated: each output line is one bitmap column. Rows
			// above the last 576 are skipped; for pageHeight 800, skipLines is 224 and printLines
			// is 576.
			int skipLines = 0;
			int printLines = pageHeight;
			int maxLines = maxWidth;
			if (pageHeight > maxLines) {
				skipLines = pageHeight - maxLines;
				printLines = maxLines;
			}

			// Sized from the full pageHeight; when rows are skipped, the bytes past printLines
			// stay zero and the trimming below drops them.
			int bytesPerLine = (pageHeight + 7) / 8;
			byte[] buffer = new byte[pageWidth * (4 + bytesPerLine)];
			int[] pixels = new int[pageWidth * pageHeight];
			nBitmap.getPixels(pixels, 0, pageWidth, 0, skipLines, pageWidth,
					printLines);

			int offset = 0;
			for (int x = 0; x < pageWidth; ++x) {
				buffer[offset + 0] = 0x1F;
				buffer[offset + 1] = 0x10;
				buffer[offset + 2] = (byte) (bytesPerLine % 256);
				buffer[offset + 3] = (byte) (bytesPerLine / 256);

				int yBase = 0;
				for (int i = 0; i < bytesPerLine; ++i) {
					buffer[offset + 4 + i] = 0;
				}

				// Walks each column from bottom to top, so the bottom pixel becomes bit 7 of the
				// first data byte.
				for (int y = printLines - 1; y >= 0; --y) {
					int pixel = pixels[y * pageWidth + x];
					int r = (pixel >> 20) & 0xF;
					int g = (pixel >> 12) & 0xF;
					int b = (pixel >> 4) & 0xF;
					int gray = (r + g + b) / 3;
					if (gray < 12) {
						buffer[offset + 4 + yBase / 8] |= 128 >> (yBase % 8);
					}
					++yBase;
				}

				// 去掉行尾的空白字节
				int bytesWritten = bytesPerLine;
				for (int i = bytesPerLine - 1; i >= 0; --i) {
					if (buffer[offset + 4 + i] != 0) {
						break;
					}
					--bytesWritten;
				}

				// The header carries the trimmed length and offset advances by it, so the next
				// frame overwrites the dropped zero bytes; an all-white column becomes a 4-byte
				// frame of length 0.
				buffer[offset + 2] = (byte) (bytesWritten % 256);
				buffer[offset + 3] = (byte) (bytesWritten / 256);
				offset += bytesWritten + 4;
			}

			return writeBytes(buffer, offset);
		}
	}

	/**
	 * Only the first bytesToWrite bytes of the buffer are written, so unused space after the
	 * frame is not sent.
	 */
	private static boolean writeBytes(byte[] buffer, int bytesToWrite) {
		// The loop body runs at most once: a successful write breaks out, and an IOException
		// records the message and returns false. It needs the output stream set by connect.
		boolean bSuccess = true;
		for (; ; ) {
			try {
				outputStream.write(buffer, 0, bytesToWrite);
				break;
			} catch (IOException e) {
				bSuccess = false;
				errorMessage = "发送蓝牙数据失败"; // 发送蓝牙数据失败
			}
			return bSuccess;
		}
		return bSuccess;
	}

	private static boolean readBytes(byte[] buffer, int bytesToRead, int timeOut) {
		boolean bSuccess = false;
		// Polls every 50 ms, up to timeOut/50 times, so 3000 means about 3 s; a timeOut below 50
		// means no poll and an immediate timeout message. It reads only once enough bytes are
		// available.
		for (int i = 0; i < (timeOut / 50); ++i) {
			try {
				if (inputStream.available() >= bytesToRead) {
					try {
						inputStream.read(buffer, 0, bytesToRead);
						bSuccess = true;
					} catch (IOException e) {
						errorMessage = "读取蓝牙数据失败";
						return bSuccess;
					}
					break;
				}
			} catch (IOException e) {
				errorMessage = "读取蓝牙数据失败"; // 读取蓝牙数据失败
				return bSuccess;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				errorMessage = "读取蓝牙数据失败"; // 读取蓝牙数据失败
				return bSuccess;
			}
		}
		if (!bSuccess) {
			errorMessage = "蓝牙读数据超时";
		}
		return bSuccess;
	}

	public static void releasePage() {
		// Needs an existing page: recycle frees the pixel memory, and a second call without
		// createPage throws NullPointerException.
		bitmap.recycle();
		bitmap = null;
		canvas = null;
		paint = null;
		pageHeight = 0;
		pageWidth = 0;
	}

	private static boolean checkCoverClosed(int timeOut) {
		// Same inverted result as checkPaper: true means the cover is open or the printer is
		// unreachable.
		boolean bSuccess = true;
		int status = sendCommand("CoverOpened", timeOut);
		if (status < 0) {
			errorMessage = "无法连接打印机"; // 无法连接打印机
		} else if (status == 1) {
			errorMessage = "打印机纸仓盖打开"; // 打印机纸仓盖打开
		} else {
			bSuccess = false;
		}
		return bSuccess;
	}

	private static boolean openSocket(BluetoothAdapter adapter, BluetoothDevice device) {
		boolean bSuccess = false;
		bluetoothAdapter = adapter;
		bluetoothDevice = device;
		if (!bluetoothAdapter.isEnabled()) {
			errorMessage = "蓝牙适配器没有打开"; // 蓝牙适配器没有打开
		} else {
			try {
				// Uses the createRfcommSocket(int) method through reflection to connect on RFCOMM
				// channel 1 directly, instead of a service UUID lookup.
				Method m = bluetoothDevice.getClass()
						.getMethod("createRfcommSocket", int.class);
				socket = (BluetoothSocket) m.invoke(bluetoothDevice, 1); // 蓝牙串口
			} catch (SecurityException e) {
				socket = null;
				errorMessage = "蓝牙端口错误";
				return bSuccess;
			} catch (NoSuchMethodException e) {
				socket = null;
				errorMessage = "蓝牙端口错误";
				return bSuccess;
			} catch (IllegalArgumentException e) {
				socket = null;
				errorMessage = "蓝牙端口错误";
				return bSuccess;
			} catch (IllegalAccessException e) {
				socket = null;
				errorMessage = "蓝牙端口错误";
				return bSuccess;
			} catch (InvocationTargetException e) {
				socket = null;
				errorMessage = "蓝牙端口错误";
				return bSuccess;
			}

			try {
				socket.connect();
			} catch (IOException e) {
				// On connect failure the socket is closed and cleared, and errorMessage holds the
				// exception text.
				errorMessage = e.getLocalizedMessage();
				try {
					socket.close();
				} catch (IOException e1) {
					// intentionally pass
				}
				socket = null;
				return bSuccess;
			}
			boolean haveError = false;
			try {
				outputStream = socket.getOutputStream();
			} catch (IOException e) {
				outputStream = null;
				haveError = true;
			}
			try {
				inputStream = socket.getInputStream();
			} catch (IOException e) {
				inputStream = null;
				haveError = true;
			}
			// If either stream cannot be obtained, everything is torn down, which blocks for about
			// 1.2 s in closeConnection.
			if (haveError) {
				closeConnection();
			} else {
				bSuccess = true;
			}
		}
		return bSuccess;
	}

	public static boolean checkStatus() {
		// True means a problem was found. Evaluation short-circuits, so later checks are skipped
		// once one fails and errorMessage names that first problem. When all pass, three round
		// trips run, each waiting up to 3 s for its reply.
		return (checkCoverClosed(3000) || checkPaper(3000) || checkOverHeat(3000));
	}

	private static boolean checkOverHeat(int timeOut) {
		boolean bSuccess = true;
		int status = sendCommand("OverHeat", timeOut);
		if (status < 0) {
			errorMessage = "无法连接打印机";
		} else if (status == 1) {
			errorMessage = "打印头过热";
		} else {
			bSuccess = false;
		}
		return bSuccess;
	}

	private static void drainInput() {
		// Discards only the byte count reported at the start; bytes that arrive during the loop
		// stay in the stream.
		int outstandingBytes = 0;
		try {
			outstandingBytes = inputStream.available();
		} catch (IOException e) {
			// intentionally pass
		}
		for (int i = 0; i < outstandingBytes; ++i) {
			try {
				inputStream.read();
			} catch (IOException e) {
				// intentionally pass
			}
		}
	}

	private static boolean closeConnection() {
		// Blocks the caller for 1 s before flushing and closing, and 200 ms after. It closes the
		// output stream, the input stream and the socket in that order, clears each field, and
		// always returns true.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			// intentionally pass
		}
		if (outputStream != null) {
			try {
				outputStream.flush();
			} catch (IOException e) {
				// intentionally pass
			}
			try {
				outputStream.close();
			} catch (IOException e) {
				// intentionally pass
			}
			outputStream = null;
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				// intentionally pass
			}
			inputStream = null;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// intentionally pass
			}
			socket = null;
		}
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			// intentionally pass
		}
		return true;
	}
}
