/*
 * Relays framed packets from one accepted client socket to the read-card server connection held by
 * a ReadCardTcpDataService. run loops on the socket: it reads a 4-byte header, works out the body
 * length from it, reads that many bytes and forwards header plus body through the service's sent
 * method. SetQuit sets the stop flag and closes the streams and socket, which also ends a read
 * that is blocked in run; run's finally block then closes them again. The two static helpers are
 * not part of the relay.
 */
package com.lanvovel.idcard;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Calendar;
import java.util.Date;

// Socket TCP协议与读卡服务器通信解析处理
public class MiddleTcpSocketToServerAnalyze extends TcpTask {
    /**
     * Client connection this task reads from; the constructor wraps its streams once, and both run
     * and SetQuit close it.
     */
    protected Socket acceptSocket = null;
    private BufferedInputStream is = null;
    public BufferedOutputStream os = null;

    /**
     * Outgoing side: each complete packet read in run is written to the server through its sent
     * method.
     */
    private ReadCardTcpDataService DoTcpData;
    private boolean isError = false;
    private boolean isExistData = false;

    /**
     * Stop flag for the loop in run; only SetQuit sets it.
     */
    private boolean ExistFlag = false;
    
    private Context context;
    
    
    public MiddleTcpSocketToServerAnalyze(Socket s, ReadCardTcpDataService datas,Context context) {
        acceptSocket = s;
        this.context = context;
        DoTcpData = datas;
        // If getting either stream throws, the exception is only printed and the stream stays
        // null, so run fails at its first read and goes straight to its finally block.
        try {
            is = new BufferedInputStream(acceptSocket.getInputStream());
            os = new BufferedOutputStream(acceptSocket.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //大写转小写
    public static String LowerString(String strIn){
        // Only ASCII A to Z are lowered and every other char is copied unchanged, so "AbC-1" gives
        // "abc-1"; the result is also printed to standard output.
        char[] tempArray = strIn.toCharArray();  
        StringBuffer sb= new StringBuffer();
        for(int i=0; i<strIn.length(); i++) {  
            if(tempArray[i]>='A' && tempArray[i]<='Z'){
                String  tran = String.valueOf(tempArray[i]);
                sb = sb.append(tran.toLowerCase());
            }else sb = sb.append(String.valueOf(tempArray[i]));
        }
        System.out.println(sb.toString());
        return sb.toString();  
    }

    public static int getWeekOfDate(Date date) {
        int[] weekDays = {0,1,2,3,4,5,6};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar numbers Sunday as 1 through Saturday as 7, so subtracting one maps Sunday to 0
        // and Saturday to 6; a Monday gives 2 - 1 = 1, which the table returns unchanged.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
        w = 0;
        return weekDays[w];
    }

    public void SetQuit(){
        // The flag is set before closing, so when the close makes the blocked read in run throw,
        // the loop does not start again.
        ExistFlag = true;
        try{
            if(is != null){
                is.close();
            }
            if(os != null){
                os.close();
            }
            if(acceptSocket != null){
                acceptSocket.close();
            }
        }catch(Exception err1){
            err1.printStackTrace();
        }
    }
    
    public void returnErrorMessage(){
    	
    }

    @Override
    public void run() {
        try {
            byte[] data = new byte[2048];
            int len = 0;
            while (ExistFlag != true)
            {
                // The first read asks for at most the 4 header bytes; only a negative result,
                // meaning end of stream, leads to the 2 ms sleep and another try.
                len = is.read(data, 0, 4);
                if (len >= 0) {
                    int allnumb = len; //读取头部
                    // Keeps reading until all 4 header bytes are in; if the stream ends midway the
                    // loop stops and the partial header is still used.
                    while( allnumb<4 ) {
                        len = is.read( data, allnumb, 4-allnumb );
                        if( len>=0 ) {
                            allnumb += len;
                        } else {
                            break;
                        }
                    }

                    // Default body length is the single unsigned byte 3, from 0 to 255.
                    int recvtotalnumb = data[3] & 0xFF;
                    // For type bytes 0x13 and 0x14, bytes 2 and 3 form a big-endian 16-bit length:
                    // 0x01 and 0x2C give 1*256 + 44 = 300, and the largest is 65535.
                    if (data[0] == 0x13 || data[0] == 0x14) { //扩展数据长度
                        int firstpart = 0;
                        int secondpart = 0;
                        if( data[2]<0 ) {
                            firstpart = data[2]+256;
                        } else {
                            firstpart = data[2];
                        }

                        if( data[3]<0 ) {
                            secondpart = data[3]+256;
                        } else {
                            secondpart = data[3];
                        }
                        recvtotalnumb = firstpart*256+secondpart;
                    }
                    // Grows the buffer only when header plus body exceed it, keeping the 4 header
                    // bytes; the larger array stays in use for later packets.
                    if (recvtotalnumb + 4 > data.length) {
                        byte[] larger = new byte[recvtotalnumb + 4];
                        System.arraycopy(data, 0, larger, 0, 4);
                        data = larger;
                    }
                    //读取交易包头以后的数据
                    IdcardActivity.printHexString( data, 10);
                    Log.e("Test","Pass Here new test 2 0.recvtotalnumb="+recvtotalnumb);
                    Log.e("Test","Pass Here new test 2 0.allnumb="+4);
                    allnumb = 0;
                    allnumb += is.read( data, 4, recvtotalnumb );

                    //读取完一笔交易以后再读取后面的数据
                    while( allnumb < recvtotalnumb ) {
                        len = is.read( data, (4+allnumb), (recvtotalnumb-allnumb));
                        if( len >= 0 ) {
                            allnumb += len;
                        } else {
                            break;
                        }
                    }

                    // The header is forwarded together with the body, so a 300-byte body goes out
                    // as 304 bytes.
                    recvtotalnumb += 4;
                    DoTcpData.sent(data, recvtotalnumb);
                }  else {
                    Thread.sleep(2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(is != null){
                    is.close();
                }
                if(os != null){
                    os.close();
                }
                if(acceptSocket != null){
                    acceptSocket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String info() {
        return null;
    }

    @Override
    protected boolean needExecuteImmediate() {
        return false;
    }

    @Override
    protected boolean useDb() {
        return false;
    }

    @Override
    public TcpTask[] taskCore() {
        return null;
    }
}
