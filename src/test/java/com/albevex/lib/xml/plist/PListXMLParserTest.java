/*
 * Checks the plist reader end to end. Each test feeds a stream through PListXMLParser with a fresh
 * PListXMLHandler and inspects the root Array it builds: a packaged asset, an inline document with
 * nested dict values, and truncated XML.
 */
package com.albevex.lib.xml.plist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.albevex.lib.xml.plist.domain.Array;
import com.albevex.lib.xml.plist.domain.Dict;
import com.albevex.lib.xml.plist.domain.PListObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PListXMLParserTest {

    private static String text(PListObject o) {
        return ((com.albevex.lib.xml.plist.domain.String) o).getValue();
    }

    private static Array parse(java.io.InputStream in) throws Exception {
        PListXMLParser parser = new PListXMLParser();
        parser.setHandler(new PListXMLHandler());
        parser.parse(in);
        // The cast assumes the root element is an array; a dict root would throw
        // ClassCastException rather than fail an assertion.
        return (Array) parser.getHandler().getPlist().getRootElement();
    }

    /** The shipped city list, read as the city picker reads it: states with their cities. */
    @Test
    public void cityPlistGivesProvincesAndCities() throws Exception {
        // The Robolectric runner is what lets the app's assets be opened here.
        Array root = parse(RuntimeEnvironment.getApplication().getAssets().open("city.plist"));
        assertTrue(root.size() > 3);
        Map<String, PListObject> guangdong = null;
        for (int i = 0; i < root.size(); i++) {
            Map<String, PListObject> province = ((Dict) root.get(i)).getConfigMap();
            if (text(province.get("state")).equals("广东")) {
                guangdong = province;
            }
        }
        // If no province has state 广东, guangdong is still null and this throws
        // NullPointerException.
        Array cities = (Array) guangdong.get("cities");
        assertEquals("广州", text(cities.get(0)));
        assertEquals("深圳", text(cities.get(1)));
    }

    /** The industry screens take the first key of each dict as its list of trades. */
    @Test
    public void dictKeepsDocumentOrderAndNestedValues() throws Exception {
        String xml = "<plist><array><dict><key>works</key><array><string> A </string><integer>7</integer>"
                + "</array><key>name</key><string>N</string></dict></array></plist>";
        Dict dict = (Dict) parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).get(0);
        // The first key must be works, so getConfigMap has to keep document order.
        assertEquals("works", dict.getConfigMap().keySet().iterator().next());
        Array works = (Array) dict.getConfigMap().get("works");
        // Spaces around a string value must survive parsing.
        assertEquals(" A ", text(works.get(0)));
        assertEquals(Integer.valueOf(7), ((com.albevex.lib.xml.plist.domain.Integer) works.get(1)).getValue());
        assertEquals("N", text(dict.getConfigMap().get("name")));
    }

    @Test(expected = IllegalStateException.class)
    public void brokenXmlIsRefused() throws Exception {
        // The stream ends with both tags still open, and the parser must report this as
        // IllegalStateException.
        parse(new ByteArrayInputStream("<plist><array>".getBytes("UTF-8")));
    }
}
