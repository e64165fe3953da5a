/*
 * Checked exception that fails IPC request tasks, carrying a message and an optional cause.
 */
package app.ipc;

public final class RpcException extends Exception {
	RpcException(int code, String message, Throwable cause) {
		super(message, cause);
	}
}
