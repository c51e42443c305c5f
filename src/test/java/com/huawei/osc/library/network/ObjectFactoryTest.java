/*
 * Checks that ObjectFactory.createObjectFromXml turns XML response bodies into typed objects. An
 * error body becomes an Error whose code and message survive a toXml round trip. A folder listing
 * becomes Files, and a share-user listing becomes a list of ShareUser.
 */
package com.huawei.osc.library.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.osc.library.oscobject.Error;
import com.huawei.osc.library.oscobject.Files;
import com.huawei.osc.library.oscobject.ShareUserList;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectFactoryTest {

    /**
     * A two-entry listing, a folder then a file. RequestTest also serves it as the body of its
     * listing request, so changing it affects both tests.
     */
    static final String FILES = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Files><Count>2</Count>"
            + "<File><Name>docs</Name><Type>Folder</Type><CanonicalName>/c1/docs</CanonicalName>"
            + "<CreateTime>2013-03-05 08:00:00</CreateTime></File>"
            + "<File><Name>a.txt</Name><Type>File</Type><Size>12</Size><CanonicalName>/c1/a.txt</CanonicalName></File>"
            + "</Files>";

    @Test
    public void errorBodyIsRecognisedAndRoundTrips() {
        // Code 454 also yields Files below, so the Error here is picked by the body's root element
        // rather than by the code.
        Object error = ObjectFactory.createObjectFromXml(454,
                "<Error><Code>NoSuchFolder</Code><Message>The folder does not exist</Message></Error>");
        assertEquals(Error.class, error.getClass());
        // toString of an Error gives its code, not its message.
        assertEquals("NoSuchFolder", error.toString());
        assertEquals("The folder does not exist", ((Error) error).getErrorMessage());

        // The message holds XML special characters, so this round trip passes only if toXml
        // escapes them and parsing restores them.
        Error back = (Error) ObjectFactory.createObjectFromXml(1, new Error("error_client", "a <b> & c").toXml());
        assertEquals("error_client", back.getErrorCode());
        assertEquals("a <b> & c", back.getErrorMessage());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listingsBecomeTheirObjects() {
        Files files = (Files) ObjectFactory.createObjectFromXml(454, FILES);
        assertEquals(2, files.getList().size());
        // Entries keep document order: the folder at index 0 is flagged as a directory, and the
        // file's size is kept as the string from its Size element.
        assertTrue(files.getList().get(0).isDirectory);
        assertEquals("12", files.getList().get(1).getSize());

        ArrayList<ShareUserList.ShareUser> users = (ArrayList<ShareUserList.ShareUser>) ObjectFactory
                .createObjectFromXml(5002, "<shareuserlist><shareuser><name>bob</name><realname>Bob</realname>"
                        + "<containerid>c2</containerid><userid>7</userid><newflag>0</newflag></shareuser></shareuserlist>");
        assertEquals(1, users.size());
        assertEquals("bob", users.get(0).getName());
        assertEquals("c2", users.get(0).getContainerid());
        // newflag is read back through getIsNewShare as the raw string.
        assertEquals("0", users.get(0).getIsNewShare());
    }
}
