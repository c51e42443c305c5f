/*
 * Turns an XML reply into the matching model object. A body recognised as an Error document is
 * parsed as Error before resourceType is looked at. Otherwise resourceType selects one parser, and
 * an unlisted type returns the input string unchanged. A null or empty body skips parsing
 * altogether. Any exception thrown while checking or parsing is replaced by a generic Error built
 * by xmlError.
 */
package com.huawei.osc.library.network;

import com.huawei.osc.library.oscobject.AccessControlList;
import com.huawei.osc.library.oscobject.AccessUserList;
import com.huawei.osc.library.oscobject.AllGroupsList;
import com.huawei.osc.library.oscobject.AllUsersList;
import com.huawei.osc.library.oscobject.FileLinkedCodeList;
import com.huawei.osc.library.oscobject.FileVersionsList;
import com.huawei.osc.library.oscobject.Files;
import com.huawei.osc.library.oscobject.InitiatePartUpLoadItem;
import com.huawei.osc.library.oscobject.PartUpLoadList;
import com.huawei.osc.library.oscobject.Policies;
import com.huawei.osc.library.oscobject.PublicResourceLibraryList;
import com.huawei.osc.library.oscobject.ShareFolderList;
import com.huawei.osc.library.oscobject.ShareUserList;
import com.huawei.osc.library.oscobject.Uploads;

public class ObjectFactory {

    private static final String TAG = "---ObjectFactory---";

    /**
     * The result can be an Error, a parsed object, the original String, or null when xmlBody was
     * null. Callers need instanceof checks to know which they got.
     */
    public static Object createObjectFromXml(int resourceType, String xmlBody) {
        // Starting from the input means an unmatched type, or an empty body, returns the raw
        // string.
        Object obj = xmlBody;
        try {
            if (xmlBody != null && xmlBody.length() > 0) {
                // Checked first, so an error reply is reported as Error even for a type that has
                // its own parser.
                if (com.huawei.osc.library.oscobject.Error.isXmlDataForThisObject(xmlBody)) {
                    obj = com.huawei.osc.library.oscobject.Error.createObjectFromXml(xmlBody);
                } else {
                    // Pick the parser by request id
                    switch (resourceType) {
                        // Codes are matched exactly, and the seven codes listed next all share the
                        // Files parser.
                        case 424:
                            obj = Uploads.createObjectFromXml(xmlBody);
                            break;
                        case 425:
                        case 426:
                        case 431:
                        case 438:
                        case 454:
                        case 455:
                        case 456:
                            obj = Files.createObjectFromXml(xmlBody);
                            break;

                        case 428:
                            obj = Policies.createObjectFromXml(xmlBody);
                            break;

                        case 423:
                            obj = AccessControlList.createObjectFromXml(xmlBody);
                            break;

                        case 441:
                            obj = InitiatePartUpLoadItem.createObjectFromXml(xmlBody);
                            break;
                        case 445:
                            obj = PartUpLoadList.createObjectFromXml(xmlBody);
                            break;

                        case 4413:
                            obj = FileVersionsList.createObjectFromXml(xmlBody);
                            break;

                        case 4419:
                            obj = FileLinkedCodeList.createObjectFromXml(xmlBody);
                            break;
                        case 5001:
                            obj = AccessUserList.createObjectFromXml(xmlBody);
                            break;
                        case 5002:
                            obj = ShareUserList.createObjectFromXml(xmlBody);
                            break;
                        case 5003:
                            obj = ShareFolderList.createObjectFromXml(xmlBody);
                            break;
                        case 5010:
                            obj = AllUsersList.createObjectFromXml(xmlBody);
                            break;

                        case 5011:
                            obj = AllGroupsList.createObjectFromXml(xmlBody);
                            break;

                        case 5009:
                            obj = PublicResourceLibraryList.createObjectFromXml(xmlBody);
                            break;

                        // Unlisted codes keep obj as the raw XML string.
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // The original exception is discarded, and the caller sees only the generic decoding
            // Error.
            obj = ObjectFactory.xmlError();
        }
        return obj;
    }

    /**
     * Uses the same text for both constructor arguments of Error.
     */
    private static com.huawei.osc.library.oscobject.Error xmlError() {
        return new com.huawei.osc.library.oscobject.Error(
                "Error decoding data from server", "Error decoding data from server");
    }
}
