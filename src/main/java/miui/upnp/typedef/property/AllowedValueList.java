package miui.upnp.typedef.property;

import java.util.ArrayList;
import java.util.List;

import miui.upnp.typedef.datatype.DataType;

/**
 * The values, as wire text, that a state variable may take (an SCPD allowedValueList).
 */
public class AllowedValueList {

    private final List<String> allowedValues = new ArrayList<>();

    /**
     * The values stay wire text, so the state variable's data type is not needed here.
     */
    public AllowedValueList(DataType dataType) {
    }

    public void appendAllowedValue(String value) {
        allowedValues.add(value);
    }

    public List<String> getAllowedValues() {
        return allowedValues;
    }
}
