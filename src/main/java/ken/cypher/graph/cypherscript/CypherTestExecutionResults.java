/*
 * Bundles the execution results of one Cypher file with an optional run duration, built through a
 * fluent builder that copies both values onto a new instance on build.
 */
package ken.cypher.graph.cypherscript;

import java.time.Duration;
import java.util.List;

public class CypherTestExecutionResults {
    private List<CypherExecutionResult> results;
    private Duration duration;

    public static Builder builder() {
        return new Builder();
    }

    public List<CypherExecutionResult> getResults() {
        return results;
    }

    public void setResults(List<CypherExecutionResult> results) {
        this.results = results;
    }

    public Duration getDuration() {
        return duration;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public static final class Builder {
        /**
         * Values stay null until set; build passes them on as is, so an unset duration stays null
         * in the result.
         */
        public List<CypherExecutionResult> results;
        public Duration duration;

        private Builder() {
        }

        public Builder setResults(List<CypherExecutionResult> results) {
            this.results = results;
            return this;
        }

        public Builder setDuration(Duration duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Each call makes a new instance sharing the same list reference.
         */
        public CypherTestExecutionResults build() {
            CypherTestExecutionResults response = new CypherTestExecutionResults();
            response.setResults(results);
            response.setDuration(duration);
            return response;
        }
    }
}
