/*
 * String helpers for request templates and response text. decodeString reverses common XML
 * entities through replaceString, a literal replace-all. getFormatString fills "$name"
 * placeholders from a map. readXML parses the response with DOM and returns the first text of a
 * named element, while readXMLForKuaiXun cuts out the text between outputParam tags by splitting
 * the string. Both readers decode entities before parsing only when errCode is empty, so escaped
 * markup inside the response becomes real tags.
 */
package cn.oblarex.portol.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HttpPrepareUtil {
	/**
	 * 对字符串进行Decode
	 * 
	 * @param src
	 * @return
	 */
	public static String decodeString(String src) {
		// "&amp;" is decoded first, so "&amp;lt;" becomes "<" after two passes. "&nbsp;" is
		// removed, not turned into a space.
		String result = src;
		if (result != null) {
			result = replaceString(result, "&amp;", "&");
			result = replaceString(result, "&lt;", "<");
			result = replaceString(result, "&gt;", ">");
			result = replaceString(result, "&apos;", "'");
			result = replaceString(result, "&quot;", "\"");
			result = replaceString(result, "&nbsp;", "");
		}

		return result;

	}

	/**
	 * @param sourFormat
	 * @param params
	 * @return
	 */
	public static String getFormatString(String sourFormat,
			Map<String, String> params) {
		String result = sourFormat;
		// An empty template or a null map returns the template unchanged, and entries with null
		// values are skipped.
		if (!TextUtils.isEmpty(sourFormat) && params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Keys are regex-quoted only for the leading '$'; the value is quoted so that
				// '$' or '\' in it is inserted literally by replaceAll.
				String formatName = "\\$" + entry.getKey();
				String value = entry.getValue();
				if (value != null) {
					// For example, "id=$id" with {id: "7"} gives "id=7". The key is read as a
					// regex and is not bounded at its end, so "$id" also matches the start of
					// "$idx".
					result = result.replaceAll(formatName,
							Matcher.quoteReplacement(value));
				}
			}
		}

		return result;

	}

	/**
	 * 解析XML
	 * 
	 * @param mXml
	 * @param errCode
	 * @return
	 */
	public static String readXML(String mXml, String errCode, String Node) {
		String result = "";

		// Null or empty input is returned as it is, so null stays null.
		if (TextUtils.isEmpty(mXml)) {
			return mXml;
		}

		// 解码
		if (TextUtils.isEmpty(errCode)) {
			mXml = decodeString(mXml);
		}

		// 使用DOM方式读取
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory
				.newInstance();
		// 禁止DOCTYPE声明，防止外部实体注入；解析器不支持时忽略
		try {
			builderFactory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
		}
		DocumentBuilder builder;
		Document xmldoc = null;
		Element root = null;
		ByteArrayInputStream input = null;
		try {
			input = new ByteArrayInputStream(mXml.getBytes("utf-8"));
			builder = builderFactory.newDocumentBuilder();
			xmldoc = builder.parse(input);
			root = xmldoc.getDocumentElement();

			// Searches the descendants of the root element, not the root itself.
			NodeList nodeList = root.getElementsByTagName(Node);
			if (nodeList != null && nodeList.getLength() > 0) {
				// Only the first child node is used, so "<n>ab<b/>c</n>" gives "ab", and a first
				// child that is an element gives null.
				if (nodeList.item(0).getFirstChild() != null)
					result = nodeList.item(0).getFirstChild().getNodeValue();
			}
		} catch (Exception e) {
			// Any parse failure is only logged, and "" is returned.
			Log.i("aaa", "4");
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * 读取快讯字符串
	 * 
	 */
	public static String readXMLForKuaiXun(String mXml, String errCode) {
		String resultString = "";
		if (TextUtils.isEmpty(mXml)) {
			return mXml;
		}
		// 解码
		if (TextUtils.isEmpty(errCode)) {
			mXml = decodeString(mXml);
		}

		if (!mXml.equals("") && mXml != null) {
			// Takes the text after the first opening tag, up to the next closing tag. For example,
			// "<r><outputParam>x</outputParam></r>" gives "x", and input without the opening tag
			// gives "".
			String[] xx = mXml.split("<outputParam>");
			if (xx.length > 1) {
				String yy[] = xx[1].split("</outputParam>");
				if (yy.length > 0) {
					resultString = yy[0];
					Log.e("截获的字符串-------", resultString);
				}
			}
		}

		return resultString;

	}

	/**
	 * 替换字符串
	 * 
	 * @param strOri
	 * @param strFind
	 * @param strReplace
	 * @return
	 */
	public static String replaceString(String strOri, String strFind,
			String strReplace) {
		if (strOri == null) {
			return null;
		}

		// Replacement is literal with no regex, going left to right without overlaps, so ("aaa",
		// "aa", "b") gives "ba".
		if (strOri.indexOf(strFind) < 0) {
			return strOri;
		}

		String result = "";
		String str = strOri;
		int nIndex = 0;
		while ((nIndex = str.indexOf(strFind)) >= 0) {
			result = result + str.substring(0, nIndex) + strReplace;
			str = str.substring(nIndex + strFind.length());
		}
		result = result + str;

		return result;
	}

}
