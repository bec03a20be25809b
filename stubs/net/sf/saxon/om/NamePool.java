// Stand-in for the net.sf.saxon class of this name: gives each expanded name a fingerprint, and
// each name with its prefix a name code (prefix index above FP_MASK). XML Schema names keep
// fingerprints up to 1023; other names get 1024 and up.
package net.sf.saxon.om;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NamePool {
    public static final int FP_MASK = 0xfffff;
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";
    private final List<String> prefixes = new ArrayList<>(List.of(""));
    private final Map<String, Integer> fingerprints = new HashMap<>();
    private final Map<Integer, String[]> names = new HashMap<>();
    private int nextXsd = 625;
    private int next = 1024;

    public NamePool() {
        String[] fixed = {"annotation", "attribute", "attributeGroup", "complexType", "element", "group",
                "list", "notation", "restriction", "simpleType", "union"};
        int[] codes = {578, 584, 585, 588, 591, 596, 602, 611, 616, 621, 624};
        for (int i = 0; i < fixed.length; i++) {
            fingerprints.put("{" + XSD + "}" + fixed[i], codes[i]);
            names.put(codes[i], new String[]{XSD, fixed[i]});
        }
    }

    public int allocate(String prefix, String uri, String localName) {
        String key = "{" + uri + "}" + localName;
        Integer fp = fingerprints.get(key);
        if (fp == null) {
            fp = XSD.equals(uri) ? nextXsd++ : next++;
            fingerprints.put(key, fp);
            names.put(fp, new String[]{uri, localName});
        }
        int p = prefixes.indexOf(prefix);
        if (p < 0) {
            p = prefixes.size();
            prefixes.add(prefix);
        }
        return (p << 20) | fp;
    }

    public String getURI(int nameCode) {
        return names.get(nameCode & FP_MASK)[0];
    }

    public String getLocalName(int nameCode) {
        return names.get(nameCode & FP_MASK)[1];
    }

    public String getPrefix(int nameCode) {
        return prefixes.get(nameCode >>> 20);
    }
}
