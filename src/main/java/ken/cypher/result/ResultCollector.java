/*
 * Turns a test run's list of execution results into per-status counts and a list of the failed
 * results, both read from the same getResults list.
 */
package ken.cypher.result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ken.cypher.graph.cypherscript.CypherExecutionResult;
import ken.cypher.graph.cypherscript.CypherExecutionStatus;
import ken.cypher.graph.cypherscript.CypherTestExecutionResults;

public class ResultCollector {

    /**
     * The returned map always holds exactly two keys, SUCCESS and FAILED, each counted over its
     * own pass of the list; results with any other status fall in neither count.
     */
    public static Map<CypherExecutionStatus, Long> generateTestStats(CypherTestExecutionResults testExecution) {
        var map = new HashMap<CypherExecutionStatus, Long>();
        map.put(CypherExecutionStatus.SUCCESS, testExecution.getResults()
                .stream()
                .filter(item -> item.getStatus() == CypherExecutionStatus.SUCCESS)
                .count());
        map.put(CypherExecutionStatus.FAILED, testExecution.getResults()
                .stream()
                .filter(item -> item.getStatus() == CypherExecutionStatus.FAILED)
                .count());

        return map;
    }

    public static List<CypherExecutionResult> filterFailedTests(CypherTestExecutionResults executionResults) {
        return executionResults.getResults().stream()
                .filter(testResult -> testResult.getStatus() == CypherExecutionStatus.FAILED)
                .collect(Collectors.toList());
    }
}
