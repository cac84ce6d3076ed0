/*
 * A lazily created singleton that implements SIMCardUnifiedInterface by calling the SimCard native
 * binding, and OPSClient for the "KT" device type. Each card read or write logs its value to
 * logcat and appends a timestamped line to a text file under external storage. getInstance is the
 * only place that sets the log directory and file name, so logging depends on the instance coming
 * from getInstance. Connection state is not kept: initSimCardDevice and isConnectSimCardDeVice
 * return false.
 */
package jiangsu.sixteen;

import android.os.Environment;
import android.util.Log;

import com.test.libopsreader.OPSClient;
import com.test.libopsreader.SIMCardUnifiedInterface;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * SIM卡操作类
 * 功能：连接卡设备；断开卡设备连接；获取IMSI；获取SN；获取2F99文件；获取ICCID；写入数据；获取卡所有数据
 */
public class SimCardManager implements SIMCardUnifiedInterface {
    private String tag = "Orbis."+getClass().getSimpleName();

    private SimCard simCard;//sim卡组件
    private OPSClient opsClient;//读写卡器组件

    /**
     * volatile is what makes the double-checked locking in getInstance work: other threads see
     * either null or a fully constructed instance.
     */
    private static volatile SimCardManager instance;//单例
    /**
     * Both paths are static and set once, inside getInstance; the file name takes the date at
     * creation, in the form GPS-yyyy-MM-dd.txt, so a long-running process keeps writing to that
     * first day's file.
     */
    private static String logDir;
    private static String logFileName;

