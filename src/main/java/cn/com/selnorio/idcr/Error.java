package cn.com.selnorio.idcr;

/** Texts for the status codes of BTIDCardReader, the SAM module and DecodeWlt. */
public class Error {

	public static String GetErrorText(int code) {
		switch (code) {
		case 1:
			return "打开读卡器失败";
		case 2:
			return "接收数据超时";
		case 3:
			return "数据校验错误";
		case 242:
			return "应答包头错误";
		case 243:
			return "应答长度错误";
		case 244:
			return "照片文件读写错误";
		case 247:
			return "通讯错误";
		case 248:
			return "发送数据失败";
		case 0x10:
			return "接收业务终端数据的校验和错";
		case 0x11:
			return "接收业务终端数据的长度错";
		case 0x21:
			return "接收业务终端的命令错误";
		case 0x23:
			return "越权操作";
		case 0x24:
			return "无法识别的错误";
		case 0x31:
			return "卡认证机具失败";
		case 0x32:
			return "机具认证卡失败";
		case 0x33:
			return "信息验证错误";
		case 0x40:
			return "无法识别的卡类型";
		case 0x41:
			return "读卡操作失败";
		case 0x47:
			return "取随机数失败";
		case 0x60:
			return "SAM自检失败";
		case 0x66:
			return "SAM未经授权";
		case 0x80: // also sent by ReadCardThread once the reader is open
			return "未找到卡，请放卡";
		case 0x81:
			return "选卡不成功";
		case 0x91:
			return "卡中此项无内容";
		case DecodeWlt.NO_FILE:
			return "照片数据文件不存在";
		case DecodeWlt.BAD_SIZE:
			return "照片数据长度错误";
		case DecodeWlt.WRITE_FAILED:
			return "照片文件写入失败";
		default:
			return "未知错误(" + code + ")";
		}
	}
}
