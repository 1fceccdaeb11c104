/*
 * Outcome of one statement; the runners count results per value of this enum.
 */
package ken.cypher.graph.cypherscript;

public enum CypherExecutionStatus {
    SUCCESS,
    FAILED
}
