/*
 * Handles an xs:override element by loading the schema document named by schemaLocation, rewriting
 * it with the override transformation, and compiling the result as a replacement schema.
 * prepareAttributes does the loading and stores three results: the compiled original schema, its
 * possibly chameleon-converted document, and the replacement schema. validate then rejects schema
 * language version 10 and any component name that appears twice among the children. postValidate
 * matches each overriding child against a component of the original schema, gives matches a
 * redefinition level one above the original, and copies the replacement schema's components into
 * this document's schema. Both later phases depend on prepareAttributes, because a null
 * originalSchema makes them do nothing, and a null replacementSchema also makes postValidate do
 * nothing.
 */
package com.welromex.schema.sdoc;

import com.welromex.schema.AttributeDecl;
import com.welromex.schema.AttributeGroupDecl;
import com.welromex.schema.ElementDecl;
import com.welromex.schema.ModelGroupDefinition;
import com.welromex.schema.Notation;
import com.welromex.schema.SchemaCompiler;
import com.welromex.schema.SingleNamespaceSchema;
import com.welromex.schema.UserComplexType;

import java.io.IOException;
import java.util.HashSet;

import javax.xml.transform.Source;

import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.om.AttributeCollection;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.tree.iter.AxisIterator;
import net.sf.saxon.tree.util.FastStringBuffer;
import net.sf.saxon.tree.util.Navigator;
import net.sf.saxon.type.SchemaException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;

/**
 * Handler for xs:override elements in a schema document
 */

public class XSDOverride extends SchemaElement {

    /**
     * Compiled schema of the overridden document; it is set to null after a target namespace
     * mismatch and becomes an empty no-namespace schema when the document cannot be located.
     */
    private SingleNamespaceSchema originalSchema;
    /**
     * Result of compiling the transformed document; null when the same override is already being
     * read or when loading fails.
     */
    private SingleNamespaceSchema replacementSchema;
    /**
     * The document as loaded, or the chameleon-converted document when the overridden document had
     * no target namespace.
     */
    private SchemaDocument originalSchemaDocument;

    /**
     * Process the attributes of the xs:override element
     *
     * @throws SchemaException if invalid attributes are found
     */

