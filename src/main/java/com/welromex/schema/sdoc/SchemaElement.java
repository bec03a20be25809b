/*
 * Represents one element of a parsed schema document as a node that also serves as its own source
 * location. SchemaReader builds the tree through SchemaNodeFactory.makeElement followed by init,
 * and subclasses chosen by the factory override the three phase methods. The compiler,
 * configuration and name pool are reached through the factory, so an element made any other way
 * lacks them. It also offers checks that subclasses call while validating: allowed and required
 * attributes, id uniqueness, name syntax, final/block parsing and a state-table check of the child
 * sequence. Each error counts against the root XSDSchema before it is reported to the compiler.
 */
package com.welromex.schema.sdoc;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.schema.SchemaCompiler;
import com.welromex.schema.SchemaComponent;
import com.welromex.schema.SingleNamespaceSchema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import javax.xml.transform.SourceLocator;

import net.sf.saxon.om.AttributeCollection;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.tree.iter.AxisIterator;
import net.sf.saxon.type.SchemaException;

/**
 * An element of a schema document. Handlers of particular elements override the three phases:
 * prepareAttributes, validate and postValidate.
 */
public class SchemaElement implements NodeInfo, SourceLocator {
    /**
     * Static, so the numbering of anonymous type names is shared by every document in the process.
     */
    private static int anonymousTypes;
    /**
     * The factory sets factory and nameCode right after construction.
     */
    SchemaNodeFactory factory;
    int nameCode;
    private SchemaElement parent;
    /**
     * Filled by init in the order elements are created, which is document order.
     */
    private final List<SchemaElement> children = new ArrayList<>();
    /**
     * Keys take the form "{uri}local", so a no-namespace attribute is stored as "{}name".
     */
    private final AttributeCollection attributes = new AttributeCollection();
    /**
     * Only this element's own declarations when parsed, but a copy holds every binding in scope.
     */
    private Map<String, String> namespaces;
    private String systemId;
    private int lineNumber;
    /** The named component this element declares, if any. */
    SchemaComponent component;

