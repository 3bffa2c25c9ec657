/*
 * A checked exception that carries an EditNumber; AutoRepeatRunnable clamps that field to its
 * minimum.
 */
package garrotor.bln.control.pro.gui;

public final class ValueTooLowException extends Exception {

	final EditNumber mEditNumber;

	public ValueTooLowException(final EditNumber editNumber) {
		mEditNumber = editNumber;
	}
}
