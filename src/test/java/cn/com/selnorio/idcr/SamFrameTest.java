package cn.com.selnorio.idcr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The SAM answer checks of BTIDCardReader and the text-block decoding of PersonInfo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SamFrameTest {

	private static BTIDCardReader reader(byte[] answer) {
		BTIDCardReader r = new BTIDCardReader();
		r.mInputStream = new ByteArrayInputStream(answer);
		r.mOutputStream = new ByteArrayOutputStream();
		return r;
	}

	/** AA AA AA 96 69, length, 00 00 status, data, XOR of length..data. */
	private static byte[] frame(int status, byte[] data) {
		int len = 3 + data.length + 1;
		byte[] f = new byte[7 + len];
		f[0] = f[1] = f[2] = (byte) 0xAA;
		f[3] = (byte) 0x96;
		f[4] = 0x69;
		f[5] = (byte) (len >> 8);
		f[6] = (byte) len;
		f[9] = (byte) status;
		System.arraycopy(data, 0, f, 10, data.length);
		for (int i = 5; i < f.length - 1; i++) {
			f[f.length - 1] ^= f[i];
		}
		return f;
	}

	@Test
	public void answerHeaderLengthAndChecksumAreChecked() {
		assertEquals(0x9F, reader(frame(0x9F, new byte[4])).findCard());
		assertEquals("status byte passes through", 0x80, reader(frame(0x80, new byte[0])).findCard());
		byte[] badHead = frame(0x9F, new byte[4]);
		badHead[3] = 0x00;
		assertEquals(242, reader(badHead).findCard());
		byte[] shortLen = frame(0x9F, new byte[4]);
		shortLen[6] = 3;
		assertEquals(243, reader(shortLen).findCard());
		byte[] tooLong = frame(0x9F, new byte[4]);
		tooLong[5] = 0x06;
		assertEquals(243, reader(tooLong).findCard());
		byte[] badXor = frame(0x9F, new byte[4]);
		badXor[10] = 1;
		assertEquals(3, reader(badXor).findCard());
		byte[] cut = java.util.Arrays.copyOf(frame(0x9F, new byte[4]), 12);
		assertEquals("timeout on a cut answer", 2, reader(cut).findCard());
	}

	@Test
	public void readDecodesTextBlockAndPhoto() throws Exception {
		byte[] text = new byte[256];
		String[][] fields = {{"0", "王五"}, {"30", "2"}, {"32", "05"}, {"36", "19750102"}, {"52", "北京市东城区1号"},
				{"122", "110101197501020028"}, {"158", "北京市公安局"}, {"188", "20100101"}, {"204", "长期"}};
		for (int i = 0; i < 256; i += 2) {
			text[i] = ' ';
		}
		for (String[] f : fields) {
			byte[] v = f[1].getBytes(StandardCharsets.UTF_16LE);
			System.arraycopy(v, 0, text, Integer.parseInt(f[0]), v.length);
		}
		byte[] data = new byte[4 + 256 + 1024];
		data[0] = 0x01;
		data[2] = 0x04;
		System.arraycopy(text, 0, data, 4, 256);
		ByteArrayOutputStream answers = new ByteArrayOutputStream();
		answers.write(frame(0x90, new byte[8]));
		answers.write(frame(0x90, data));
		PersonInfo[] pi = new PersonInfo[1];
		File dir = org.robolectric.RuntimeEnvironment.getApplication().getFilesDir();
		assertEquals(0x90, reader(answers.toByteArray()).readCard(pi, new File(dir, "a.wlt").getPath(), new File(dir, "a.bmp").getPath()));
		PersonInfo p = pi[0];
		assertEquals("王五", p.name);
		assertEquals("女", p.sex);
		assertEquals("维吾尔", p.nation);
		assertEquals("19750102", p.birthday);
		assertEquals("北京市东城区1号", p.address);
		assertEquals("110101197501020028", p.idNum);
		assertEquals("北京市公安局", p.authority);
		assertEquals("20100101", p.validStart);
		assertEquals("长期", p.validEnd);
		assertNotNull(p.getPersonPhoto());
		assertEquals(102, p.getPersonPhoto().getWidth());
		assertEquals(126, p.getPersonPhoto().getHeight());
	}
}
