/*
 * Walks a directory tree and hands each directory to a Registrable so it can be watched for
 * changes.
 */
package ken.cypher.graph.dev;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Iterator recursive traversing any directory and registering them for dev mode change scanning
 */
public class DirRegistryFileVisitor extends SimpleFileVisitor<Path> {
    Registrable registrable;

    public DirRegistryFileVisitor(Registrable registrable) {
        this.registrable = registrable;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
        // Called for the start directory and each subdirectory before their contents; plain files
        // are never registered, and an IOException from register stops the walk.
        registrable.register(dir);
        return FileVisitResult.CONTINUE;
    }
}
