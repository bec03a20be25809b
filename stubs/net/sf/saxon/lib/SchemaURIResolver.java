// Stand-in for the net.sf.saxon interface of this name: finds schema documents for a namespace.
package net.sf.saxon.lib;

import javax.xml.transform.Source;

import net.sf.saxon.trans.XPathException;

public interface SchemaURIResolver {
    Source[] resolve(String targetNamespace, String baseURI, String[] locations) throws XPathException;
}
