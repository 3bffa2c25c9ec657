/*
 * A checked exception that carries an EditNumber; AutoRepeatRunnable clamps that field to its
 * maximum.
 */
package garrotor.bln.control.pro.gui;

public final class ValueTooHighException extends Exception {
	final EditNumber mEditNumber;

	public ValueTooHighException(final EditNumber editNumber) {
		mEditNumber = editNumber;
	}
}
