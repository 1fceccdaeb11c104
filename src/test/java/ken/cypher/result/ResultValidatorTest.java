/*
 * Checks that a FAILED count of 1 fails the build with MojoFailureException, while a FAILED count
 * of 0 beside 2 successes passes.
 */
package ken.cypher.result;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import ken.cypher.graph.cypherscript.CypherExecutionStatus;

import org.apache.maven.plugin.MojoFailureException;
import org.junit.jupiter.api.Test;

class ResultValidatorTest {

    @Test
    void failuresFailTheBuildAndNoneDoesNot() {
        assertThrows(MojoFailureException.class, () -> ResultValidator.validateResult(
                Map.of(CypherExecutionStatus.SUCCESS, 2L, CypherExecutionStatus.FAILED, 1L)));
        // The FAILED key is present but zero, so its presence alone does not fail the build.
        assertDoesNotThrow(() -> ResultValidator.validateResult(
                Map.of(CypherExecutionStatus.SUCCESS, 2L, CypherExecutionStatus.FAILED, 0L)));
    }
}
