/*
 * Turns a Cypher text whose header block comment holds @-tags into a call that registers a custom
 * procedure or function through APOC, with the tag values passed as query parameters; any other
 * text is passed on unchanged. Each find method runs one multiline regex over the whole text and
 * stores what it captures in a per-parser token. build then checks those values and picks the
 * function form when a @return value exists, otherwise the procedure form when @output lines
 * exist. Errors end as a FAILED result instead of an exception.
 */
package ken.cypher.graph.cypherscript;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CypherTemplateParser {
    /**
     * Holds the captured tag values for a single parse; processQuery makes a new parser per call,
     * so no values carry over between queries.
     */
    private final CypherTemplateToken token = new CypherTemplateToken();

    private CypherTemplateParser() {
    }

    /**
     * Only query and params are copied back, so the caller's other fields, such as log, stay as
     * they were; when parsing fails, query becomes null.
     */
    public static CypherExecutionContext parseQueryRetainContext(CypherExecutionContext context) {
        CypherExecutionContext processedContext = parseQuery(context);
        context.query = processedContext.query;
        context.params = processedContext.params;
        return context;
    }

    public static CypherExecutionContext parseQuery(CypherExecutionContext context) {
        try {
            return processQuery(context);
        } catch (Exception e) {
            // The failed context has no query; the exception message becomes the result message.
            CypherExecutionContext failContext = new CypherExecutionContext(null);
            failContext.result = CypherExecutionResult.builder().setStatus(CypherExecutionStatus.FAILED)
                    .setMessage(e.getMessage()).build();
            return failContext;
        }
    }

    private static CypherExecutionContext processQuery(CypherExecutionContext context) {
        String query = context.query;
        CypherTemplateParser parser = new CypherTemplateParser();
        // Both markers must appear somewhere in the text; a plain query with neither goes straight
        // to the final return.
        if (query.contains("/*") && query.contains("@name")) {
            // Each find call scans the full text and writes a different token field, so their
            // order does not change the outcome.
            parser.findName(query);
            parser.findStatement(query);
            parser.findReturn(query);
            parser.findDescription(query);
            parser.findInputs(query);
            parser.findForceSingle(query);
            parser.findMode(query);
            parser.findOutputs(query);
            CypherExecutionContext processedContext = parser.build();
            // context.log must be set on the incoming context, or this line throws and parseQuery
            // turns it into a failed result.
            context.log.debug("Cypher Template query = \n" + processedContext.query);
            context.log.debug("Cypher Template params = \n" + processedContext.params);
            return processedContext;
        }
        return new CypherExecutionContext(query);
    }

    private CypherExecutionContext build() {
        validateFields();
        // The function check comes first, so a header with both @return and @output lines builds a
        // function and ignores the outputs.
        if (isFunction()) {
            return buildFunction();
        } else if (isProcedure()) {
            return buildProcedure();
        }
        throw new IllegalArgumentException(
                "Either function return or procedure output has to be provided");
    }

    private boolean isProcedure() {
        // outputs is only non-null after findOutputs has run, which processQuery does before
        // build.
        return !token.outputs.isEmpty();
    }

    private boolean isFunction() {
        // findReturn stores null when there is no @return tag, which isEmpty treats the same as
        // "".
        return !isEmpty(token.functionReturn);
    }

    private CypherExecutionContext buildProcedure() {
        String templateQuery = "CALL apoc.custom.asProcedure(\n" +
                "$name,\n" +
                "$statement,\n" +
                "$mode,\n" +
                "$outputs,\n" +
                "$inputs,\n" +
                "$description" +
                ");";
        // Each key matches a $ placeholder in the query text, so a renamed key leaves its
        // placeholder unbound.
        Map<String, Object> params = new HashMap<>();
        params.put("name", token.name);
        params.put("statement", token.statement);
        params.put("mode", token.mode);
        params.put("outputs", token.outputs);
        params.put("inputs", token.inputs);
        params.put("description", token.description);
        CypherExecutionContext context = new CypherExecutionContext(templateQuery);
        context.params = params;
        return context;
    }

    private CypherExecutionContext buildFunction() {
        String templateQuery = "CALL apoc.custom.asFunction(\n" +
                "$name,\n" +
                "$statement,\n" +
                "$return,\n" +
                "$inputs,\n" +
                "$singleRow,\n" +
                "$description" +
                ");";
        Map<String, Object> params = new HashMap<>();
        params.put("name", token.name);
        params.put("statement", token.statement);
        params.put("return", token.functionReturn);
        params.put("inputs", token.inputs);
        params.put("singleRow", token.singleRow);
        params.put("description", token.description);
        CypherExecutionContext context = new CypherExecutionContext(templateQuery);
        context.params = params;
        return context;
    }

    private void validateFields() {
        if (isEmpty(token.name))
            throw new IllegalArgumentException("Missing required parameter: name");
        if (isEmpty(token.statement))
            throw new IllegalArgumentException("Missing required parameter: statement");
    }

    private boolean isEmpty(String string) {
        return Objects.isNull(string) || string.isEmpty();
    }

    private void findMode(String query) {
        Pattern pattern = Pattern.compile(
                "^\\ *?@mode\\ *([wW][rR][iI][tT][eE]|[rR][eE][aA][dD]|[sS][cC][hH][eE][mM][aA])",
                Pattern.MULTILINE);
        token.mode = find(query, pattern);
    }

    private void findForceSingle(String query) {
        Pattern pattern = Pattern.compile("^\\ *@forceSingle\\ *([\\w\\.-]*)",
                Pattern.MULTILINE);
        String singleRow = find(query, pattern);
        // parseBoolean yields true only for "true" in any case; a missing tag gives null and so
        // false.
        token.singleRow = Boolean.parseBoolean(singleRow);
    }

    private void findInputs(String query) {
        Pattern pattern = Pattern.compile(
                "^\\ *@input\\ *([\\w]*)\\ *?,\\ *([\\w\\ ]*\\w)\\s*?,?\\ *([\\w.\\-|\\'\\']*)",
                Pattern.MULTILINE);
        token.inputs = findAll(query, pattern);
    }

    private void findOutputs(String query) {
        // Captures field name and type, for example "@output count, INT" gives [count, INT].
        Pattern pattern = Pattern.compile("^\\ *@output\\ *([\\w]*)\\ *?,\\ *([\\w\\ ]*\\w)\\ *?",
                Pattern.MULTILINE);
        token.outputs = findAll(query, pattern);
    }

    private void findName(String query) {
        Pattern pattern =
                Pattern.compile("^\\ *@name\\ *([\\w\\.-]*)", Pattern.MULTILINE);
        token.name = find(query, pattern);
    }

    private void findStatement(String query) {
        Pattern pattern =
                Pattern.compile("^\\ *\\*\\/\\ *([\\s\\S]*?)(\\z)", Pattern.MULTILINE);
        token.statement = find(query, pattern);
    }

    private void findDescription(String query) {
        Pattern pattern =
                Pattern.compile("^\\ *@description\\ *([\\s\\S]*?)(?:@mode|@name|@input|@output)", Pattern.MULTILINE);
        token.description = Optional.ofNullable(find(query, pattern)).orElse("");
    }

    private void findReturn(String query) {
        Pattern pattern =
                Pattern.compile("^\\ *@return\\ *([\\w\\.-]*)", Pattern.MULTILINE);
        token.functionReturn = find(query, pattern);
    }

    private String find(String query, Pattern pattern) {
        Matcher matcher = pattern.matcher(query);
        // Only the first match counts, so a repeated tag keeps its first value.
        if (matcher.find())
            return matcher.group(1).trim();
        return null;
    }

    private List<List<String>> findAll(String query, Pattern pattern) {
        Matcher matcher = pattern.matcher(query);
        List<List<String>> groups = new ArrayList<>();
        while (matcher.find()) {
            List<String> tokens = new ArrayList<>();
            for (int i = 1; i <= matcher.groupCount(); i++) {
                // Each capture is trimmed and empty ones are skipped, so inner lists can be
                // shorter than the group count.
                String token = matcher.group(i).trim();
                if (!token.isEmpty())
                    tokens.add(token);
            }
            groups.add(tokens);
        }
        return groups;
    }
}
