/*
 * Pull-parses an XML stream into an UpdownInf, taking the text of each version, url and
 * description element at any depth. Other elements are skipped, a later duplicate overwrites an
 * earlier value, and a missing tag leaves its field unset.
 */
package com.pelsatra.app.util;

import android.util.Xml;

import com.pelsatra.app.entity.UpdownInf;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * 解析服务器上的版本信息XML（version, url, description）
 */
public class UpdataInfoParser {

	public static UpdownInf getUpdataInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		UpdownInf info = new UpdownInf();
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				if ("version".equals(parser.getName())) {
					// nextText reads the element text and leaves the parser on the end tag, so the
					// following next() moves past it.
					info.setVersion(parser.nextText());
				} else if ("url".equals(parser.getName())) {
					info.setUrl(parser.nextText());
				} else if ("description".equals(parser.getName())) {
					info.setDescription(parser.nextText());
				}
			}
			type = parser.next();
		}
		return info;
	}
}
