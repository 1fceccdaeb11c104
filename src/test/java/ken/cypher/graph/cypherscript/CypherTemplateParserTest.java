/*
 * Checks that a leading comment block of @ tags is turned into an apoc.custom registration call.
 * The query is replaced and the tag values become named params. A template missing required parts
 * reports failure through the context's result instead of throwing, and a statement without such a
 * block comes back untouched.
 */
package ken.cypher.graph.cypherscript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.apache.maven.plugin.logging.SystemStreamLog;
import org.junit.jupiter.api.Test;

class CypherTemplateParserTest {

    private static CypherExecutionContext parse(String query) {
        return CypherTemplateParser.parseQuery(new CypherExecutionContext(query, new SystemStreamLog()));
    }

    @Test
    void functionTemplateBecomesAsFunctionCall() {
        // factor carries a third value, its default of 2, while value has none.
        var context = parse("/*\n@name custom.times\n@description Multiplies\n@input value, INTEGER\n"
                + "@input factor, INTEGER, 2\n@return INTEGER\n@forceSingle true\n*/\nRETURN $value * $factor");

        assertTrue(context.query.startsWith("CALL apoc.custom.asFunction("));
        assertEquals("custom.times", context.params.get("name"));
        assertEquals("RETURN $value * $factor", context.params.get("statement"));
        assertEquals("INTEGER", context.params.get("return"));
        assertEquals("Multiplies", context.params.get("description"));
        // Inputs keep their declaration order as a list of name, type and optional default.
        assertEquals(List.of(List.of("value", "INTEGER"), List.of("factor", "INTEGER", "2")),
                context.params.get("inputs"));
        // @forceSingle true becomes the boolean true under the key singleRow.
        assertEquals(true, context.params.get("singleRow"));
        // A null result means parsing succeeded and the statement may run.
        assertNull(context.result);
    }

    @Test
    void procedureTemplateBecomesAsProcedureCall() {
        // With @output and no @return, the template is treated as a procedure.
        var context = parse("/*\n@name custom.people\n@mode write\n@output name, STRING\n*/\n"
                + "MATCH (p:Person) RETURN p.name AS name");

        assertTrue(context.query.startsWith("CALL apoc.custom.asProcedure("));
        assertEquals("write", context.params.get("mode"));
        assertEquals(List.of(List.of("name", "STRING")), context.params.get("outputs"));
        assertEquals("MATCH (p:Person) RETURN p.name AS name", context.params.get("statement"));
    }

    @Test
    void invalidTemplatesFailWithTheReason() {
        // An empty name counts as missing.
        var noName = parse("/*\n@name \n@return INTEGER\n*/\nRETURN 1");
        assertEquals(CypherExecutionStatus.FAILED, noName.result.getStatus());
        assertEquals("Missing required parameter: name", noName.result.getMessage());

        // A name alone is not enough: @return or @output is needed to choose between function and
        // procedure.
        var noKind = parse("/*\n@name custom.none\n*/\nRETURN 1");
        assertEquals(CypherExecutionStatus.FAILED, noKind.result.getStatus());
        assertEquals("Either function return or procedure output has to be provided", noKind.result.getMessage());
    }

    @Test
    void plainStatementIsUnchanged() {
        // A comment that does not open the statement is not a template.
        var context = parse("MATCH (n) /* all */ RETURN n");

        assertEquals("MATCH (n) /* all */ RETURN n", context.query);
        // No params map is created for a plain statement.
        assertNull(context.params);
        assertNull(context.result);
    }
}
