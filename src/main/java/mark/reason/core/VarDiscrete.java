/*
 * Finite variable whose elements are the indices 0 to size-1 of an ordered set of names: element i
 * is shown as the i-th name and parsed back by index lookup. Domains come from a given name set,
 * collection or array, or from k generated names taken from a static cache shared by all
 * instances. A static factory builds health variables whose name comes from Gate and whose domain
 * comes from a GateHealth value.
 */
package mark.reason.core;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;

import mark.core.text.Util;
import mark.core.util.OrderedSet;
import mark.inf.gate.Gate;
import mark.inf.gate.GateHealth;

public class VarDiscrete extends Var {

    private OrderedSet<String> fDomainNames;
    // shared cache of generated domain names "s0", "s1", ...
    private static ArrayList<String> fNames=null; 


    public VarDiscrete( String varName, OrderedSet<String> domain )
    {
        super( varName );
        // Keeps the given set object itself; clone passes that same object, so clones share it.
        fDomainNames = domain;
    }

    public VarDiscrete( String varName, Collection<String> domain )
    {
        this( varName, new OrderedSet<String>( domain ) );
    }

    public VarDiscrete( String varName, String... domain )
    {
        this( varName, new OrderedSet<String>( domain ) );
    }



    public VarDiscrete(String varName, int k) {
	super(varName);
	// The cache only grows: with an empty cache, k = 3 adds "s0", "s1" and "s2", and a later k = 2
	// reuses "s0" and "s1".
	if (fNames==null) {
	    fNames=new ArrayList<String>(k);
	}
	while (fNames.size() < k) {
	    fNames.add(new String("s"+Integer.toString(fNames.size())));
	}
	// Copies the first k cached names, so the domain holds exactly k names even when the cache is
	// longer.
	ArrayList<String> list=new ArrayList<String>();
	for(int i=0; i <k; i++) {
	    list.add(fNames.get(i));
	}
	fDomainNames=new OrderedSet<String>(list);
    }

    //a string that describes the variable, e.g Cloudy : {yes,no};
    @Override
    public String definitionString()
    {
        return name() + " : {" + Util.join( ",", fDomainNames.toArray() ) + "};";
    }

    @Override
    public Var clone( String cloneName )
    {
        return new VarDiscrete( cloneName, fDomainNames );
    }

    @Override
    public boolean sameDomain( Var v )
    {
        // Requires v to be a VarDiscrete; any other Var subtype causes ClassCastException, and
        // equality is decided by the name sets.
        return fDomainNames.equals( ((VarDiscrete) v).fDomainNames );
    }

    @Override
    public int domainSize()
    {
        return domainNames().size();
    }

    public BigInteger domainSizeAsBigInt()
    {
        return  BigInteger.valueOf( domainSize() );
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
        // An empty domain gives -1.
        return domainSize() - 1;
    }

    @Override
    public String domainElementToString( double i )
    {
        // The double is truncated to an index, e.g. 1.9 selects the name at index 1.
        return fDomainNames.get( (int) i );
    }

    @Override
    public double stringToDomainElement( String s ) throws Exception
    {
        // indexOf gives -1 for a name not in the domain, which leads to the exception below.
        double i = fDomainNames.indexOf( s );
        if ( i < 0 )
            throw new Exception( s + " is not in the domain of " + name() + "; the domain is " +
                                 fDomainNames );
        return i;
    }

    //to show as a filling in a CPTS
    @Override
    public String assertEqualString( double i )
    {
        // Example: a variable named Cloudy with domain {yes,no} and element 1 gives "Cloudy=no".
        return name() + "=" + domainElementToString( i );
    }

    //to show in a CPTS
    @Override
    public String descriptorToString( Object s )
    {
        return (String) s;
    }

    //to show as an argument
    @Override
    public String assertMemberString( Object s )
    {
        return name() + "=" + s;
    }

    @Override
    public OrderedSet<String> domainNames()
    {
        return fDomainNames;
    }

    public static VarDiscrete rep2CreateHealthVariable( String name, GateHealth failureMode )
        throws Exception
    {
        // Rejects ALWAYS_HEALTHY, because a health variable needs at least one failure mode.
        if ( failureMode == GateHealth.ALWAYS_HEALTHY )
            throw new Exception( "Cannot create health variable when there are no failure modes!" );
        return new VarDiscrete( Gate.healthVarName( name ), failureMode.domain() );
    }

}
