/*
 * Fails the Maven build when a status count map reports failed results.
 */
package ken.cypher.result;

import java.util.Map;

import ken.cypher.graph.cypherscript.CypherExecutionStatus;

import org.apache.maven.plugin.MojoFailureException;

public class ResultValidator {

    public static void validateResult(Map<CypherExecutionStatus, Long> result) throws MojoFailureException {
        // An empty map passes, as does a FAILED count of zero.
        if (!result.isEmpty() && result.get(CypherExecutionStatus.FAILED) > 0) {
            throw new MojoFailureException("There are test failures.");
        }
    }
}
