/*
 * Carries the status, message and exception of one statement's run. The nested builder collects
 * the three values, and build() copies them into a fresh result, so later setter calls on the same
 * builder never change a result already built.
 */
package ken.cypher.graph.cypherscript;

/**
 * Outcome of one statement; message and exception are set only for a failure.
 */
public class CypherExecutionResult {
    private CypherExecutionStatus status;
    private String message;
    private Exception exception;

    public static Builder builder() {
        return new Builder();
    }

    public CypherExecutionStatus getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Exception getException() {
        return exception;
    }

    public static final class Builder {
        private CypherExecutionStatus status;
        private String message;
        private Exception exception;

        private Builder() {
        }

        public Builder setStatus(CypherExecutionStatus status) {
            this.status = status;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setException(Exception exception) {
            this.exception = exception;
            return this;
        }

        /**
         * Each call yields a new result. Fields left unset stay null, so a success built with only
         * a status has a null message and a null exception.
         */
        public CypherExecutionResult build() {
            CypherExecutionResult result = new CypherExecutionResult();
            result.status = status;
            result.message = message;
            result.exception = exception;
            return result;
        }
    }
}