    @Override
    public void prepareAttributes() throws SchemaException {
        AttributeCollection atts = getAttributeList();
        // Unlike xs:import there is no namespace attribute, because the overridden document must
        // share the containing document's target namespace, which is checked below.
        String[] allowed = {"id", "schemaLocation"};
        allowAttributes(atts, allowed);

        processId();
        String schemaLocation = atts.getValue("", "schemaLocation");
        if (schemaLocation == null) {
            missingAttribute("schemaLocation");
            error("Processing abandoned");
        }
        String documentBase = getBaseURI();
        PipelineConfiguration pipe = getSchemaNodeFactory().getPipelineConfiguration();
        SchemaCompiler manager = getXSDSchema().getSchemaCompiler();
        Source source = SchemaReader.getSource(documentBase, schemaLocation, pipe, null);
        // A null source leaves all three fields null, so validate and postValidate skip this
        // element.
        if (source==null) {return;}

        // check this schema is not already loaded
        FastStringBuffer fsb = new FastStringBuffer(64);
        fsb.append(source.getSystemId());
        fsb.append("?referrer=");
        fsb.append(documentBase);
        fsb.append(";index=");
        fsb.append(Navigator.getNumberSimple(this, null) + "");
        String key = fsb.toString();
        if (manager.isBeingRead(key)) {
            // A recursive override is abandoned with no replacement, which makes postValidate
            // return before copying anything.
            replacementSchema = null;
            return;
        } else {
            // The key is marked before loading so that a nested override reaching the same key
            // stops at the check above.
            manager.setBeingRead(key);
        }
        XSDSchema existing = manager.getExistingSchemaDocument(schemaLocation, getXSDSchema().getTargetNamespace());
        // A document already compiled through another import or include cannot be rewritten here,
        // so this is an error.
        if (existing != null) {
            error("Saxon can't handle overriding of a schema document that has already been loaded by a different route");
            return;
        }

        try {
            SchemaCompiler compiler = getSchemaNodeFactory().getSchemaCompiler();
            // This element is passed as the referrer when the document tree is built.
            SchemaDocument schemaDoc = SchemaReader.buildSchemaDocument(source, compiler, pipe, this);
            originalSchemaDocument = schemaDoc;
            originalSchema = schemaDoc.getXSDSchema().getSchema();
            String originalTargetNS = schemaDoc.getXSDSchema().getTargetNamespace();
            // For example, with a containing namespace of "urn:x", an overridden document with no
            // target namespace is converted into "urn:x", while one with target "urn:y" is an
            // error that nulls originalSchema but still lets the transformation run.
            if (!getSchema().getTargetNamespace().equals(originalTargetNS)) {
                if (originalTargetNS.length() == 0) {
                    // Do a chameleon transformation
                    originalSchemaDocument = schemaDoc = compiler.doChameleonTransformation(schemaDoc.getDocument(), this);
                    originalSchema = schemaDoc.getXSDSchema().getSchema();

                    // At this stage we do a prelimary validation of the overridden document to check for gross errors.
                    try {
                        XSDSchema overridden = schemaDoc.getXSDSchema();
                        // Attributes are processed before validateSubtree because validation works
                        // on the definitions that processAllAttributes creates; failures here are
                        // only a warning, and the override transformation still runs.
                        overridden.processAllAttributes();
                        overridden.validateSubtree(compiler);
                    } catch (SchemaException err) {
                        compiler.warning("The target of the xs:override is not a valid schema", this);
                    }


                } else {
                    error("The targetNamespace of the overridden schema document differs from that of the overriding schema document");
                    originalSchema = null;
                }
            }

            // Apply the override transformation to the original schema document
            SchemaDocument convertedSchemaDocument = compiler.doOverrideTransformation(schemaDoc.getDocument(), this);

            // Build the document tree, fix up references, and do internal validation
            XSDSchema top = convertedSchemaDocument.getXSDSchema();
            // The same two-step order as above, applied to the transformed document: first build
            // the component definitions, then validate them.
            top.processAllAttributes();
            top.validateSubtree(compiler);

            replacementSchema = top.getSchema();

        } catch (SchemaException e) {
            Throwable cause = e.getException();
            // A missing file becomes a warning with an empty no-namespace original schema;
            // replacementSchema stays null, so postValidate skips the element. Other schema errors
            // propagate to the caller.
            if (cause instanceof IOException) {
                warning("Failed to locate overridden schema document " + schemaLocation);
                originalSchema = new SingleNamespaceSchema(
                        getConfiguration(), "");
                // treat as a "schema with no significant type information". If the overriding
                // schema refers to types that don't exist, that will be diagnosed later.
            } else {
                throw e;
            }
        }

    }

    public SingleNamespaceSchema getReplacementSchema() {
        return replacementSchema;
    }

    public SingleNamespaceSchema getOriginalSchema() {
        return originalSchema;
    }

    public SchemaDocument getOriginalSchemaDocument() {
        return originalSchemaDocument;
    }

    /**
     * Validate this element (if validation has not already been performed)
     *
     * @param compiler Object used to hold information about the compilation process
     * @throws SchemaException if the element is invalid
     */