    /**
     * Must run once after makeElement; it links the element into its parent's child list and keeps
     * the namespace map by reference.
     */
    void init(SchemaElement parent, String systemId, int lineNumber, Map<String, String> namespaces) {
        this.parent = parent;
        this.systemId = systemId;
        this.lineNumber = lineNumber;
        this.namespaces = namespaces;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    /** A fresh copy of the subtree; each child is first passed through substitute. */
    public SchemaElement copy(SchemaElement parent, UnaryOperator<SchemaElement> substitute) {
        SchemaElement copy = factory.makeElement(nameCode);
        Map<String, String> inScope = new HashMap<>();
        // Walks from this element up to the root; putIfAbsent keeps the nearest binding, so if the
        // root binds p to A and this element binds p to B, the copy gets B.
        for (SchemaElement e = this; e != null; e = e.parent) {
            e.namespaces.forEach(inScope::putIfAbsent);
        }
        // The flattened map lets a copy resolve every prefix without the ancestors of the source.
        copy.init(parent, systemId, lineNumber, inScope);
        copy.attributes.putAll(attributes);
        for (SchemaElement child : children) {
            // substitute receives the original child, and whatever it returns is copied
            // recursively with the same substitute.
            substitute.apply(child).copy(copy, substitute);
        }
        return copy;
    }

    /** This element and its descendants in document order. */
    List<SchemaElement> getDescendants() {
        // Pre-order: this element first, then each child's full list in turn.
        List<SchemaElement> list = new ArrayList<>(List.of(this));
        for (SchemaElement child : children) {
            list.addAll(child.getDescendants());
        }
        return list;
    }

    public void prepareAttributes() throws SchemaException {
    }

    public void validate(SchemaCompiler compiler) throws SchemaException {
    }

    public void postValidate(SchemaCompiler compiler) throws SchemaException {
    }

    /**
     * By default every state is final, so checkContentModel reports incomplete content only for
     * subclasses that override this.
     */
    protected boolean isFinalState(int state) {
        return true;
    }

    @Override
    public int getFingerprint() {
        // Keeps only the fingerprint bits of the name code, so the same name under different
        // prefixes gives the same value.
        return nameCode & NamePool.FP_MASK;
    }

    @Override
    public String getAttributeValue(int fingerprint) {
        // Turns the fingerprint back into URI and local name to look up the "{uri}local" entry.
        return attributes.getValue(getNamePool().getURI(fingerprint), getNamePool().getLocalName(fingerprint));
    }

    @Override
    public String getSystemId() {
        return systemId;
    }

    @Override
    public String getPublicId() {
        return null;
    }

    @Override
    public int getLineNumber() {
        return lineNumber;
    }

    @Override
    public int getColumnNumber() {
        // Columns are not tracked, so -1 is always returned.
        return -1;
    }

    @Override
    public SchemaElement getParent() {
        return parent;
    }

    @Override
    public AxisIterator iterateAxis(byte axis) {
        Iterator<SchemaElement> it = children.iterator();
        // Whatever axis is given, this yields the children in order and then null, which is the
        // end signal the loops over it test for.
        return () -> it.hasNext() ? it.next() : null;
    }

    public AttributeCollection getAttributeList() {
        return attributes;
    }

    /** The namespaces declared on this element, by prefix. */
    public Map<String, String> getNamespaces() {
        return namespaces;
    }

    public String getURIForPrefix(String prefix) {
        // The nearest ancestor that declares the prefix wins; with no binding, the empty prefix
        // means no namespace ("") and any other prefix gives null.
        for (SchemaElement e = this; e != null; e = e.parent) {
            if (e.namespaces.containsKey(prefix)) {
                return e.namespaces.get(prefix);
            }
        }
        return prefix.isEmpty() ? "" : null;
    }

    public XSDSchema getXSDSchema() {
        SchemaElement e = this;
        // Climbs to the root and casts it; buildSchemaDocument rejects any document whose root is
        // not an XSDSchema.
        while (e.parent != null) {
            e = e.parent;
        }
        return (XSDSchema) e;
    }

    public SchemaNodeFactory getSchemaNodeFactory() {
        return factory;
    }

    public EnterpriseConfiguration getConfiguration() {
        return factory.getSchemaCompiler().getConfiguration();
    }

    public NamePool getNamePool() {
        return getConfiguration().getNamePool();
    }

    public String getBaseURI() {
        return systemId;
    }

    public SingleNamespaceSchema getSchema() {
        return getXSDSchema().getSchema();
    }

    public boolean isTopLevel() {
        // Children of xs:redefine and xs:override count as top-level too, since they declare
        // top-level components.
        return parent instanceof XSDSchema || parent instanceof XSDRedefine || parent instanceof XSDOverride;
    }

    private String getDisplayName() {
        return "xs:" + getNamePool().getLocalName(nameCode);
    }

    public void error(String message) {
        // The root's error count rises before the message is passed to the compiler.
        getXSDSchema().errorCount++;
        factory.getSchemaCompiler().error(message, this);
    }

    public void warning(String message) {
        factory.getSchemaCompiler().warning(message, this);
    }

    public void duplicate(String kind, String name) {
        error("Duplicate " + kind + " name " + name);
    }

    public void missingAttribute(String name) {
        error("Element " + getDisplayName() + " must have a @" + name + " attribute");
    }

    public void illegalElement(NodeInfo child) {
        error("Element " + ((SchemaElement) child).getDisplayName() + " is not allowed as a child of " + getDisplayName());
    }

    public void allowAttributes(AttributeCollection atts, String[] allowed) {
        for (String key : atts.keySet()) {
            if (key.startsWith("{}") && !Arrays.asList(allowed).contains(key.substring(2))) {
                error("Attribute @" + key.substring(2) + " is not allowed on element " + getDisplayName());
            }
        }
    }

    public void requireAttribute(AttributeCollection atts, String name) {
        // Only presence is checked, so an empty value passes.
        if (atts.getValue("", name) == null) {
            missingAttribute(name);
        }
    }

    /** An id must be unique within the document. */
    public void processId() {
        String id = attributes.getValue("", "id");
        // The id set belongs to the root, so each document has its own ids and the same id may
        // appear in two documents.
        if (id != null && !getXSDSchema().ids.add(id)) {
            error("Duplicate id " + id);
        }
    }

    /** The name code of a declared component: an NCName in the target namespace. */
    public int getNameCode(String lexicalName, int kind) throws SchemaException {
        // The first character must be a letter or underscore, and later ones may also be digits,
        // '.' or '-': "a-b.c" passes, while "2abc" and "p:x" throw, which ends the current phase
        // instead of counting an error.
        if (!lexicalName.matches("[\\p{L}_][\\p{L}\\p{N}._\\-]*")) {
            throw new SchemaException("Invalid name " + lexicalName);
        }
        // The name code is always allocated with an empty prefix in the document's target
        // namespace.
        return getNamePool().allocate("", getXSDSchema().getTargetNamespace(), lexicalName);
    }

    public int allocateAnonymousTypeCode() {
        // Pre-increment, so the first call names "_anonymous1", the next "_anonymous2", across all
        // documents.
        return getNamePool().allocate("", getXSDSchema().getTargetNamespace(), "_anonymous" + ++anonymousTypes);
    }

    /** Sets the component declared by the name attribute, if there is one. */
    void setComponentName(SchemaComponent c) throws SchemaException {
        // Without @name, no name code is set and component keeps its previous value.
        String name = attributes.getValue("", "name");
        if (name != null) {
            c.setNameCode(getNameCode(name, 1));
            component = c;
        }
    }

    /** "#all" or a list of restriction (1), extension (2), union (4) and list (8), within allowed. */
    public int parseFinalOrBlock(String attribute, String value, int allowed) {
        if (value.trim().equals("#all")) {
            // "#all" gives exactly the allowed mask, e.g. 5 for restriction and union.
            return allowed;
        }
        List<String> names = List.of("restriction", "extension", "union", "list");
        int result = 0;
        for (String token : value.trim().split("\\s+")) {
            // An unknown token has index -1, so 1 << -1 sets the sign bit, which is outside any
            // allowed mask of these four bits and is reported; an empty or blank value splits into
            // one empty token worth 0.
            int bit = token.isEmpty() ? 0 : 1 << names.indexOf(token);
            if ((bit & allowed) == 0 && !token.isEmpty()) {
                error("Invalid value " + token + " in @" + attribute);
            }
            // Bits outside allowed are dropped, so "restriction list" with allowed 9 gives 9 and
            // "extension" with allowed 9 gives 0 plus an error.
            result |= bit & allowed;
        }
        return result;
    }

    /** Runs the child elements through a state table, starting from state 0. */
    public void checkContentModel(int[][] terms, int[][] targets, boolean flag) {
        // terms[state] lists the fingerprints accepted in a state and targets[state][i] is the
        // next state for terms[state][i]; e.g. terms {{a,b},{b}} with targets {{1,1},{1}} accepts
        // children a,b and ends in state 1.
        int state = 0;
        for (SchemaElement child : children) {
            int i = 0;
            // Linear search; the first matching entry in the row decides the next state.
            while (i < terms[state].length && terms[state][i] != child.getFingerprint()) {
                i++;
            }
            if (i == terms[state].length) {
                illegalElement(child);
                // Stops at the first unaccepted child, so at most one such error is reported and
                // the final-state check is skipped.
                return;
            }
            state = targets[state][i];
        }
        if (!isFinalState(state)) {
            error("The content of " + getDisplayName() + " is incomplete");
        }
    }
}
