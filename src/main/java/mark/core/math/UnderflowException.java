/*
 * Thrown when a nonzero product or quotient rounds to 0.0.
 */
package mark.core.math;

public class UnderflowException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnderflowException() {
		super();
	}

	public UnderflowException( String message ) {
		super( message );
	}

}