    @Override
    public void validate(SchemaCompiler compiler) throws SchemaException {

        // Version 10 is rejected before any other check, and the method then stops.
        if (compiler.getLanguageVersion() == 10) {
            error("xs:override requires XML Schema 1.1 to be enabled");
            return;
        }

        // A null original schema means prepareAttributes found no usable source or a namespace
        // mismatch, which has already been handled.
        if (originalSchema==null) {
            return;
        }

        // All the redefined components must be unique within this xs:override
        HashSet<String> redefinedTypes = new HashSet<String>();
        HashSet<String> redefinedAttributeGroups = new HashSet<String>();
        HashSet<String> redefinedModelGroups = new HashSet<String>();
        HashSet<String> redefinedElements = new HashSet<String>();
        HashSet<String> redefinedAttributes = new HashSet<String>();
        HashSet<String> redefinedNotations = new HashSet<String>();

        // Fingerprint of the no-namespace "name" attribute, used for every attribute lookup in the
        // loop.
        int nameFP = getNamePool().allocate("", "", "name");

        NodeInfo child;
        // iterate over the child axis
        AxisIterator iter = iterateAxis((byte) 3);

        while ((child=iter.next()) != null) {
            int fp = child.getFingerprint();
            switch (fp) {
                case 578: // xs:annotation
                    break;
                case 584: // xs:attribute
                    String name = child.getAttributeValue(nameFP);
                    if (name != null) {
                        // Set.add returns false when the name is already present, which is how a
                        // second override of the same name is detected; children without a name
                        // attribute are not tracked.
                        if (!redefinedAttributes.add(name)) {
                            error("Attempting to override the same attribute declaration more than once");
                        }
                    }
                    break;
                case 585: // xs:attributeGroup
                    name = child.getAttributeValue(nameFP);
                    if (name != null) {
                        if (!redefinedAttributeGroups.add(name)) {
                            error("Attempting to override the same attribute group more than once");
                        }
                    }                    
                    break;
                case 588: // xs:complexType
                case 621: // xs:simpleType
                    name = child.getAttributeValue(nameFP);
                    if (name != null) {
                        if (!redefinedTypes.add(name)) {
                            error("Attempting to override the same type more than once");
                        }
                    }
                    break;
                case 591: // xs:element
                    name = child.getAttributeValue(nameFP);
                    if (name != null) {
                        if (!redefinedElements.add(name)) {
                            error("Attempting to override the same element declaration more than once");
                        }
                    }
                    break;
                case 596: // xs:group
                    name = child.getAttributeValue(nameFP);
                    if (name != null) {
                        if (!redefinedModelGroups.add(name)) {
                            error("Attempting to override the same named model group more than once");
                        }
                    }
                    break;
                case 611: // xs:notation
                    name = child.getAttributeValue(nameFP);
                    if (name != null) {
                        if (!redefinedNotations.add(name)) {
                            error("Attempting to override the same notation declaration more than once");
                        }
                    }
                    break;
                default:
                    // Any child outside the listed component kinds and xs:annotation is reported
                    // as illegal.
                    illegalElement(child);
                    break;
            }
        }
    }

    /**
     * Process the contents of the xs:override element, checking that each contained component redefines
     * one that exists in the redefined schema
     *
     * @param compiler Object used to hold information about the compilation process
     * @throws SchemaException if an overriding component is invalid
     */

