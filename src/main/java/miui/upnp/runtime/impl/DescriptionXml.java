/*
 * Converts between Device and Service objects and the XML the runtime serves: the host writes a
 * device description and one SCPD per service with toDeviceXml and toScpdXml, and the control
 * point reads them back with toDevice and then readScpd on each service's SCPD document. Reading
 * is narrower than writing: toDevice keeps only the type, id and name and each service's type, id
 * and SCPD url, so a found device's manufacturer and model fields and its control and event urls
 * are not restored. Both SCPD methods use the tag names of Scpd, so what one writes the other
 * reads back. The readers walk elements without checking that they exist, so a document lacking
 * serviceList, serviceStateTable, actionList or an action's argumentList throws a
 * NullPointerException, which the runtime's search catches as a RuntimeException.
 */
package miui.upnp.runtime.impl;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import miui.upnp.helper.Scpd;
import miui.upnp.typedef.datatype.DataType;
import miui.upnp.typedef.device.Action;
import miui.upnp.typedef.device.Argument;
import miui.upnp.typedef.device.Device;
import miui.upnp.typedef.device.Service;
import miui.upnp.typedef.device.urn.DeviceType;
import miui.upnp.typedef.device.urn.ServiceType;
import miui.upnp.typedef.property.AllowedValueList;
import miui.upnp.typedef.property.Property;
import miui.upnp.typedef.property.PropertyDefinition;

/**
 * UPnP description documents, written and read with dom4j: the device description and the
 * service description (SCPD), the latter with the names of Scpd.
 */
class DescriptionXml {
    private static final String DEVICE_XMLNS = "urn:schemas-upnp-org:device-1-0";
    /**
     * The UDN is the device id with this prefix, and toDevice strips it again, so ids survive the
     * round trip.
     */
    private static final String UUID_PREFIX = "uuid:";

    /**
     * Only static helpers; no instance is ever made.
     */
    private DescriptionXml() {
    }

    static String toDeviceXml(Device device) {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("root", DEVICE_XMLNS);
        addSpecVersion(root);
        Element d = root.addElement("device");
        // deviceType, UDN, serviceType and serviceId are always written, while the optional fields
        // go through addText and are skipped when null.
        d.addElement("deviceType").setText(device.getDeviceType().toString());
        addText(d, "friendlyName", device.getFriendlyName());
        addText(d, "manufacturer", device.getManufacturer());
        addText(d, "manufacturerURL", device.getManufacturerUrl());
        addText(d, "modelDescription", device.getModelDescription());
        addText(d, "modelName", device.getModelName());
        addText(d, "modelNumber", device.getModelNumber());
        addText(d, "modelURL", device.getModelUrl());
        // For example, device id "1234" is written as "uuid:1234".
        d.addElement("UDN").setText(UUID_PREFIX + device.getDeviceId());
        Element list = d.addElement("serviceList");
        for (Service service : device.getServices()) {
            Element s = list.addElement("service");
            s.addElement("serviceType").setText(service.getServiceType().toString());
            s.addElement("serviceId").setText(service.getServiceId());
            addText(s, "SCPDURL", service.getScpdUrl());
            addText(s, "controlURL", service.getControlUrl());
            addText(s, "eventSubURL", service.getEventSubUrl());
        }
        return document.asXML();
    }

    /**
     * The device (type, id, name) and its services, whose actions and state variables come with
     * their SCPDs.
     */
    static Device toDevice(String xml) throws DocumentException {
        Element d = DocumentHelper.parseText(xml).getRootElement().element("device");
        Device device = new Device(DeviceType.parse(d.elementText("deviceType")));
        String udn = d.elementText("UDN");
        // An id without the prefix is kept as it is: "uuid:1234" and "1234" both give "1234".
        device.setDeviceId(udn.startsWith(UUID_PREFIX) ? udn.substring(UUID_PREFIX.length()) : udn);
        device.setFriendlyName(d.elementText("friendlyName"));
        for (Element s : d.element("serviceList").elements("service")) {
            Service service = new Service(ServiceType.parse(s.elementText("serviceType")));
            service.setServiceId(s.elementText("serviceId"));
            // Only the SCPD url is read: the runtime's invoke and subscribe address the host by
            // device and service id, not by url.
            service.setScpdUrl(s.elementText("SCPDURL"));
            device.addService(service);
        }
        return device;
    }

