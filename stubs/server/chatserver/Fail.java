// Small working replacement of the app's chat server, for runs and tests (stubs/): a section answered with a non-zero error code.
package chatserver;

public class Fail extends Exception {
	public final int code;

	public Fail(int code) {
		super("error " + code);
		this.code = code;
	}
}
