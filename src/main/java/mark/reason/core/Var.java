/*
 * Base type for named random variables whose domain elements are represented as doubles.
 * Subclasses define the domain, its size and bounds, and conversions between elements, names and
 * display strings. The name is set once at construction and drives toString, VAR_TO_NAME and
 * NAME_COMPARATOR, which Scope uses to order combined variables.
 */
package mark.reason.core;

import java.math.BigInteger;
import java.util.Comparator;

import mark.core.util.OrderedSet;
import mark.inf.core.MapSrcToName;
import mark.inf.core.MapSrcToNumPositions;

/**
 * A random variable used for probabilistic reasoning.
 * 
 * @see VarDiscrete
 * @see VarBinary
 */
public abstract class Var {

    /**
     * Lambdas exposing the name and domain size through the mark.inf.core mapping interfaces.
     */
    public static MapSrcToName<Var>  VAR_TO_NAME        = ( ( Var x ) -> ( x.name() ) );
    public static MapSrcToNumPositions<Var> VAR_TO_DOMAIN_SIZE = ( ( Var x ) -> ( x.domainSize() ) );

    @Override
    public String toString()
    {
        return fName;
    }

    private String fName;

    protected Var( String name )
    {
        fName = name;
    }

    public String name()
    {
        return fName;
    }

    public abstract String definitionString();

    public abstract Var clone( String name );

    public abstract boolean sameDomain( Var v );

    public abstract int domainSize();
    public abstract BigInteger domainSizeAsBigInt();

    public abstract double minDomainElement();

    public abstract double someDomainElement();

    public abstract double maxDomainElement();

    public abstract String domainElementToString( double i );

    public abstract double stringToDomainElement( String s ) throws Exception;

    //to show as a filling in a CPTS
    public abstract String assertEqualString( double i );

    //to show in a CPTS
    public abstract String descriptorToString( Object s );

    //to show as an argument
    public abstract String assertMemberString( Object s );

    public abstract OrderedSet<String> domainNames();

    /**
     * Variables with equal names compare as 0; Var does not override equals, so such variables are
     * still distinct objects in hash sets.
     */
    public static Comparator<Var> NAME_COMPARATOR = new Comparator<Var>() {
        @Override
        public int compare( Var v1, Var v2 )
        {
            return v1.name().compareTo( v2.name() );
        }
    };

}
