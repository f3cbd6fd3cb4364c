package com.common.adapter;

import android.content.Context;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * Reads one sura from a Quran XML resource (&lt;quran&gt;&lt;sura index&gt;&lt;aya index text/&gt;).
 */
public class AyahLoader {

	/**
	 * The bismillah row, then the text of each aya of the sura, in the file's order.
	 */
	public static ArrayList<String> loadAyahs(Context context, XmlPullParser parser, int surahNumber, String bismillah) {
		ArrayList<String> ayahs = new ArrayList<String>();
		ayahs.add(bismillah);
		boolean inSurah = false;
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("sura")) {
					inSurah = String.valueOf(surahNumber).equals(parser.getAttributeValue(null, "index"));
				} else if (event == XmlPullParser.START_TAG && inSurah && parser.getName().equals("aya")) {
					ayahs.add(parser.getAttributeValue(null, "text"));
				}
			}
		} catch (Exception e) {
			Log.e("AyahLoader", e.toString());
		}
		return ayahs;
	}
}
