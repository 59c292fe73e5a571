/*
 * Two-valued variable whose elements 0 and 1 are named "F" and "T". Static helpers convert between
 * elements and names, the instance methods forward to them, and the display methods show false as
 * the variable name prefixed with "~".
 */
package mark.reason.core;

import java.math.BigInteger;

import mark.core.util.OrderedSet;

public class VarBinary extends Var {

    public VarBinary( String varName )
    {
        super( varName );
    }

    public static final String FALSE_NAME = "F";
    public static final String TRUE_NAME  = "T";

    /**
     * One instance shared by every VarBinary through domainNames().
     */
    public static final OrderedSet<String> DOMAIN_NAMES = new OrderedSet<String>( new String[] { FALSE_NAME, TRUE_NAME } );

    //used to convert from String to ordinal, as in parsing
    public static double stringToDomainElementStatic( String s ) throws Exception
    {
        // Exact, case-sensitive match on the two names; any other string throws, and a null string
        // throws NullPointerException.
        if ( s.equals( FALSE_NAME ) ) {
            return 0;
        }
        else if ( s.equals( TRUE_NAME ) ) {
            return 1;
        }
        else {
            throw new Exception( s + " is not a domain element." );
        }
    }

    public static String domainElementToStringStatic( double i )
    {
        // Only exactly 0 maps to "F"; any other value, e.g. 0.5 or 2, maps to "T".
        if ( i == 0 )
            return FALSE_NAME;
        else
            return TRUE_NAME;
    }

    //a string that describes the variable, e.g Cloudy : binary;
    @Override
    public String definitionString()
    {
        return name() + " : binary;";
    }

    @Override
    public Var clone( String cloneName )
    {
        return new VarBinary( cloneName );
    }

    /**
     * Only size is compared, so a VarDiscrete with any two names also counts as the same domain.
     */
    @Override
    public boolean sameDomain( Var v )
    {
        // Returns true only for an argument whose domain also has two elements.
        return v.domainSize() == 2;
    }

    @Override
    public int domainSize()
    {
        return 2;
    }
    public BigInteger domainSizeAsBigInt()
    {
        return  BigInteger.valueOf( 2 );
    }


    @Override
    public double minDomainElement()
    {
        return 0;
    }

    @Override
    public double someDomainElement()
    {
        return 0;
    }

    @Override
    public double maxDomainElement()
    {
        return 1;
    }

    @Override
    public String domainElementToString( double i )
    {
        return domainElementToStringStatic( i );
    }

    @Override
    public double stringToDomainElement( String s ) throws Exception
    {
        return stringToDomainElementStatic( s );
    }

    //to show as a filling in a CPTS
    @Override
    public String assertEqualString( double i )
    {
        // Example: for a variable named Cloudy, 0 gives "~Cloudy" and every other value gives
        // "Cloudy".
        if ( i == 0 )
            return "~" + name();
        else
            return name();
    }

    //to show in a CPTS
    @Override
    public String descriptorToString( Object s )
    {
        // Throws ClassCastException if the descriptor is not a String.
        return (String) s;
    }

    //to show as an argument
    @Override
    public String assertMemberString( Object s )
    {
        // Only a value equal to "F" gives the negated form; "T" or any other value gives the plain
        // name.
        if ( s.equals( FALSE_NAME ) ) {
            return "~" + name();
        }
        else {
            return name();
        }
    }

    @Override
    public OrderedSet<String> domainNames()
    {
        return DOMAIN_NAMES;
    }

}
