// Small replacement of the old socket.io Java client API, written for this project (stubs/lib): stands for the error handed to IOCallback.onError when the connection fails.
package io.socket;

public class SocketIOException extends Exception {
	public SocketIOException(String message, Throwable cause) {
		super(message, cause);
	}
}
