/*
 * Keeps a single client socket to the read-card server and the calls that use it. connect opens
 * the socket and its buffered streams; sent and receive check for a missing stream, while the two
 * background readers take socketin directly. ClientThread loops over 65-byte replies, passing
 * payloads to the Bluetooth service or storing a file name in IdcardActivity.recvfilename, and
 * ReceiveByteThread waits for one reply and can likewise store a file name. Failures end in
 * close_socket, which also pauses the calling thread for one second. The public methods are
 * synchronized on this object, but the reader threads use the socket outside that lock.
 */
package com.lanvovel.idcard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.nio.channels.Selector;
import java.nio.charset.Charset;

//与读卡服务器通信协议类
public class ReadCardTcpDataService {

    private boolean switchFlag = true;
    private Charset charset=Charset.forName("UTF-8");
    private Charset asciicharset = Charset.forName("ASCII");
    private Selector selector=null;

    private Socket socketin=null;
    private BufferedInputStream inStream=null;
    private BufferedOutputStream outStream=null;

    private BroadcastReceiver receiver;

    private SharedPreferences systemPreference;
    /**
     * Takes a context but stores nothing; the connection state is set later by connect.
     */
    public ReadCardTcpDataService(Context context) {

    }

    /**
     * Closes input, then output, then the socket, skipping nulls; one failing close skips the rest
     * for this call. It then sleeps one second in every case, so receive and stop hold this
     * object's lock for at least that long when they call it.
     */
    private void close_socket(Socket s, BufferedInputStream is, BufferedOutputStream os){//关闭TCPIP
        try{
            if(is != null) {
                System.out.println("is isnot null");
                is.close();
            }
            if(os != null) {
                System.out.println("os isnot null");
                os.close();
            }
            if(s != null) {
                System.out.println("s isnot null");
                s.close();
            }
            System.out.println("获得数据线程：释放结束");
        }catch(Exception err){
            err.printStackTrace();
        }

        try {
            Thread.sleep(1000);
        } catch ( InterruptedException e ) {
            e.printStackTrace();
        }
    }

