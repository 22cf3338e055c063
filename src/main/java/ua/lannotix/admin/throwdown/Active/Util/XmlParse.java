/*
 * Collects, in document order, the text of each picture element read from an XML resource parser
 * until the end of the document.
 */
package ua.lannotix.admin.throwdown.Active.Util;

import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParse {

    public static ArrayList<String> getNames(XmlResourceParser xml) throws XmlPullParserException, IOException {
        int eventType = xml.getEventType();
        // The list is made only on START_DOCUMENT, so the parser must be at that event when passed
        // in, as it is for the resources MainBackgound opens with getXml.
        ArrayList<String> arrayofNames = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:

                    arrayofNames = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    String tmp = xml.getName();
                    if (tmp.equals("picture")) {
                        // nextText leaves the parser on the picture's end tag, so the next() below
                        // moves past it.
                        String name = xml.nextText();
                        arrayofNames.add(name);
                    }
                    break;
                default:
                    break;
            }
            eventType = xml.next();
        }
        return arrayofNames;
    }
}
