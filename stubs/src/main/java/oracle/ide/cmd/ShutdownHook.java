/* Stand-in for the IDE's exit hook. */
package oracle.ide.cmd;

public interface ShutdownHook {
    boolean canShutdown();

    void shutdown();
}
