/*
 * Turns schema document locations into sources, parses them with a namespace-aware SAX parser into
 * trees of handler elements, and runs the phases over the tree. read is the entry point: it marks
 * the system id in the compiler, calls buildSchemaDocument and then records the finished document.
 * While the phases run, the document's target namespace is in the configuration's set of
 * namespaces being read, so getNamespaceStatus reports 2 for it.
 */
package com.welromex.schema.sdoc;

import com.welromex.schema.SchemaCompiler;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.type.SchemaException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** Reads schema documents into trees of handlers and compiles them. */
public class SchemaReader {

    /** The source at location resolved against base; null without a location. */
    public static Source getSource(String base, String location, PipelineConfiguration pipe, String namespace)
            throws SchemaException {
        // A null location gives null, which read turns into a SchemaException whose cause is an
        // IOException.
        if (location == null) {
            return null;
        }
        try {
            // With a base, java.net.URI resolution applies: base "file:/s/main.xsd" and location
            // "types.xsd" give "file:/s/types.xsd".
            return new StreamSource(base == null ? location : new URI(base).resolve(location).toString());
        } catch (URISyntaxException e) {
            throw new SchemaException(e);
        }
    }

    /**
     * Parses the document and runs the three phases over it. A file that cannot be read throws a
     * SchemaException whose cause is the IOException.
     */
    public static SchemaDocument buildSchemaDocument(Source source, SchemaCompiler compiler,
            PipelineConfiguration pipe, SchemaElement referrer) throws SchemaException {
        SchemaNodeFactory factory = new SchemaNodeFactory(compiler, pipe);
        String systemId = source.getSystemId();
        // One-element array so the anonymous handler can hand the root element back.
        SchemaElement[] root = new SchemaElement[1];
        DefaultHandler handler = new DefaultHandler() {
            private Locator locator;
            private SchemaElement current;
            // Collects prefix mappings that SAX reports before the next startElement, which belong
            // to that element.
            private Map<String, String> namespaces = new HashMap<>();

            @Override
            public void setDocumentLocator(Locator locator) {
                this.locator = locator;
            }

            @Override
            public void startPrefixMapping(String prefix, String uri) {
                namespaces.put(prefix, uri);
            }

            @Override
            public void startElement(String uri, String localName, String qName, Attributes atts) {
                // Prefix from the qualified name, "" when unprefixed; uri and localName are filled
                // because the parser is namespace-aware.
                String prefix = qName.contains(":") ? qName.substring(0, qName.indexOf(':')) : "";
                SchemaElement e = factory.makeElement(
                        compiler.getConfiguration().getNamePool().allocate(prefix, uri, localName));
                // The element records the locator's current line and takes over the map of
                // mappings gathered so far.
                e.init(current, systemId, locator.getLineNumber(), namespaces);
                // A fresh map stops the next element's declarations from being added to this
                // element's map.
                namespaces = new HashMap<>();
                for (int i = 0; i < atts.getLength(); i++) {
                    // Stored as "{uri}local", the form that the "{}" checks in allowAttributes and
                    // the chameleon copy expect.
                    e.getAttributeList().put("{" + atts.getURI(i) + "}" + atts.getLocalName(i), atts.getValue(i));
                }
                // current is null only before the first element, so the first element becomes the
                // root.
                if (current == null) {
                    root[0] = e;
                }
                current = e;
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                // Pops to the parent; after the root closes, current is null again.
                current = current.getParent();
            }
        };
        try {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            parserFactory.newSAXParser().parse(new InputSource(systemId), handler);
        } catch (IOException e) {
            throw new SchemaException(e);
        } catch (SAXException | ParserConfigurationException e) {
            throw new SchemaException(systemId + ": " + e.getMessage());
        }
        // instanceof is false for null, so an empty result and a root other than xs:schema are
        // both rejected.
        if (!(root[0] instanceof XSDSchema)) {
            throw new SchemaException(systemId + " is not a schema document");
        }
        XSDSchema schema = (XSDSchema) root[0];
        Set<String> beingRead = compiler.getConfiguration().getNamespacesBeingRead();
        // add is false when the namespace is already being read, e.g. by an enclosing read of the
        // same namespace; only the call that added the mark removes it.
        boolean marked = beingRead.add(schema.getTargetNamespace());
        try {
            schema.processAllAttributes();
            schema.validateSubtree(compiler);
        } finally {
            // In a finally block, so the mark is removed even when a phase throws.
            if (marked) {
                beingRead.remove(schema.getTargetNamespace());
            }
        }
        return new SchemaDocument(schema);
    }

    /** Builds and compiles the document, marked as being read, and keeps it in the compiler. */
    public static SchemaDocument read(Source source, SchemaCompiler compiler, PipelineConfiguration pipe,
            SchemaElement referrer) throws SchemaException {
        if (source == null) {
            // A missing source fails in the same form as an unreadable file: a SchemaException
            // whose cause is an IOException.
            throw new SchemaException(new IOException("no schema document is known"));
        }
        // Marked before building so that reads started during the phases can see it; the mark
        // stays even if the build throws.
        compiler.setBeingRead(source.getSystemId());
        SchemaDocument document = buildSchemaDocument(source, compiler, pipe, referrer);
        // Recorded only after a successful build, keyed by its system id.
        compiler.addSchemaDocument(document.getXSDSchema());
        return document;
    }
}