    public static SimCardManager getInstance(){
        if( null == instance){
            // The second null check inside the lock stops two threads that both saw null from
            // building two instances and resetting the log paths.
            synchronized (SimCardManager.class){
                if(null == instance){
                    logDir = Environment.getExternalStorageDirectory().getPath()+"/SIM写卡日志";
                    logFileName = "GPS-"+new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()))+".txt";
                    instance = new SimCardManager();
                }
            }
        }
        return instance;
    }

    public SimCardManager(){
        // Creating SimCard triggers its static initializer, which throws UnsatisfiedLinkError if
        // any of its native libraries cannot be loaded.
        simCard = new SimCard();
        opsClient = new OPSClient();
    }


    public static void createDirectory(String path)
    {
        try
        {
            File dir = new File(path);
            if (!dir.exists())
            {
                // mkdir creates only the last path element and reports failure only through its
                // return value, which is ignored; appendToFile falls back to mkdirs.
                dir.mkdir();
            }
        }
        catch (Exception e)
        {
            Log.i("error:", e+"");
        }
    }

    private void writeLog(String data){
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        // Produces lines such as "yyyy-MM-dd HH:mm:ss,IMSI号:" followed by the value on the next
        // line, since callers embed a newline.
        appendToFile(time+","+data,logDir,logFileName);
    }

    public File createFile(String filePath, String fileName)
    {
        File file = null;
        createDirectory(filePath);
        try
        {
            // The path is joined by plain concatenation, so filePath must already end with a
            // separator; appendToFile passes it with "/" appended.
            file = new File(filePath + fileName);
            if (!file.exists())
            {
                file.createNewFile();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 保存数据到外部存储内存卡
     *
     * @param text
     *            要保存的数据
     * @param filePath
     *            保存的地址
     * @param fileName
     *            文件名称
     */
    public void appendToFile(String text, String filePath, String fileName)
    {
        createFile(filePath + "/", fileName);
        String fileFullName = filePath + "/" + fileName;
        String strFilePath = fileFullName;
        // 每次写入时，都换行写
        String strContent = text + "\r\n";
        try
        {
            File file = new File(strFilePath);
            // Second attempt at creating the file: mkdirs builds the whole missing parent chain,
            // where createDirectory made only one level.
            if (!file.exists())
            {
                Log.d("TestFile", "Create the file:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Mode "rwd" writes the content through to storage on every write; seeking to the
            // current length turns the write into an append.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            try {
                raf.seek(file.length());
                raf.write(strContent.getBytes());
            } finally {
                raf.close();
            }
        }
        catch (Exception e)
        {
            // Write failures are only logged; callers get no signal that the log line was lost.
            Log.e("TestFile", "Error on write File:" + e);
        }
    }
    //region SIMCardUnifiedInterface接口方法实现
    @Override
    public boolean initSimCardDevice(ContentType c) {
        return false;
    }

    /**
     *
     * @param connStr 连接id
     * @param deviceType 连接设备类型
     * @return 是否连接成功
     */
    @Override
    public boolean connectSimCardDeVice(String connStr, String deviceType) {
        if (deviceType == null) {
            return false;
        } else {
            int success = 1;
            // The device name is set on the native side for every type, including "KT", before
            // choosing a branch.
            simCard.SetDeviceName(deviceType);
            // "KT" opens the reader through OPSClient with the fixed key "123"; any other name,
            // for example "SR", calls ConfigReader(2, connStr, null). Only a return code of 0
            // counts as connected.
            if (deviceType.equals("KT")){
                opsClient.setAddress(connStr);
                success = opsClient.openCardReader(0,connStr,"123");
            }else{
                success = simCard.ConfigReader(2, connStr, null);
            }
            if (success == 0) {
                return  true;
            }else {
                return false;
            }
        }
    }

    @Override
    public boolean disConnectSimCardDevice() {
        // Closes only through OPSClient, whichever branch opened the reader; true only when
        // closeCardReader returns 0.
        if (opsClient.closeCardReader() == 0) {
            return true;
        }else{
            return false;
        }
    }

    @Override
    public String getSimCard2F99() {
        // Each getter follows one pattern: native read, error-level logcat, a log-file line, and
        // the raw value returned; a null result is logged as the text "null".
        String simcard2F99 = simCard.GetCard2f99();
        Log.e(tag,"SimCard getSimCard2F99=" + simcard2F99);
        writeLog("2F99号:\n"+simcard2F99);
        return simcard2F99;
    }

    @Override
    public String getSimCardICCID() {
        String simcardICCID = simCard.GetCardICCID();
        Log.e(tag,"SimCard getSimCardICCID=" + simcardICCID);
        writeLog("ICCID号:\n"+simcardICCID);
        return simcardICCID;
    }


    @Override
    public String getSimCardIMSI() {
        String simcardIMSI = simCard.GetCardIMSI();
        Log.e(tag,"SimCard getSimCardIMSI=" + simcardIMSI);
        writeLog("IMSI号:\n"+simcardIMSI);
        return simcardIMSI;
    }

    @Override
    public String getSimCardInfo() {
        String simcardInfo = simCard.GetCardInfo();
        Log.e(tag,"SimCard GetCardInfo=" + simcardInfo);
        writeLog("SIM所有数据:\n"+simcardInfo);
        return simcardInfo;
    }

    @Override
    public String getSimCardSN() {
        String simcardSN = simCard.GetCardSN();
        Log.e(tag,"SimCard GetCardInfo=" + simcardSN);
        writeLog("SN号:\n"+simcardSN);
        return simcardSN;
    }

    @Override
    public String writeDataToSimCard(String data) {
        // Trims the ends, then removes every literal space (tabs and other whitespace stay). For
        // example " 01 02 AB " becomes "0102AB". A null data throws NullPointerException.
        String writeinfo = data.trim().replaceAll(" ","");;
        Log.e("SIM卡写入数据",writeinfo);
        Log.e("SIM卡写入数据长度",""+writeinfo.length());
        writeLog("SIM卡写入数据:\n"+writeinfo);
        String writeRspInfo = simCard.WriteCard(writeinfo);
        // WriteCard must return non-null, because trim runs on the reply before anything is
        // returned; the trimmed reply is what the caller receives.
        writeLog("SIM卡写入成功回传数据:\n"+writeRspInfo.trim());
        Log.e("SIM卡写入成功回传数据",writeRspInfo.trim());
        Log.e("SIM卡写入成功回传数据长度",""+writeRspInfo.trim().length());
        return writeRspInfo.trim();
    }


    @Override
    public boolean isConnectSimCardDeVice() {
        return false;
    }
    //endregion
}