    @Override
    public void postValidate(SchemaCompiler compiler) throws SchemaException {
        if (originalSchema == null) {
            return;
        }
        // A null replacement comes from a recursive override or a failed load, both of which were
        // already reported, so no matching or copying is done.
        if (replacementSchema == null) {
            // already reported this error
            return;
        }
        NodeInfo child;
        // iterate over the child axis
        AxisIterator iter = iterateAxis((byte) 3);
        while ((child=iter.next()) != null) {
            int childfp = child.getFingerprint();
            switch (childfp) {
                case 621: // xs:simpleType
                    SimpleTypeDefinition typeDef;
                    try {
                        // A failure to get the definition is reported, and the return then skips
                        // the remaining children and the final copy step.
                        typeDef = ((XSDSimpleType)child).getSimpleTypeDefinition();
                    } catch (SchemaException e) {
                        error(e.getMessage());
                        return;
                    }
                    if (typeDef == null) {
                        continue;   // error already reported
                    }
                    int fingerprint = typeDef.getFingerprint();
                    SimpleType existing = originalSchema.getSimpleType(fingerprint);
                    // When no simple type has this name, a complex type of the same name is an
                    // error, and otherwise the override is only ignored with a warning.
                    if (existing == null) {
                        // check if it's overriding a complex type by mistake
                        if (originalSchema.getType(fingerprint) != null) {
                            error("The simple type " + typeDef.getName() + " cannot override a complex type");

                        } else {
                            warning("The simple type " + typeDef.getName() + " is ignored, because it does not override anything in the target schema");
                        }
                    } else {
                        if (existing.isBuiltInType()) {
                            error("Cannot override a built-in type");
                        } else {
                            // The level counts successive overrides: an original at level 0 yields
                            // 1 here, and overriding that result again would yield 2.
                            typeDef.setRedefinitionLevel(existing.getRedefinitionLevel() + 1);
                        }
                    }

                    break;
                case 588: // xs:complexType
                    UserComplexType complexType = ((XSDComplexType)child).getComplexType();
                    if (complexType == null) {
                        continue;   // error already reported
                    }
                    fingerprint = complexType.getFingerprint();
                    // getType finds a type of either kind, so a simple type with this name is
                    // caught as a kind mismatch rather than treated as missing.
                    SchemaType existingType = originalSchema.getType(fingerprint);
                    if (existingType == null) {
                        warning("The complex type " + complexType.getName() + " is ignored, because it does not override anything in the target schema");
                    } else {
                        if (existingType.isSimpleType()) {
                            error("A complex type cannot override a simple type");
                        } else {
                            complexType.setRedefinitionLevel(existingType.getRedefinitionLevel() + 1);
                        }
                    }
                    break;
                case 591: // xs:element
                    ElementDecl element = ((XSDElement)child).getElementDeclaration();
                    if (element == null) {
                        continue;   // error already reported
                    }
                    // Elements, attributes, attribute groups, model groups and notations follow
                    // the same pattern: no match gives a warning, and a match gives level plus
                    // one. There is no kind-mismatch check for these.
                    ElementDecl existingElement = originalSchema.getElementDecl(element.getFingerprint());
                    if (existingElement == null) {
                        warning("The element declaration " + element.getName() + " is ignored, because it does not override anything in the target schema");
                    } else {
                        element.setRedefinitionLevel(existingElement.getRedefinitionLevel() + 1);
                    }
                    break;
                case 584: // xs:attribute
                    AttributeDecl attribute = ((XSDAttribute)child).getAttributeDeclaration();
                    if (attribute == null) {
                        continue;   // error already reported
                    }
                    AttributeDecl existingAttribute = originalSchema.getAttributeDecl(attribute.getFingerprint());
                    if (existingAttribute == null) {
                        warning("The attribute declaration " + attribute.getName() + " is ignored, because it does not override anything in the target schema");
                    } else {
                        attribute.setRedefinitionLevel(existingAttribute.getRedefinitionLevel() + 1);
                    }
                    break;
                case 585: // xs:attributeGroup
                    AttributeGroupDecl attributeGroup =  ((XSDAttributeGroup)child).getAttributeGroupDecl();
                    if (attributeGroup == null) {
                        continue;   // error already reported
                    }
                    AttributeGroupDecl existingAttributeGroup = originalSchema.getAttributeGroup(attributeGroup.getFingerprint());
                    if (existingAttributeGroup == null) {
                        warning("The attribute group " + attributeGroup.getName() + " is ignored, because it does not override anything in the target schema");
                    } else {
                        attributeGroup.setRedefinitionLevel(existingAttributeGroup.getRedefinitionLevel() + 1);
                    }
                    break;
                case 596: // xs:group
                    ModelGroupDefinition group = ((XSDGroup)child).getGroupDeclaration();
                    if (group == null) {
                        continue;   // error  already reported
                    }
                    ModelGroupDefinition existingGroup = originalSchema.getGroup(group.getFingerprint());
                    if (existingGroup == null) {
                        warning("The model group definition " + group.getName() + " is ignored, because it does not override anything in the target schema");
                    } else {
                        group.setRedefinitionLevel(existingGroup.getRedefinitionLevel() + 1);
                    }
                    break;
                case 611: // xs:notation
                    Notation notation = ((XSDNotation)child).getNotation();
                    if (notation == null) {
                        continue;   // error already reported
                    }
                    Notation existingNotation = originalSchema.getNotation(notation.getFingerprint());
                    if (existingNotation == null) {
                        warning("The notation declaration " + notation.getName() + " is ignored, because it does not override anything in the target schema");
                    } else {
                        notation.setRedefinitionLevel(existingNotation.getRedefinitionLevel() + 1);
                    }
                    break;
            }
        }

        // Now copy the components of the redefined schema into the overriding schema

        if (replacementSchema != null) {
            // The components are copied only after every child's redefinition level has been set
            // by the loop above.
            replacementSchema.copyTo(getSchema(), compiler);
        }
    }

}
