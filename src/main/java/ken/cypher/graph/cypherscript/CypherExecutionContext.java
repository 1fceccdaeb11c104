/*
 * Mutable holder for one statement as it moves through parsing and execution. The runners put the
 * raw text in query, read params and result after CypherTemplateParser has run, and use file to
 * know where a rewritten statement belongs. All fields are public and set directly.
 */
package ken.cypher.graph.cypherscript;

import java.io.File;
import java.util.Map;

import org.apache.maven.plugin.logging.Log;

public class CypherExecutionContext {

    public String query;

    public CypherExecutionResult result;

    public Map<String, Object> params;

    public Log log;

    public File file;

    public CypherExecutionContext(String query) {
        this.query = query;
    }

    public CypherExecutionContext(String query, Log log) {
        this(query);
        this.log = log;
    }

    public CypherExecutionContext(String query, Log log, File file) {
        this(query);
        this.log = log;
        this.file = file;
    }
}