    static String toScpdXml(Service service) {
        Document document = DocumentHelper.createDocument();
        // Root element in the Scpd namespace, followed by specVersion, actionList and
        // serviceStateTable, in that order.
        Element root = document.addElement(Scpd.TAG, Scpd.XMLNS);
        addSpecVersion(root);
        Element actions = root.addElement(Scpd.ActionList.TAG);
        for (Action action : service.getActions()) {
            Element a = actions.addElement(Scpd.ActionList.Action.TAG);
            a.addElement(Scpd.ActionList.Action.NAME).setText(action.getName());
            Element arguments = a.addElement(Scpd.ActionList.Action.ArgumentList.TAG);
            for (Argument argument : action.getArguments()) {
                Element g = arguments.addElement(Scpd.ActionList.Action.ArgumentList.Argument.TAG);
                g.addElement(Scpd.ActionList.Action.ArgumentList.Argument.NAME).setText(argument.getName());
                // The direction is written as its wire value; readScpd maps it back with
                // Direction.retrieveType.
                g.addElement(Scpd.ActionList.Action.ArgumentList.Argument.DIRECTION).setText(argument.getDirection().getValue());
                // The runtime takes an argument's data type from the state variable named here, so
                // it has to name a variable of the state table.
                g.addElement(Scpd.ActionList.Action.ArgumentList.Argument.RELATEDPROPERTY).setText(argument.getRelatedProperty());
            }
        }
        Element table = root.addElement(Scpd.ServiceStateTable.TAG);
        for (Property property : service.getProperties()) {
            PropertyDefinition definition = property.getDefinition();
            Element v = table.addElement(Scpd.ServiceStateTable.StateVariable.TAG);
            // sendEvents is an attribute holding "yes" or "no"; readScpd treats any other value,
            // or its absence, as not evented.
            v.addAttribute(Scpd.ServiceStateTable.StateVariable.SENDEVENTS, definition.isSendEvents() ? "yes" : "no");
            v.addElement(Scpd.ServiceStateTable.StateVariable.NAME).setText(definition.getName());
            v.addElement(Scpd.ServiceStateTable.StateVariable.DATATYPE).setText(definition.getDataType().getName());
            AllowedValueList list = definition.getAllowedValueList();
            // A variable without an allowed-value list gets no list element, and readScpd then
            // sets none.
            if (list != null) {
                Element l = v.addElement(Scpd.ServiceStateTable.StateVariable.AllowedValueList.TAG);
                for (String value : list.getAllowedValues()) {
                    l.addElement(Scpd.ServiceStateTable.StateVariable.AllowedValueList.AllowedValue).setText(value);
                }
            }
        }
        return document.asXML();
    }

    /**
     * Adds the SCPD's state variables and actions to the service. A state variable of an unknown
     * data type is left out.
     */
    static void readScpd(String xml, Service service) throws DocumentException {
        Element root = DocumentHelper.parseText(xml).getRootElement();
        for (Element v : root.element(Scpd.ServiceStateTable.TAG).elements(Scpd.ServiceStateTable.StateVariable.TAG)) {
            // The data type is looked up by the name in the dataType element.
            DataType dataType = DataType.retrieveType(v.elementText(Scpd.ServiceStateTable.StateVariable.DATATYPE));
            if (dataType == null) {
                continue;
            }
            PropertyDefinition definition = new PropertyDefinition(v.elementText(Scpd.ServiceStateTable.StateVariable.NAME),
                    dataType, "yes".equals(v.attributeValue(Scpd.ServiceStateTable.StateVariable.SENDEVENTS)));
            Element l = v.element(Scpd.ServiceStateTable.StateVariable.AllowedValueList.TAG);
            if (l != null) {
                // Values are appended as the raw element text, in document order.
                AllowedValueList list = new AllowedValueList(dataType);
                for (Element value : l.elements(Scpd.ServiceStateTable.StateVariable.AllowedValueList.AllowedValue)) {
                    list.appendAllowedValue(value.getText());
                }
                definition.setAllowedValueList(list);
            }
            service.addProperty(definition);
        }
        for (Element a : root.element(Scpd.ActionList.TAG).elements(Scpd.ActionList.Action.TAG)) {
            // Each action starts empty and gains its arguments in document order before it is
            // added to the service.
            Action action = new Action(a.elementText(Scpd.ActionList.Action.NAME));
            Element arguments = a.element(Scpd.ActionList.Action.ArgumentList.TAG);
            for (Element g : arguments.elements(Scpd.ActionList.Action.ArgumentList.Argument.TAG)) {
                action.addArgument(new Argument(g.elementText(Scpd.ActionList.Action.ArgumentList.Argument.NAME),
                        Argument.Direction.retrieveType(g.elementText(Scpd.ActionList.Action.ArgumentList.Argument.DIRECTION)),
                        g.elementText(Scpd.ActionList.Action.ArgumentList.Argument.RELATEDPROPERTY)));
            }
            service.addAction(action);
        }
    }

    /**
     * Both documents declare spec version 1.0.
     */
    private static void addSpecVersion(Element root) {
        Element spec = root.addElement("specVersion");
        spec.addElement("major").setText("1");
        spec.addElement("minor").setText("0");
    }

    /**
     * An absent value leaves the element out.
     */
    private static void addText(Element parent, String name, String text) {
        if (text != null) {
            parent.addElement(name).setText(text);
        }
    }
}
