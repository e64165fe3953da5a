package app.support;

/**
 * Called once before MessengerIpcClient makes its scheduler, which is a plain
 * java.util.concurrent one and needs nothing set up.
 */
public final class ExecutorSetup {
    public static void prepare() {}
}
