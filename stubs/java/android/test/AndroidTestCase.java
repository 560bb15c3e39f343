/*
 * Stand-in for android.test.AndroidTestCase, the base class of adamosunFixIAP: it is not in
 * android-all, and the only served jar with it throws from its constructor. The constructor is all that is called.
 */
package android.test;

public class AndroidTestCase {
	public AndroidTestCase() {
	}
}
