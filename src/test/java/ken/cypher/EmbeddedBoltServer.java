/*
 * Gives tests a real Bolt endpoint backed by an embedded store, plus a direct count query that
 * bypasses Bolt to check what the goals wrote. close() shuts the database down.
 */
package ken.cypher;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Path;

import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.graphdb.factory.GraphDatabaseFactory;

/**
 * An embedded Neo4j 3.5 with its Bolt connector on a free localhost port, for the goals that talk
 * Bolt.
 */
public class EmbeddedBoltServer implements AutoCloseable {
    private final GraphDatabaseService graphDatabaseService;
    private final int port;

    public EmbeddedBoltServer(Path storeDir) throws IOException {
        // Binding port 0 makes the OS pick a free port. The number is read and the socket
        // released, so Neo4j can bind that port next.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        graphDatabaseService = new GraphDatabaseFactory()
                .newEmbeddedDatabaseBuilder(storeDir.toFile())
                .setConfig("dbms.connector.bolt.enabled", "true")
                .setConfig("dbms.connector.bolt.tls_level", "DISABLED")
                .setConfig("dbms.connector.bolt.listen_address", "localhost:" + port)
                .newGraphDatabase();
    }

    public String boltUrl() {
        return "bolt://localhost:" + port;
    }

    /**
     * The label is pasted into the query text, so it must be a plain label name. count(n) comes
     * back as a Long, hence the cast, and it is 0 for a label with no nodes.
     */
    public long count(String label) {
        return (long) graphDatabaseService.execute("MATCH (n:" + label + ") RETURN count(n) AS n")
                .next().get("n");
    }

    @Override
    public void close() {
        graphDatabaseService.shutdown();
    }
}
