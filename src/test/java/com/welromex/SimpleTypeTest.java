/*
 * Tests xs:simpleType handling through the example's listing: derivation codes, final and
 * finalDefault, rules on names, ids and content, and redefinition with xs:redefine. Most cases
 * build a.xsd in urn:a around the body given.
 */
package com.welromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SimpleTypeTest extends ExampleTestBase {
    /**
     * A restriction of xs:string, reused as valid content.
     */
    private static final String R = "<xs:restriction base='xs:string'/>";

    private String compile(String body) throws Exception {
        schema("a.xsd", "urn:a", body);
        return run("a.xsd");
    }

    private static void assertHas(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out, out.contains(part));
        }
    }

    @Test
    public void listsDerivationMethods() throws Exception {
        // Codes as printed are restriction 1, list 8 and union 4. List and union show base none,
        // and an xs:annotation ahead of the restriction is accepted.
        assertEquals("namespace \"urn:a\"\n"
                + "  simpleType R level=0 derivation=1 final=0 base=string\n"
                + "  simpleType L level=0 derivation=8 final=0 base=none\n"
                + "  simpleType U level=0 derivation=4 final=0 base=none\n",
                compile("<xs:simpleType name='R'><xs:annotation/>" + R + "</xs:simpleType>"
                        + "<xs:simpleType name='L'><xs:list itemType='xs:int'/></xs:simpleType>"
                        + "<xs:simpleType name='U'><xs:union memberTypes='R L'/></xs:simpleType>"));
    }

    @Test
    public void takesFinalOrFinalDefault() throws Exception {
        // final='list union' gives 8 + 4 = 12, while extension is rejected for a simple type.
        assertHas(compile("<xs:simpleType name='A' final='list union'>" + R + "</xs:simpleType>"
                + "<xs:simpleType name='B' final='extension'>" + R + "</xs:simpleType>"),
                "A level=0 derivation=1 final=12", "Invalid value extension in @final");
        // Written directly because schema() cannot add finalDefault, and the document has no
        // target namespace.
        write("d.xsd", "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' finalDefault='list'>"
                + "<xs:simpleType name='D'>" + R + "</xs:simpleType></xs:schema>");
        // D has no @final, so it takes finalDefault='list', code 8.
        assertHas(run("d.xsd"), "D level=0 derivation=1 final=8");
    }

    @Test
    public void checksNamesAndContent() throws Exception {
        // Cases in order: an unnamed top-level type, a named local type, an anonymous type on
        // attribute A, T twice, id i twice on X and Y, Z with two restrictions, and S based on
        // itself.
        String out = compile("<xs:simpleType>" + R + "</xs:simpleType>"
                + "<xs:element name='E'><xs:simpleType name='N'>" + R + "</xs:simpleType></xs:element>"
                + "<xs:attribute name='A'><xs:simpleType>" + R + "</xs:simpleType></xs:attribute>"
                + "<xs:simpleType name='T'>" + R + "</xs:simpleType><xs:simpleType name='T'>" + R + "</xs:simpleType>"
                + "<xs:simpleType name='X' id='i'/><xs:simpleType name='Y' id='i'><xs:annotation/></xs:simpleType>"
                + "<xs:simpleType name='Z'>" + R + R + "</xs:simpleType>"
                + "<xs:simpleType name='S'><xs:restriction base='S'/></xs:simpleType>");
        // X has no content and Y has only an annotation, so the message appears twice.
        assertEquals(2, out.split("is incomplete").length - 1);
        // The anonymous type of attribute A is expected right after A in the listing.
        assertHas(out, "line 2: Element xs:simpleType must have a @name attribute",
                "line 2: Attribute @name is not allowed on element xs:simpleType",
                "Duplicate type name T", "Duplicate id i", "line 2: The content of xs:simpleType is incomplete",
                "Element xs:restriction is not allowed as a child of xs:simpleType",
                "A simple type must not be based on itself", "attribute A level=0\n  simpleType _anonymous");
    }

    @Test
    public void redefinesAsRestrictionOfTheOldType() throws Exception {
        schema("old.xsd", "urn:a", "<xs:simpleType name='T'>" + R + "</xs:simpleType><xs:element name='E'/>");
        String out = compile("<xs:redefine schemaLocation='old.xsd'><xs:simpleType name='T'>"
                + "<xs:restriction base='T'/></xs:simpleType></xs:redefine>");
        // The regex expects the redefined T at level 1 with base T_ plus digits, and \1 requires
        // the old T, at level 0 with base string, to be listed under that same name.
        assertTrue(out, out.matches("namespace \"urn:a\"\n  simpleType T level=1 derivation=1 final=0 base=(T_\\d+)\n"
                + "  element E level=0\n  simpleType \\1 level=0 derivation=1 final=0 base=string\n"));
    }

    @Test
    public void checksRedefinitions() throws Exception {
        schema("old.xsd", "urn:a", "<xs:simpleType name='T'>" + R + "</xs:simpleType>"
                + "<xs:simpleType name='V'>" + R + "</xs:simpleType>");
        // mid.xsd redefines old.xsd without replacing anything.
        schema("mid.xsd", "urn:a", "<xs:redefine schemaLocation='old.xsd'/>");
        // Expected failures: T redefined as a list, V based on T rather than V, and M absent from
        // old.xsd. V redefined through mid.xsd draws a warning.
        assertHas(compile("<xs:redefine schemaLocation='old.xsd'>"
                + "<xs:simpleType name='T'><xs:list itemType='xs:int'/></xs:simpleType>"
                + "<xs:simpleType name='V'><xs:restriction base='T'/></xs:simpleType>"
                + "<xs:simpleType name='M'><xs:restriction base='M'/></xs:simpleType></xs:redefine>"
                + "<xs:redefine schemaLocation='mid.xsd'><xs:simpleType name='V'>"
                + "<xs:restriction base='V'/></xs:simpleType></xs:redefine>"),
                "A redefined simple type must be a restriction",
                "A redefined simple type must be based on the type with the same name",
                "Cannot redefine the simple type M because it is not present in the redefined schema",
                "Warning at " + dir.getRoot().toURI() + "a.xsd line 2: The redefined simple type was found, but not in");
    }
}
