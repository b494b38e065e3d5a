/*
 * Parses a LastChange event XML string into a LastChange object that maps each instance id to its
 * property names and values. The public parse turns the string into bytes and fills a new
 * LastChange through the private byte-array parse. That step fails on empty input, on a dom4j read
 * error, on a missing root, or on a root with the wrong name, and the public method then returns
 * null. Reading uses a SAXReader whose entity resolver answers every external entity with empty
 * content.
 */
package miui.upnp.support.av.lastchange;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miui.upnp.schemas.UpnpSchemas;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class LastChangeParser {

    private static final String TAG = "LastChangeParser";

    public static LastChange parse(String xml) {
        Log.d(TAG, xml);
        LastChange lastChange = new LastChange();
        // getBytes uses the platform default charset, so non-ASCII text is decoded the way that
        // charset encodes it.
        if (!parse(xml.getBytes(), lastChange)) {
            return null;
        }

        return lastChange;
    }

    private static boolean parse(byte[] bytes, LastChange lastChange) {
        if (bytes == null || bytes.length == 0) {
            return false;
        }

        InputStream is = new ByteArrayInputStream(bytes);
        SAXReader saxReader = new SAXReader();
        // never resolve external entities from untrusted input
        saxReader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        Document document;
        try {
            document = saxReader.read(is);
        } catch (DocumentException e) {
            e.printStackTrace();
            return false;
        }

        Element root = document.getRootElement();
        if (root == null) {
            Log.d(TAG, "getRootElement failed");
            return false;
        }

        // getName is the local name, so the prefix on the root is ignored and only the element
        // name must match.
        if (!root.getName().equals(UpnpSchemas.LastChange.EVENT)) {
            Log.d(TAG, "root name invalid: " + root.getName());
            return false;
        }

        lastChange.setNamespace(root.getNamespace().getURI());

        List<Element> instances = root.elements(UpnpSchemas.LastChange.INSTANCE_ID);
        for (Element instance : instances) {
            // If the attribute is missing, dom4j returns null and the properties are stored under
            // a null key.
            String instanceId = instance.attributeValue(UpnpSchemas.LastChange.ATTR_VAL);
            Map<String, String> values = new HashMap<String, String>();

            // This takes every child element whatever its name. Each one becomes a name-to-value
            // entry.
            List<Element> properties = instance.elements();
            for (Element property : properties) {
                // If a property name repeats within one instance, HashMap.put keeps the last
                // value.
                values.put(property.getName(), property.attributeValue(UpnpSchemas.LastChange.ATTR_VAL));
            }

            lastChange.getChangedMap().put(instanceId, values);
        }

        return true;
    }

}
