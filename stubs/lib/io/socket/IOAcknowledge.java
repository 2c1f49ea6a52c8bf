// Small replacement of the old socket.io Java client API, written for this project (stubs/lib): stands for the acknowledge handle handed to callbacks (the app never calls it).
package io.socket;

public interface IOAcknowledge {
}
