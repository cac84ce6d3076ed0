/*
 * Runs a TCP listener on port 8018 that hands each accepted connection to its own reader thread.
 * It also offers synchronized client-side helpers (connect, send, receive) over one shared socket.
 * The reader parses a packet whose first byte is a status and whose next 30 bytes hold a UTF-8
 * file name. It stores the name in IdcardActivity.recvfilename and posts message 6 to the handler,
 * or posts message 7 when the status is neither 0 nor 1. The accept loop and connect() both write
 * socketin, while inStream and outStream are written only by connect(). stop() closes whatever
 * those fields hold last, then closes the server socket.
 */
package com.lanvovel.idcard;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.c.a.util.StreamUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.channels.Selector;

public class ServerDataService {
	private final Handler mHandler;
	private ServerSocket myServer;
	private Selector selector = null;
	private Socket socketin = null;
	private BufferedInputStream inStream = null;
	private BufferedOutputStream outStream = null;
	/**
	 * Checked once per accepted connection; after stop() clears it, the loop only sees the change
	 * once accept() returns.
	 */
	private Boolean serverSwitch = true;

	/**
	 * The listener thread starts at once, so a second instance created while the first still holds
	 * port 8018 cannot bind, and its thread just logs the exception and ends.
	 */
	public ServerDataService(Context context, Handler handler) { // 构造函数
		mHandler = handler;
		new Thread(new MyWorkThead()).start();
	}

	private class MyWorkThead implements Runnable {// 开启一个任务线程来监听连接
		@Override
		public void run() {
			Log.e("ERROR", "pass here OM start tcp server test B******************");
			try{
				Log.e("ERROR", "pass here OM start tcp server test C******************");
				// Any exception from binding or accepting leaves the loop, so listening ends for
				// this instance.
				myServer = new ServerSocket(8018);
				while(serverSwitch){
					socketin = myServer.accept();
					// This 5-second timeout is replaced by 1 second as soon as the reader thread
					// runs.
					socketin.setSoTimeout(5000);
					socketin.setTcpNoDelay(true);
					// revthread() reads socketin, so it must follow the assignment above before
					// another accept or connect() replaces the field.
					revthread();
				}
			}catch(Exception e){
	        	e.printStackTrace();
	        	Log.e("ERROR", "pass here OM start tcp server test D******************");
	        }finally {
				Log.e("ERROR", "pass here OM start tcp server test E******************");
			}
		}
	}

