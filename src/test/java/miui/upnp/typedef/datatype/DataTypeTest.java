/*
 * Checks DataType conversions between wire text and Java values: toObjectValue parses text into
 * the type's Java class, toStringValue writes a value back, and retrieveType finds a type by name.
 * The second test requires InvalidValueException for text that is out of range or has the wrong
 * form for its type.
 */
package miui.upnp.typedef.datatype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import miui.upnp.typedef.exception.InvalidValueException;

public class DataTypeTest {

    @Test
    public void wireTextTurnsIntoTheJavaValueAndBack() {
        assertEquals("PLAYING", DataType.STRING.toObjectValue("PLAYING"));
        // ui4 maps to Long because its top value 4294967295 is beyond Integer range, while i4 maps
        // to Integer.
        assertEquals(Long.valueOf(4294967295L), DataType.UI4.toObjectValue("4294967295"));
        assertEquals(Integer.valueOf(-5), DataType.I4.toObjectValue("-5"));
        assertEquals(Character.valueOf('x'), DataType.CHAR.toObjectValue("x"));
        // Boolean input takes "yes" and "0", but output writes true as "1".
        assertEquals(Boolean.TRUE, DataType.BOOLEAN.toObjectValue("yes"));
        assertEquals(Boolean.FALSE, DataType.BOOLEAN.toObjectValue("0"));
        assertNull(DataType.UI4.toObjectValue(null));

        assertEquals("1", DataType.BOOLEAN.toStringValue(Boolean.TRUE));
        assertEquals("42", DataType.UI4.toStringValue(42L));
        assertEquals(DataType.UI4, DataType.retrieveType("ui4"));
        // retrieveType returns null for bin.hex rather than throwing.
        assertNull(DataType.retrieveType("bin.hex"));
    }

    @Test
    public void textThatIsNoValueOfTheTypeIsRejected() {
        // -1 is below ui4's range, "abc" is no number, "ab" is two characters for one char, and
        // "maybe" is no boolean.
        Object[][] cases = {
                {DataType.UI4, "-1"}, {DataType.UI4, "abc"}, {DataType.CHAR, "ab"}, {DataType.BOOLEAN, "maybe"}};
        for (Object[] c : cases) {
            try {
                ((DataType) c[0]).toObjectValue((String) c[1]);
                fail(c[0] + " took " + c[1]);
            } catch (InvalidValueException expected) {
                // rejected
            }
        }
    }
}
