/*
 * Builds a SimpleTypeDefinition from an xs:simpleType element and checks it in three phases that
 * share simpleTypeDef, isRedefinition and foundRestriction. prepareAttributes creates and names
 * the definition, adds anonymous types to the schema at once, and sets the final prohibitions.
 * validate checks the child sequence against a small state table and records the derivation method
 * from the child it finds. postValidate, inside xs:redefine, renames the old type and makes the
 * new definition restrict it; otherwise it rejects a type whose base is itself.
 */
package com.welromex.schema.sdoc;

import com.welromex.schema.PreparedSchema;
import com.welromex.schema.SchemaCompiler;
import com.welromex.schema.TypeReference;
import com.welromex.schema.UserSimpleType;

import net.sf.saxon.om.AttributeCollection;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.tree.iter.AxisIterator;
import net.sf.saxon.type.SchemaException;
import net.sf.saxon.type.SimpleType;

public class XSDSimpleType extends SchemaElement {

    /**
     * Set in prepareAttributes when the parent is xs:redefine; it disables the duplicate-name
     * check and selects the redefinition path in postValidate.
     */
    private boolean isRedefinition;
    private SimpleTypeDefinition simpleTypeDef = null;

    /**
     * Set by validate when an xs:restriction child is seen, and read by postValidate, where a
     * redefinition without one is an error.
     */
    boolean foundRestriction = false;

    @Override
    public void prepareAttributes() throws SchemaException {

        PreparedSchema schema = getSchema();
        isRedefinition = getParent() instanceof XSDRedefine;
        AttributeCollection atts = getAttributeList();
        String name;

        // Only top-level types carry a name and final; a local type may have just an id.
        if (isTopLevel()) {
            String[] allowed = {"final", "id", "name"};
            allowAttributes(atts, allowed);
            requireAttribute(atts, "name");
        } else {
            String[] allowed = {"id"};
            allowAttributes(atts, allowed);
        }
        name = atts.getValue("", "name");
        simpleTypeDef = new SimpleTypeDefinition(getConfiguration());
        simpleTypeDef.setLocator(this);     // for diagnostics
        simpleTypeDef.setSchemaDocumentURI(getParent().getSystemId());
        processId();
        if (name != null) {
            int nameCode = -1;
            try {
                nameCode = getNameCode(name, 1);
            } catch (SchemaException err) {
                error(err.getMessage());
                name = "saxon-error-simpleType-name";
                nameCode = getNameCode(name, 1);
            }
            simpleTypeDef.setNameCode(nameCode);
            // Masking the name code keeps the fingerprint, which identifies the expanded name
            // without its prefix.
            int fp = nameCode & NamePool.FP_MASK;
            // fingerprints up to 1023 are reserved for built-in names
            if (!isRedefinition && schema.getSchemaType(fp) != null && (fp > 1023)) {
                duplicate("type", name);
            }
        } else {
            // allocate an anonymous type name if necessary
            int typeCode = allocateAnonymousTypeCode();
            simpleTypeDef.setNameCode(typeCode);
            schema.addType(simpleTypeDef);
        }
        String finalVal = atts.getValue("", "final");
        if (finalVal == null) {
            // Without its own final attribute the type inherits the finalDefault of the containing
            // xs:schema.
            simpleTypeDef.setFinalProhibitions(getXSDSchema().getFinalDefault());
        } else {
            // allowed values: restriction, list and union
            int finalProhibitions = parseFinalOrBlock("final", finalVal, 13);
            simpleTypeDef.setFinalProhibitions(finalProhibitions);
        }
    }

    public SimpleTypeDefinition getSimpleTypeDefinition() throws SchemaException {
        return simpleTypeDef;
    }

    @Override
    public void validate(SchemaCompiler compiler) throws SchemaException {
        // The content model is checked first; the loop then only records which derivation child is
        // present.
        checkContentModel(stateTerms, stateTargets, false);
        // iterate over the child axis
        AxisIterator iter = iterateAxis((byte) 3);
        while (true) {
            NodeInfo child = iter.next();
            if (child == null) {
                break;
            }
            int fp = child.getFingerprint();
            switch (fp) {
                case 602: // xs:list
                    simpleTypeDef.setDerivationMethod(8);
                    break;
                case 616: // xs:restriction
                    foundRestriction = true;
                    simpleTypeDef.setDerivationMethod(1);
                    break;
                case 624: // xs:union
                    simpleTypeDef.setDerivationMethod(4);
                    break;
                default:
                    break;
            }
        }
    }

    // content model states; terms are xs:list, xs:union, xs:restriction and xs:annotation
    private static final int[] state0terms = {602, 624, 616, 578};
    /**
     * State 0 is the start: list, union or restriction go to state 1, and annotation goes to state
     * 2.
     */
    private static final int[] state0targets = {1, 1, 1, 2};

