/*
 * Flattens an XML stream into a map from element name to text, walking the pull parser's events
 * once until END_DOCUMENT.
 */
package com.galratix.doa.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * XML解析ユーティリティ。
 */
public final class XmlParseUtil {

    private XmlParseUtil() {
    }

    /**
     * XMLの要素名とそのテキストを Map にして返す。
     * <p>
     * 空白のみのテキストは無視します。同じ要素名が複数ある場合は後の値が残ります。
     * </p>
     *
     * @param in XML
     * @return 要素名 → テキスト
     * @throws XmlPullParserException XMLの形式が不正な場合
     * @throws IOException 読み込みに失敗した場合
     */
    public static Map<String, String> getElements(InputStream in) throws XmlPullParserException, IOException {
        Map<String, String> elements = new HashMap<String, String>();
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the pull parser detect the encoding from the stream itself.
        parser.setInput(in, null);

        String name = null;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
            case XmlPullParser.START_TAG:
                name = parser.getName();
                break;
            case XmlPullParser.TEXT:
                // Text is stored only while name is set: for <a>x<b>y</b>z</a>, "x" goes under a
                // and "y" under b, but "z" is dropped because </b> already set name to null.
                if (name != null && !parser.isWhitespace()) {
                    elements.put(name, parser.getText());
                }
                break;
            case XmlPullParser.END_TAG:
                name = null;
                break;
            default:
                break;
            }
            eventType = parser.next();
        }
        return elements;
    }
}
