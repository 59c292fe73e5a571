/*
 * Pairs a number encoding with matching arithmetic, so callers can compute either on plain
 * probabilities or in natural-log space through one interface. Each constant receives one EncodeOp
 * and four BinaryOp values in its constructor and returns them through the accessors. EncodeOp
 * moves a probability into the space and back and names that space's zero, one and positive
 * infinity. Each BinaryOp carries its identity, its absorbing sink, an inverse and a one-character
 * code that charToOp maps back to the op.
 */
package mark.core.math;

import mark.core.shell.CliObject;

public enum Space implements CliObject {
    
    /**
     * Plain probabilities: the product is Mult and the sum is Add, with zero 0.0 and one 1.0.
     */
    NORMAL (
		EncodeOpNormal.INSTANCE, Mult.INSTANCE, Add.INSTANCE, Max.INSTANCE, Min.INSTANCE
	),
    /**
     * Log values: multiplying probabilities becomes adding logs, so the product slot holds Add and
     * the sum slot holds AddLog; zero is negative infinity and one is 0.0.
     */
    LOG_E (
		EncodeOpLogE.INSTANCE, Add.INSTANCE, AddLog.INSTANCE, Max.INSTANCE, Min.INSTANCE
	);
    
    
    /**
     * In both implementations decode reverses encode, and encode(0.0) and encode(1.0) give zero()
     * and one(); in LOG_E, for example, encode(1.0) is 0.0.
     */
    public interface EncodeOp {
		double encode( double aProb ) throws Exception;
		double decode( double aVal ) throws Exception;
		double zero();
		double one();
		double positiveInfinity();
		boolean isZero( double aVal );
		boolean isOne( double aVal );
		boolean isPositiveInfinity( double aVal );
		String description();
	}

    private enum EncodeOpNormal implements EncodeOp {
		INSTANCE;
		
		@Override public double encode( double aProb ) { return aProb; }
		@Override public double decode( double aVal ) { return aVal; }
		@Override public double zero() { return 0.0; }
		@Override public double one() { return 1.0; }
		@Override public double positiveInfinity() { return Double.POSITIVE_INFINITY; }
		@Override public boolean isZero( double aVal ) { return aVal == zero(); }
		@Override public boolean isOne( double aVal ) { return aVal == one(); }
		@Override public boolean isPositiveInfinity( double aVal ) { return aVal == positiveInfinity(); }
		@Override public String description() { return "NORMAL"; }
	}
    
    /**
     * Math.log and Math.exp convert to and from log form, so a probability of 0.5 is stored as
     * about -0.693.
     */
    private enum EncodeOpLogE implements EncodeOp {
		INSTANCE;
		
		@Override public double encode( double lIn ) { return Math.log( lIn ); }
		@Override public double decode( double lOut ) { return Math.exp( lOut ); }
		@Override public double zero() { return Double.NEGATIVE_INFINITY; }
		@Override public double one() { return 0.0; }
		@Override public double positiveInfinity() { return Double.POSITIVE_INFINITY; }
		/**
		 * Any negative infinity counts as zero, which is what Math.log returns for 0.0.
		 */
		@Override public boolean isZero( double lVal ) { return Double.isInfinite( lVal ) && lVal < 0; } 
		@Override public boolean isOne( double lVal ) { return lVal == one(); } 
		@Override public boolean isPositiveInfinity( double aVal ) { return aVal == positiveInfinity(); }
		@Override public String description() { return "LOG_E"; }
	}
	
	/**
	 * apply(x, identity) returns x, and the sink absorbs the other operand; for example Add gives
	 * x + infinity = infinity.
	 */
	public interface BinaryOp extends CliObject {
		double apply( double aInLeft, double aInRight ) throws Exception;
		double inverse( double aInLeft, double aInRight ) throws Exception;
		double identity() throws Exception;
		double sink() throws Exception;
		boolean isIdentity( double aIn ) throws Exception;
		boolean isSink( double aIn ) throws Exception;
		char character();
	}
	
	private enum Mult implements BinaryOp {
		INSTANCE;

		/**
		 * A zero operand returns 0.0 at once, but a product of two nonzero values that rounds to
		 * 0.0 throws UnderflowException, so a true zero is never confused with lost precision;
		 * 1e-200 * 1e-200 throws.
		 */
		@Override 
		public double apply( double aLeft, double aRight ) throws Exception { 
			if ( aLeft == 0 ) return 0.0;
			if ( aRight == 0 ) return 0.0;
			
			double rOut = aLeft * aRight;
			if ( rOut == 0 ) throw new UnderflowException();
			return rOut; 
		}
		
		/**
		 * The divisor is checked before the dividend, so 0/0 throws instead of returning 0.0.
		 */
		@Override 
		public double inverse( double aLeft, double aRight ) throws Exception { 
			if ( aRight == 0 ) throw new Exception( "Divide by zero" );
			if ( aLeft == 0 ) return 0.0;
			double rOut = aLeft / aRight;
			if ( rOut == 0 ) throw new UnderflowException();
			return rOut; 
		}
		
		@Override public double identity() { return 1; }
		@Override public double sink() { return 0; }
		@Override public boolean isIdentity( double aIn ) { return aIn == identity(); }	
		@Override public boolean isSink( double aIn ) { return aIn == sink(); }	
		@Override public char character() { return '*'; }	
	}
    
    private enum Add implements BinaryOp {
		INSTANCE;

