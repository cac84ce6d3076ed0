// Stand-in for the serial-port driver android.serialport.SerialPort (JNI open of a tty): plain file streams on the path, so a host pty works; the baud rate is not applied.
package android.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    private final FileInputStream in;
    private final FileOutputStream out;

    public SerialPort(String path, int baudrate) throws IOException {
        File f = new File(path);
        in = new FileInputStream(f);
        out = new FileOutputStream(f);
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void close() {
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
