/*
 * Holds the state shared by all documents of one compilation: the configuration, a pipeline, the
 * XML Schema language version, the system ids already marked as read, and the compiled documents
 * by system id. SchemaReader.read marks a system id, then records the finished document here.
 * Warnings and errors are printed to standard error with an optional location. The two
 * transformations return new trees copied from a document. One moves a no-namespace document into
 * the referrer's namespace. The other puts the matching children of an xs:override in place of
 * same-named top-level declarations.
 */
package com.welromex.schema;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.schema.sdoc.SchemaDocument;
import com.welromex.schema.sdoc.SchemaElement;
import com.welromex.schema.sdoc.XSDOverride;
import com.welromex.schema.sdoc.XSDSchema;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.SourceLocator;

import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.tree.iter.AxisIterator;

/** The state of one compilation: documents read, language version, and the messages. */
public class SchemaCompiler {
    private final EnterpriseConfiguration config;
    private final PipelineConfiguration pipe = new PipelineConfiguration();
    private int languageVersion = 11;
    /**
     * System ids passed to setBeingRead; this class only adds to the set.
     */
    private final Set<String> beingRead = new HashSet<>();
    /**
     * Keyed by system id, so a second document with the same system id replaces the first.
     */
    private final Map<String, XSDSchema> documents = new HashMap<>();

    public SchemaCompiler(EnterpriseConfiguration config) {
        this.config = config;
    }

    public EnterpriseConfiguration getConfiguration() {
        return config;
    }

    public PipelineConfiguration getPipelineConfiguration() {
        return pipe;
    }

    /** 11 for XML Schema 1.1, 10 for 1.0. */
    public int getLanguageVersion() {
        return languageVersion;
    }

    public void setLanguageVersion(int version) {
        languageVersion = version;
    }

    public boolean isBeingRead(String key) {
        return beingRead.contains(key);
    }

    public void setBeingRead(String key) {
        beingRead.add(key);
    }

    public void addSchemaDocument(XSDSchema document) {
        documents.put(document.getSystemId(), document);
    }

    public XSDSchema getExistingSchemaDocument(String systemId, String targetNamespace) {
        XSDSchema doc = documents.get(systemId);
        // A document stored under that system id but with another target namespace, such as a
        // chameleon copy, is not reused and gives null.
        return doc != null && doc.getTargetNamespace().equals(targetNamespace) ? doc : null;
    }

    public void warning(String message, SourceLocator locator) {
        report("Warning", message, locator);
    }

    public void error(String message, SourceLocator locator) {
        report("Error", message, locator);
    }

    private void report(String severity, String message, SourceLocator locator) {
        String where = locator == null ? "" : " at " + locator.getSystemId() + " line " + locator.getLineNumber();
        System.err.println(severity + where + ": " + message);
    }

    /** A copy of a no-namespace document in the referrer's target namespace. */
    public SchemaDocument doChameleonTransformation(NodeInfo document, SchemaElement referrer) {
        // The identity substitute copies the whole tree unchanged, and a null parent makes the
        // copy a new root; copy gives it a fresh map of every in-scope namespace, so the puts
        // below do not touch the source tree's namespace map.
        SchemaElement root = ((SchemaElement) document).copy(null, e -> e);
        String namespace = referrer.getXSDSchema().getTargetNamespace();
        // "{}targetNamespace" is the key form the reader uses for a no-namespace attribute.
        root.getAttributeList().put("{}targetNamespace", namespace);
        // An absent or empty default namespace is bound to the new target namespace so that
        // unprefixed QName references resolve into it; a non-empty default binding is left as it
        // is.
        if (root.getNamespaces().getOrDefault("", "").isEmpty()) {
            // unprefixed references now name the new target namespace
            root.getNamespaces().put("", namespace);
        }
        return new SchemaDocument((XSDSchema) root);
    }

    /** A copy of the document whose top-level components named in the xs:override are replaced. */
    public SchemaDocument doOverrideTransformation(NodeInfo document, XSDOverride override) {
        // The substitute runs on original children at every depth, but only direct children of the
        // document root that carry @name are candidates for replacement.
        SchemaElement root = ((SchemaElement) document).copy(null, e -> {
            String name = e.getAttributeList().getValue("", "name");
            if (e.getParent() == document && name != null) {
                AxisIterator children = override.iterateAxis((byte) 3);
                for (NodeInfo child = children.next(); child != null; child = children.next()) {
                    // Both the element name and @name must match, so an xs:simpleType in the
                    // override does not replace an xs:complexType of the same name; the first
                    // match in child order is used.
                    if (child.getFingerprint() == e.getFingerprint()
                            && name.equals(((SchemaElement) child).getAttributeList().getValue("", "name"))) {
                        // The returned override child is then copied with the same substitute, and
                        // its own children are kept because their parent is not the document root.
                        return (SchemaElement) child;
                    }
                }
            }
            // Anything without a match, including every element below the top level, is copied as
            // it is.
            return e;
        });
        return new SchemaDocument((XSDSchema) root);
    }
}