	/**
	 * Closes input, then output, then the socket, skipping nulls; all three share one try, so an
	 * exception from an earlier close skips the later ones and is only printed.
	 */
	private void close_socket(Socket s, BufferedInputStream is, BufferedOutputStream os){
		try {
			if (is != null) {
				System.out.println("is isnot null");
				is.close();
			}
			if (os != null) {
				System.out.println("os isnot null");
				os.close();
			}
			if (s != null) {
				System.out.println("s isnot null");
				s.close();
			}
			System.out.println("获得数据线程：释放结束");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads one status packet from an accepted socket; when started with flag 1, run closes the
	 * socket on every exit path, and only status byte 0 makes it read again.
	 */
	private class ClientThread extends Thread {
			private Socket socket = null;
			private BufferedInputStream is = null;
			private BufferedOutputStream os = null;
			private int sendmessageflag = 0;
			private int syn_flag = 0;
			/**
			 * run loops only while this is 1; the constructor sets it from cur_flag.
			 */
			private int flag = 1;

			public ClientThread(Socket socket, int cur_flag) {
				/* 数据包：
				 * 0数据类型: 1:成功 0:无数据 其他:读取失败
				 * 1-30：文件名
				 * */
				flag = cur_flag;
				this.socket = socket;
				try {
					is = new BufferedInputStream(socket.getInputStream());
					os = new BufferedOutputStream(socket.getOutputStream());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			public void run() {
				while (flag == 1) {
					try {
						// A read waiting longer than 1 second throws SocketTimeoutException, an
						// InterruptedIOException caught below, which closes the socket.
						socket.setSoTimeout(1000);
						{ 
							byte[] temp_ac = new byte[65];
							// One read of up to 65 bytes; only end of stream is checked, and bytes
							// past what arrived stay zero.
							int rlen = is.read(temp_ac);
							if(rlen == -1){// 对端已关闭
								close_socket(socket, is, os);
								break;
							}
							IdcardActivity.printHexString(temp_ac, 10);
							// Status 0 goes back to the loop top for another read, the only path
							// that skips the break at the end of the loop body.
							if(temp_ac[0] == 0){// 无数据
								continue;
							}else if(temp_ac[0] == 1){// 取得文件名
								byte[] bFilename = new byte[30];
								for(int i=0; i<bFilename.length; i++){
									bFilename[i]=temp_ac[i+1];
								}
								String tempAA = new String(bFilename, "UTF8");
								Log.e("ERROR","Socket recvmesg:"+tempAA);
								IdcardActivity.recvfilename = tempAA;
								// The shared name is set before message 6 is posted, so it is
								// already in place when the handler runs.
								mHandler.sendEmptyMessageDelayed(6, 0L);
								close_socket(socket, is, os);
								break;
							}
							// Any status other than 0 and 1 posts message 7, closes the socket and
							// leaves through the break below.
							Log.e("ERROR","Read card failure.");
							mHandler.sendEmptyMessageDelayed(7, 0L);
							close_socket(socket, is, os);
						}
					} catch (InterruptedIOException e) {
						Log.e("ERROR","test here OD TcpSocketAnalyze receive run 5 1");
						e.printStackTrace();
						close_socket(socket, is, os);
					} catch (SocketException e) {
						e.printStackTrace();
						close_socket(socket, is, os);
					} catch (IOException e) {
						e.printStackTrace();
						close_socket(socket, is, os);
					}
					break;
				}
			}

			/**
			 * run checks the flag only at the top of each pass, so a read already blocked keeps
			 * waiting until it returns or times out.
			 */
			public void stopit() {
				flag = 0;
			}
	}
	/*****************************************************************************
	 * 函数名称 : fromEncodedUnicode 功能描述 : 将含转义序列的字符数组解码为字符串
	 ****************************************************************************/
	public static String fromEncodedUnicode(char[] unicodeChar, int offset,
			int length) {

		char[] buf = new char[length];
		int outLen = 0;
		int limit = offset + length;

		while (offset < limit) {
			char aChar = unicodeChar[offset++];

			if (aChar == '\\') {
				aChar = unicodeChar[offset++];

				if (aChar == 'u') {
					// Read the xxxx
					int value = 0;
					for (int i = 0; i < 4; i++) {
						aChar = unicodeChar[offset++];
						switch (aChar) {
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							value = (value << 4) + aChar - '0';
							break;
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							value = (value << 4) + 10 + aChar - 'a';
							break;
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
							value = (value << 4) + 10 + aChar - 'A';
							break;
						default:
							// Any non-hex character among the four aborts the whole decode.
							throw new IllegalArgumentException(
									"Malformed \\uxxxx encoding.");
						}
					}
					buf[outLen++] = (char) value;
				} else {
					if (aChar == 't')
						aChar = '\t';
					else if (aChar == 'r')
						aChar = '\r';
					else if (aChar == 'n')
						aChar = '\n';
					else if (aChar == 'f')
						aChar = '\f';
					// An escaped character other than t, r, n or f yields itself, so a doubled
					// backslash gives one backslash.
					buf[outLen++] = aChar;
				}
			} else {
				buf[outLen++] = aChar;
			}
		}
		return new String(buf, 0, outLen);
	}

	/**
	 * Returns 1 on success and 0 on failure after closing whatever is set; it replaces socketin,
	 * so receive, sent and stop() then work on this connection.
	 */
	public synchronized int connect(String ip, int Nowport) {
		int result = 1;
		try {
			Log.e("ERROR","Socket connecting, IP:"+ip+", port:"+Nowport);
			// 第一步：建立客户端端socket
			socketin = new Socket(ip, Nowport);
			inStream = new BufferedInputStream(socketin.getInputStream());
			outStream = new BufferedOutputStream(socketin.getOutputStream());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("ERROR","Socket connect failure.");
			result = 0;
			try {
				if (inStream != null) {
					System.out.println("is is not null");
					// Input and output are shut down before the buffered streams are closed; the
					// closes share one try, so the first failure skips the rest.
					socketin.shutdownInput();
					inStream.close();
				}
				if (outStream != null) {
					System.out.println("os is not null");
					socketin.shutdownOutput();
					outStream.close();
				}
				if (socketin != null) {
					System.out.println("s is not null");
					socketin.close();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Reads up to rlen bytes with a 1-second timeout into a fresh array; without a connection it
	 * returns all zeros, and on any exception byte 0 is set to -1 as the failure mark.
	 */
	public synchronized byte[] receive(int rlen) {
		byte temp2[] = new byte[rlen];
		try {
			if (inStream != null) {
				socketin.setSoTimeout(1000);
				inStream.read(temp2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			temp2[0] = -1;
		}

		return temp2;
	}

	/**
	 * Starts a reader for whatever socket socketin holds now; flag 1 lets its loop run.
	 */
	public synchronized void revthread() {
		new Thread(new ClientThread(socketin, 1)).start();
	}

	/**
	 * Flushes so the bytes go out at once; returns 0 on success and also when no stream is open,
	 * and -1 on any exception.
	 */
	public synchronized int sent(byte[] outdata,int size){
		int result = 0;
		try{
			if(outStream != null){
				outStream.write(outdata, 0, size);//发送数据
				outStream.flush();
				Log.e("Test", "Pass tcp send Here 31.");
			}
		}catch(Exception e){
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	/**
	 * Closes socketin with the client streams from connect(), then releases the port.
	 */
	public synchronized void stop(){
		serverSwitch = false;
		close_socket(socketin, inStream, outStream);
		StreamUtils.closeSilently(myServer);// 释放8018端口，accept随之退出
	}
}
