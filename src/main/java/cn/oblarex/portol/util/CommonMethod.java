package cn.oblarex.portol.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Small helpers for the network check and the display of identity-card fields.
 */
public class CommonMethod {

	/** Names of the nationalities by their two-digit code (GB 3304), index = code - 1. */
	private static final String[] NATIONS = { "汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依", "朝鲜",
			"满", "侗", "瑶", "白", "土家", "哈尼", "哈萨克", "傣", "黎", "傈僳", "佤", "畲", "高山", "拉祜", "水", "东乡",
			"纳西", "景颇", "柯尔克孜", "土", "达斡尔", "仫佬", "羌", "布朗", "撒拉", "毛南", "仡佬", "锡伯", "阿昌", "普米",
			"塔吉克", "怒", "乌孜别克", "俄罗斯", "鄂温克", "德昂", "保安", "裕固", "京", "塔塔尔", "独龙", "鄂伦春", "赫哲",
			"门巴", "珞巴", "基诺" };

	/** True when there is a connected network. */
	public static boolean NetWorkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** A numeric nationality code becomes its name; a name (or anything else) is kept. */
	public static String formatNation(String nation) {
		if (nation == null || !nation.trim().matches("\\d{1,2}")) {
			return nation;
		}
		int code = Integer.parseInt(nation.trim());
		if (code >= 1 && code <= NATIONS.length) {
			return NATIONS[code - 1];
		}
		if (code == 97) {
			return "其他";
		}
		if (code == 98) {
			return "外国血统中国籍人士";
		}
		return nation;
	}

	/**
	 * "yyyyMMddyyyyMMdd" or "yyyyMMdd-yyyyMMdd" becomes "yyyy.MM.dd-yyyy.MM.dd"; an end that is not
	 * a date (e.g. "长期") is kept as it is, and other text is returned unchanged.
	 */
	public static String formatValidityDate(String validity) {
		if (validity == null) {
			return null;
		}
		String text = validity.trim().replace("-", "");
		if (text.length() < 8 || !text.substring(0, 8).matches("\\d{8}")) {
			return validity;
		}
		String end = text.substring(8);
		if (end.matches("\\d{8}")) {
			end = dotted(end);
		}
		return dotted(text.substring(0, 8)) + "-" + end;
	}

	private static String dotted(String date) {
		return date.substring(0, 4) + "." + date.substring(4, 6) + "." + date.substring(6, 8);
	}

	/** Drops leading zeros ("05" becomes "5"); a string of zeros keeps its last one. */
	public static String trimZeroOfAhead(String text) {
		if (text == null) {
			return null;
		}
		return text.replaceFirst("^0+(?=.)", "");
	}

	/** True when some pixel of the bitmap has exactly the given colour. */
	public static boolean checkHadSpecialColor(Bitmap bitmap, int color) {
		if (bitmap == null) {
			return false;
		}
		int width = bitmap.getWidth();
		int[] row = new int[width];
		for (int y = 0; y < bitmap.getHeight(); y++) {
			bitmap.getPixels(row, 0, width, 0, y, width, 1);
			for (int pixel : row) {
				if (pixel == color) {
					return true;
				}
			}
		}
		return false;
	}
}