		@Override public double apply( double aLeft, double aRight ) { return aLeft + aRight; }
		@Override public double inverse( double aLeft, double aRight ) { return aLeft - aRight; }
		@Override public double identity() { return 0; }
		@Override public double sink() { return Double.POSITIVE_INFINITY; }
		@Override public boolean isIdentity( double aIn ) { return aIn == identity(); }
		@Override public boolean isSink( double aIn ) { return Double.isInfinite( aIn ) && aIn > 0; }
		@Override public char character() { return '+'; }	
	}
	
	/**
	 * Its identity is negative infinity, the log of zero, so adding a zero probability leaves a
	 * value unchanged.
	 */
	private enum AddLog implements BinaryOp {
		INSTANCE;
		
		@Override public double apply( double aLeft, double aRight ) throws Exception { throw new UnsupportedOperationException(); }
		@Override public double inverse( double aLeft, double aRight ) throws Exception { throw new UnsupportedOperationException(); }
		@Override public double identity() { return Double.NEGATIVE_INFINITY; }
		@Override public double sink() { return Double.POSITIVE_INFINITY; }
		@Override public boolean isIdentity( double aIn ) { return Double.isInfinite( aIn ) && aIn < 0; }
		@Override public boolean isSink( double aIn ) { return Double.isInfinite( aIn ) && aIn > 0; }
		@Override public char character() { return 'L'; }	
	}
	
	/**
	 * Returns aRight on a tie; inverse throws because the smaller operand cannot be recovered from
	 * the result.
	 */
	private enum Max implements BinaryOp {
		INSTANCE;
		
		@Override public double apply( double aLeft, double aRight ) { return aLeft > aRight ? aLeft : aRight; }
		@Override public double inverse( double aLeft, double aRight ) throws Exception { throw new Exception( "Max has no inverse" ); }		
		@Override public double identity() { return Double.NEGATIVE_INFINITY; }
		@Override public double sink() { return Double.POSITIVE_INFINITY; }
		@Override public boolean isIdentity( double aIn ) { return Double.isInfinite( aIn ) && aIn < 0; }
		@Override public boolean isSink( double aIn ) { return Double.isInfinite( aIn ) && aIn > 0; }
		@Override public char character() { return 'X'; }	
	}
	
	/**
	 * Mirror of Max: the smaller operand wins, positive infinity is the identity and negative
	 * infinity the sink.
	 */
	private enum Min implements BinaryOp {
		INSTANCE;
		
		@Override public double apply( double aLeft, double aRight ) { return aLeft < aRight ? aLeft : aRight; }
		@Override public double inverse( double aLeft, double aRight ) throws Exception { throw new Exception( "Min has no inverse" ); }		
		@Override public double identity() { return Double.POSITIVE_INFINITY; }
		@Override public double sink() { return Double.NEGATIVE_INFINITY; }
		@Override public boolean isIdentity( double aIn ) { return Double.isInfinite( aIn ) && aIn > 0; }
		@Override public boolean isSink( double aIn ) { return Double.isInfinite( aIn ) && aIn < 0; }
		@Override public char character() { return 'N'; }	
	}
	
	/**
	 * Every method except character throws, so an op obtained from 'I' through charToOp fails on
	 * first use, not at lookup.
	 */
	public enum Invalid implements BinaryOp {
		INSTANCE;
		
		@Override public double apply( double aLeft, double aRight ) throws Exception { throw new Exception( "Invalid" ); }
		@Override public double inverse( double aLeft, double aRight ) throws Exception { throw new Exception( "Invalid" ); }		
		@Override public double identity() throws Exception { throw new Exception( "Invalid" ); }
		@Override public double sink() throws Exception { throw new Exception( "Invalid" ); }
		@Override public boolean isIdentity( double aIn ) throws Exception { throw new Exception( "Invalid" ); }
		@Override public boolean isSink( double aIn ) throws Exception { throw new Exception( "Invalid" ); }
		@Override public char character() { return 'I'; }	
	}
	
	/**
	 * The six characters are distinct, so the order of the checks does not change the result; any
	 * other character throws.
	 */
	public static BinaryOp charToOp( char aChar ) throws Exception {
		if ( aChar == Add.INSTANCE.character() ) return Add.INSTANCE;
		if ( aChar == AddLog.INSTANCE.character() ) return AddLog.INSTANCE;
		if ( aChar == Mult.INSTANCE.character() ) return Mult.INSTANCE;
		if ( aChar == Max.INSTANCE.character() ) return Max.INSTANCE;
		if ( aChar == Min.INSTANCE.character() ) return Min.INSTANCE;
		if ( aChar == Invalid.INSTANCE.character() ) return Invalid.INSTANCE;
		throw new Exception( "Unknown character" );
	}
    
    /**
     * Runs once per constant at enum initialization; the fields are assigned nowhere else.
     */
    private Space( EncodeOp aEncodeOp, BinaryOp aMultOp, BinaryOp aAddOp, BinaryOp aMaxOp, BinaryOp aMinOp ) {
		fEncodeOp = aEncodeOp;
		fMultOp = aMultOp;
		fAddOp = aAddOp;
		fMaxOp = aMaxOp;
		fMinOp = aMinOp;
	}
	
	public EncodeOp encodeOp() { return fEncodeOp; }
	public BinaryOp multOp() { return fMultOp; }
	public BinaryOp addOp() { return fAddOp; }
	public BinaryOp maxOp() { return fMaxOp; }
	public BinaryOp minOp() { return fMinOp; }

	private EncodeOp fEncodeOp;
	private BinaryOp fMultOp;
	private BinaryOp fAddOp;
	private BinaryOp fMaxOp;
	private BinaryOp fMinOp;

}