    public static String fromEncodedUnicode(char[] utfString, int off, int len) {
        char[] buf = new char[len];
        int outLen = 0;
        int end = off + len;
        while (off < end) {
            char aChar = utfString[off++];
            if (aChar == '\\') {
                aChar = utfString[off++];
                if(aChar == 'u') {
                    int value = 0;
                    for (int i=0; i<4; i++) {
                        aChar = utfString[off++];
                        switch (aChar) {
                            case '0': case '1': case '2': case '3': case '4':
                            case '5': case '6': case '7': case '8': case '9':
                                // Each hex digit shifts in four bits: for 0041 the value goes 0,
                                // 0, 4, 65, which is 'A'.
                                value = (value << 4) + aChar - '0';
                                break;
                            case 'a': case 'b': case 'c':
                            case 'd': case 'e': case 'f':
                                value = (value << 4) + 10 + aChar - 'a';
                                break;
                            case 'A': case 'B': case 'C':
                            case 'D': case 'E': case 'F':
                                value = (value << 4) + 10 + aChar - 'A';
                                break;
                            default:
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
                    buf[outLen++] = aChar;
                }
            } else {
                buf[outLen++] = aChar;
            }
        }
        return new String (buf, 0, outLen);
    }

    public synchronized int connect(String IpAddr, int Port){//Socket通信连接
        // Returns 1 once the socket and both streams exist and 0 on an IOException; the Socket
        // constructor blocks until the connection is made or refused.
        int ret = 0;
        try {
            Log.e("ERROR","Socket connecting, IP:"+IpAddr+", port:"+Port );
            socketin = new Socket(IpAddr, Port);
            inStream = new BufferedInputStream(socketin.getInputStream());
            outStream = new BufferedOutputStream(socketin.getOutputStream());
            ret = 1;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("ERROR","Socket connect failure." );
            // If the Socket constructor itself throws, socketin and the stream fields still refer
            // to any earlier connection, so that connection is the one shut down here; on a first
            // attempt all three are null and nothing is closed.
            try {
                if(inStream!=null){
                    System.out.println("is is not null");
                    socketin.shutdownInput();
                    inStream.close();
                }
                if(outStream!=null){
                    System.out.println("os is not null");
                    socketin.shutdownOutput();
                    outStream.close();
                }
                if(socketin!=null){
                    System.out.println("s is not null");
                    socketin.close();
                }

            } catch (Exception e1){
                e1.printStackTrace();
            }
            ret = 0;
        }
        return ret;
    }

    public synchronized byte[] receive(int bytes){  //接收数据
        // Makes a single read of up to bytes bytes with a 30 s timeout and returns the whole
        // array; the count read is not returned, so unfilled bytes stay 0, and with no connection
        // the array is all zeros. On any failure, including a timeout, byte 0 is set to 0xFF and
        // the connection is closed, so bytes must be at least 1 for that marker to be stored.
        byte[] revbuff=new byte[bytes];
        Log.e( "Test", "Pass tcp send Here receive 32." );
        try{
            if (inStream!=null){
                socketin.setSoTimeout(30000);
                inStream.read(revbuff);
            }
        }catch(Exception e){
            e.printStackTrace();
            revbuff[0]=(byte)(0x0ff&0xFF);
            close_socket(socketin, inStream, outStream);
        }
        return revbuff;
    }

    //接收socket返回的字节数据
    public synchronized void revbytethread(){
        // The reader gets the current socketin, so connect must have succeeded first; with a null
        // socket its constructor throws NullPointerException here.
        ReceiveByteThread worker= new ReceiveByteThread(socketin,1);
        new Thread(worker).start();
    }

    public synchronized void revthread(){
        // Same precondition as revbytethread: socketin must come from a successful connect.
        ClientThread worker= new ClientThread(socketin,1);
        new Thread(worker).start();
    }

    public synchronized int sent(byte[] msg, int sendLen){ //发送数据
        // Returns 0 after the bytes are written and flushed, and also 0 without sending anything
        // when there is no connection; only a write or flush failure gives -1.
        // MiddleTcpSocketToServerAnalyze.run forwards each relayed packet through here.
        int ret=0;
        try{
            if(outStream!=null){
                outStream.write(msg, 0, sendLen);
                outStream.flush();
                Log.e( "Test", "Pass tcp send Here 31." );
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.e( "Test", "Pass tcp send Here 5." );
            ret=-1;
        }
        return ret;
    }

    public synchronized void stop(){
        // The fields keep their old references after closing, so later sent calls reach the closed
        // socket and return -1 instead of skipping.
        close_socket(socketin, inStream, outStream);
    }

    /**
     * Background reader for replies of a fixed 65-byte shape: byte 0 is a type and bytes 1 to 64
     * are the payload.
     */
    private class ClientThread extends Thread {
        private Socket socket   = null;   // Socket的变量
        private BufferedInputStream inStream = null;   // Socket输入流输入的变量
        private BufferedOutputStream outStream= null;
        private int sendmessageflag = 0;
        private int  syn_flag = 0;
        private int   flag = 1;
        public ClientThread(Socket socket,int flag) {
            this.flag=flag;
            this.socket=socket;
            try{
                // These buffered streams are separate from the outer inStream and outStream, so
                // bytes read ahead into one buffer cannot be read through the other.
                inStream = new BufferedInputStream(socket
                        .getInputStream());
                outStream= new BufferedOutputStream(socket
                        .getOutputStream());
            }catch(IOException e){
                e.printStackTrace();
            }
        }
        @Override
        public void run(){

            try {
                int intstatus;
                int i;
                while(flag==1){
                    // With a one-second timeout, a quiet second raises SocketTimeoutException, an
                    // InterruptedIOException, which closes the shared socket and ends the thread.
                    socket.setSoTimeout(1000);
                    byte[] revbuff=new byte[65];
                    // A short read leaves the tail of revbuff at 0, and those zeros are still
                    // copied below.
                    intstatus = inStream.read(revbuff);
                    // A negative count means the server closed its side; 0 cannot occur for a
                    // non-empty buffer.
                    if (intstatus <= 0) {
                        close_socket(socket, inStream, outStream);
                        break;
                    }
                    IdcardActivity.printHexString(revbuff, 10);
                    // Type 0x00: the 64 payload bytes go to the Bluetooth service when one exists,
                    // and the loop reads again.
                    if (revbuff[0] == 0x00) { //转发到蓝牙的数据
                        if (IdcardActivity.bluetoothService != null) {
                            byte[] BtBuff = new byte[64];
                            for( i=0; i<64; i++ ) {
                                BtBuff[i] = revbuff[i+1];
                            }

                            Log.e("bt", "startSwitchnew=" + BtBuff);
                            IdcardActivity.bluetoothService.write(BtBuff);
                        }
                    } else if( revbuff[0] == 0x01 ) { //读卡文件名字
                        // Type 0x01: the first 30 payload bytes become the file name, so a shorter
                        // name keeps trailing NUL chars from the zero bytes; the thread then stops
                        // without closing the socket.
                        byte[] infobuff=new byte[30];
                        for( i=0; i<30; i++ ) {
                            infobuff[i] =  revbuff[i+1];
                        }
                        String recvmesg = new String(infobuff, "UTF8");
                        Log.e("ERROR","Socket recvmesg:"+recvmesg );
                        IdcardActivity.recvfilename = recvmesg;
                        break;
                    } else {
                        // Any other type ends the thread with the socket left open.
                        Log.e("ERROR","Read card failure aaaaaa." );
                        break;
                    }
                }
            } catch (InterruptedIOException e) {
                Log.e("ERROR","test here OD TcpSocketAnalyze receive run 5 1");
                e.printStackTrace();
                close_socket(socket, inStream, outStream);
            } catch (SocketException e) {
                e.printStackTrace();
                close_socket(socket, inStream, outStream);
            } catch (IOException e) {
                e.printStackTrace();
                close_socket(socket, inStream, outStream);
            }
        }
        public void stopit(){
            // The loop checks this only before each read, so a thread blocked in read stops after
            // that read returns or times out.
            flag=0;
        }
    }

    /**
     * Makes a single read of up to 100 bytes within 20 s. A reply of 0x80 0x02 stores the bytes
     * received after the first two as the UTF-8 file name, and a reply of 0x80 0x03 is a timeout
     * that is only logged.
     */
    private class ReceiveByteThread extends Thread {
        private Socket socket   = null;   // Socket的变量
        private BufferedInputStream inStream = null;   // Socket输入流输入的变量
        private BufferedOutputStream outStream= null;
        private int sendmessageflag = 0;
        private int  syn_flag = 0;
        private int   flag = 1;
        public ReceiveByteThread(Socket socket,int flag) {
            this.flag=flag;
            this.socket=socket;
            try {
                inStream = new BufferedInputStream(socket
                        .getInputStream());
                outStream= new BufferedOutputStream(socket
                        .getOutputStream());

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void run(){
            int i;
            try {
                if(flag==1){
                    byte[] recvDetail=new byte[100];

                    // A reply that does not arrive within 20 s raises SocketTimeoutException,
                    // handled below as InterruptedIOException by closing the socket.
                    socket.setSoTimeout(20000);
                    int nRead = inStream.read(recvDetail);
                    Log.e("Error","receive something.recvDetail[0]="+recvDetail[0]+",recvDetail[1]="+recvDetail[1]);
                    byte nFirstBt = recvDetail[0];
                    // A 0x81 reply is only logged; nothing else is done with it.
                    if( recvDetail[0] == (byte)0x81 ) {
                        if( recvDetail[1] == (byte)0x13 ) {
                            Log.e("Error","pass 0x13");
                        }
                        byte nSecondBt = recvDetail[1];
                    }

                    if( recvDetail[0] == (byte)0x80 ) {//读卡返回数据
                        if( recvDetail[1] == (byte)0x02 ) { //读卡成功
                            if( recvDetail.length>2 ) {
                                String Allstr = null;
                                // Only the bytes received after the two status bytes are decoded.
                                byte[] tempBuff = new byte[recvDetail.length-2];
                                for( i=2; i<recvDetail.length; i++ ) {
                                    tempBuff[i-2] = recvDetail[i];
                                }

                                try {
                                    // Decodes nRead - 2 bytes, so a 12-byte reply yields a 10-char
                                    // name with no trailing zeros.
                                    Allstr = new String( tempBuff, 0, nRead-2, "UTF8");
                                    Log.e("Error","data is:"+Allstr );
                                    IdcardActivity.recvfilename = Allstr;
                                    // Closing here also closes the socket behind the outer stream
                                    // fields, so later sent calls return -1 until connect runs
                                    // again.
                                    close_socket(socket, inStream, outStream);
                                }catch (UnsupportedEncodingException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                        // A 0x80 0x03 reply leaves the socket open.
                        if( recvDetail[1] == (byte)0x03 ) { //超时
                            Log.e("Error","Time Out.");
                            Log.e("ERROR","Read card failure bbbbbb." );
                        }
                    }
                }
            } catch (InterruptedIOException e) {
                Log.e("ERROR","test here OD TcpSocketAnalyze receive run 5 1");
                Log.e("ERROR","Read card failure ccccccc." );
                e.printStackTrace();
                close_socket(socket, inStream, outStream);
            } catch (SocketException e) {
                e.printStackTrace();
                close_socket(socket, inStream, outStream);
                Log.e("ERROR","Read card failure ddddddd." );
            } catch (IOException e) {
                e.printStackTrace();
                close_socket(socket, inStream, outStream);
                Log.e("ERROR","Read card failure eeeeeee." );
            }
        }
        public void stopit(){
            // run checks this once, before its single read, so calling it after that read has
            // started has no effect.
            flag=0;
        }
    }

}
