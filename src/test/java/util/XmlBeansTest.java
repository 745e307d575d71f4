/*
 * Tests XMLUtilsBean and XmlUtilsBean on ROOMS. getData is expected to give the non-blank text of
 * the named elements, and getAttValsByElement one attribute's value on each such element.
 * getDataByAttValPair gives the text of elements that carry a given attribute value. When nothing
 * matches, each returns a one-element array whose marker names what was missing. The XmlUtilsBean
 * tests expect getIsError and getErrorMessages to record validation errors from a file without a
 * DTD.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXParseException;

/** XMLUtilsBean and XmlUtilsBean on a small file that is valid against its internal DTD. */
class XmlBeansTest {

    /**
     * The internal DTD keeps the file valid. The blank third room and the blank note show that
     * whitespace-only text is dropped, so getData on note gives DATA_NOT_FOUND.
     */
    static final String ROOMS = "<?xml version=\"1.0\"?>\n<!DOCTYPE rooms [\n"
        + "<!ELEMENT rooms (room*, note)>\n<!ELEMENT room (#PCDATA)>\n<!ELEMENT note (#PCDATA)>\n"
        + "<!ATTLIST room type CDATA #IMPLIED>\n]>\n<rooms>\n"
        + " <room type=\"single\">101</room>\n <room type=\"double\">102</room>\n"
        + " <room type=\"single\"> </room>\n <note> </note>\n</rooms>\n";

    @TempDir Path tmp;

    /**
     * Rewrites rooms.xml on each call; settings a query does not use are passed as empty strings.
     */
    XMLUtilsBean bean(String element, String att, String value) throws Exception {
        XMLUtilsBean b = new XMLUtilsBean();
        b.setXMLFileName(Files.writeString(tmp.resolve("rooms.xml"), ROOMS).toString());
        b.setElementName(element);
        b.setAttName(att);
        b.setAttValue(value);
        return b;
    }

    @Test
    void dataAndAttributes() throws Exception {
        assertArrayEquals(new String[] {"101", "102"}, bean("room", "", "").getData());
        // All three rooms have a type, so the blank room's "single" is listed even though getData
        // skips that room.
        assertArrayEquals(new String[] {"single", "double", "single"},
                          bean("room", "type", "").getAttValsByElement());
        assertArrayEquals(new String[] {"102"}, bean("", "type", "double").getDataByAttValPair());
    }

    @Test
    void notFoundMarkers() throws Exception {
        assertArrayEquals(new String[] {"TAG_NOT_FOUND"}, bean("suite", "", "").getData());
        assertArrayEquals(new String[] {"DATA_NOT_FOUND"}, bean("note", "", "").getData());
        assertArrayEquals(new String[] {"ATTRIBUTE_NOT_FOUND"}, bean("room", "floor", "").getAttValsByElement());
        assertArrayEquals(new String[] {"VALUE_NOT_FOUND"}, bean("", "type", "suite").getDataByAttValPair());
    }

    @Test
    void markersOfALaterCallOnOneBean() throws Exception {
        XMLUtilsBean b = bean("room", "floor", "");
        assertArrayEquals(new String[] {"ATTRIBUTE_NOT_FOUND"}, b.getAttValsByElement());
        b.setElementName("suite");
        assertArrayEquals(new String[] {"TAG_NOT_FOUND"}, b.getAttValsByElement());
        b = bean("", "type", "suite");
        assertArrayEquals(new String[] {"VALUE_NOT_FOUND"}, b.getDataByAttValPair());
        b.setAttName("floor");
        assertArrayEquals(new String[] {"ATTRIBUTE_NOT_FOUND"}, b.getDataByAttValPair());
    }

    @Test
    void xmlUtilsBeanGetData() throws Exception {
        XmlUtilsBean b = new XmlUtilsBean();
        b.setXMLFileName(Files.writeString(tmp.resolve("rooms.xml"), ROOMS).toString());
        b.setElementName("room");
        assertArrayEquals(new String[] {"101", "102"}, b.getData());
        assertFalse(b.getIsError());
    }

    @Test
    void xmlUtilsBeanReportsAnInvalidFile() throws Exception {
        XmlUtilsBean b = new XmlUtilsBean();
        // Well-formed but with no DOCTYPE, so validation reports an error: getData throws
        // SAXParseException and the message starts with "[Error]" and the file name.
        Path bad = Files.writeString(tmp.resolve("bad.xml"), "<rooms><room>1</room></rooms>");
        b.setXMLFileName(bad.toString());
        b.setElementName("room");
        assertThrows(SAXParseException.class, b::getData);
        assertTrue(b.getIsError());
        assertTrue(b.getErrorMessages().startsWith("[Error] bad.xml:"), b.getErrorMessages());
    }
}