    /**
     * State 1 accepts no further children, so anything after the derivation element is rejected.
     */
    private static final int[] state1terms = {};
    private static final int[] state1targets = {};

    /**
     * After an annotation one derivation element is still required. For example, annotation then
     * restriction runs 0 to 2 to 1 and is accepted; an annotation alone ends in state 2 and is
     * not.
     */
    private static final int[] state2terms = {602, 624, 616};
    private static final int[] state2targets = {1, 1, 1};

    private static final int[][] stateTerms = {state0terms, state1terms, state2terms};

    private static final int[][] stateTargets = {state0targets, state1targets, state2targets};

    @Override
    protected boolean isFinalState(int state) {
        // Only state 1 is accepting, so an empty xs:simpleType, which stays in state 0, fails.
        return state == 1;
    }

    @Override
    public void postValidate(SchemaCompiler compiler) throws SchemaException {

        if (isRedefinition) {
            PreparedSchema externalSchema = ((XSDRedefine)getParent()).getExternalSchema();
            PreparedSchema redefinedSchema = ((XSDRedefine)getParent()).getRedefinedSchema();
            // Missing schemas mean the enclosing xs:redefine already failed, so checking this type
            // would only add noise.
            if (externalSchema == null || redefinedSchema == null) {
                // validation already failed
                return;
            }

            // check that this is a legitimate redefinition
            if (!foundRestriction) {
                error("A redefined simple type must be a restriction");
                return;
            }
            // A redefinition must restrict the same-named type, e.g. xs:simpleType name="T" with
            // restriction base="T"; any other base is rejected.
            if (simpleTypeDef.getBaseTypeFingerprint() != simpleTypeDef.getFingerprint()) {
                error("A redefined simple type must be based on the type with the same name");
                return;
            }
            SimpleType oldSType = externalSchema.getSimpleType(simpleTypeDef.getFingerprint());
            if (oldSType == null) {
                error("Cannot redefine the simple type " + simpleTypeDef.getDescription() +
                    " because it is not present in the redefined schema");
                return;
            }
            if (oldSType instanceof UserSimpleType) {
                // A type found in a document other than the redefine's schemaLocation only draws a
                // warning.
                if (!((XSDRedefine)getParent()).getExternalSchemaDocumentURI().equals(((UserSimpleType)oldSType).getSchemaDocumentURI())) {
                    compiler.warning("The redefined simple type was found, but not in the schema document referenced by the schemaLocation attribute of the containing <xs:redefine> element. This is not allowed by the XSD specification. However, Saxon does not currently enforce this rule.", this);
                }
                // The new definition sits one level above the type it replaces.
                simpleTypeDef.setRedefinitionLevel(oldSType.getRedefinitionLevel() + 1);
                // create a new name for the resulting redefined simple type
                UserSimpleType oldType = (UserSimpleType)oldSType;
                String uri = getXSDSchema().getTargetNamespace();
                NamePool pool = getNamePool();
                String localName = pool.getLocalName(simpleTypeDef.getFingerprint());
                String prefix = pool.getPrefix(simpleTypeDef.getNameCode());
                // The old type is renamed to the local name plus '_' plus this definition's hash
                // code, keeping the same prefix and target namespace; for example "T" becomes
                // "T_12345" when the hash code is 12345. The new definition keeps the original
                // name "T".
                String newLocalName = localName + '_' + simpleTypeDef.hashCode();
                int newNameCode = pool.allocate(prefix, uri, newLocalName);
                oldType.setNameCode(newNameCode);
                // create a new forwards reference to that local name
                TypeReference ref = new TypeReference(newNameCode & NamePool.FP_MASK,
                        simpleTypeDef.getConfiguration(), this);
                // The base reference now points at the renamed old type, so the restriction chain
                // runs from the new "T" to the old type under its fresh name, and both are added
                // to the redefined schema.
                simpleTypeDef.setBaseTypeReference(ref);
                redefinedSchema.addType(oldType);
                redefinedSchema.addType(simpleTypeDef);
            } else {
                // Only user-defined simple types can be redefined; any other SimpleType found
                // under the name is rejected.
                error("Cannot redefine a built-in simple type (" + simpleTypeDef.getDescription() + ')');
            }

        } else {
            int fp = simpleTypeDef.getFingerprint();
            // Outside xs:redefine a type whose base fingerprint equals its own is self-derivation;
            // a fingerprint of -1 skips the check.
            if (fp != -1 && fp == simpleTypeDef.getBaseTypeFingerprint()) {
                error("A simple type must not be based on itself");
            }
        }
    }

}
