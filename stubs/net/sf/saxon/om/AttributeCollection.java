// Stand-in for the net.sf.saxon class of this name: attribute values keyed by "{uri}local".
package net.sf.saxon.om;

import java.util.LinkedHashMap;

public class AttributeCollection extends LinkedHashMap<String, String> {
    public String getValue(String uri, String localName) {
        return get("{" + uri + "}" + localName);
    }
}
