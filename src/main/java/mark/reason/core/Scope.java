/*
 * Keeps an ordered, fixed array of Var objects together with values derived from it once at
 * construction: the cardinality array and the instantiation count, both computed by Instantiation.
 * Conversions between positions, int-array instantiations and Var-to-value maps are delegated to
 * the Instantiation helpers using this stored order. The iterator factories pass to the
 * mark.inf.core iterators the cached cardinalities, evidence converted into each scope's own
 * variable order, and variable maps between scopes. The combine, forget and replace methods build
 * new Scope objects and leave this one unchanged, and within this class the fields are assigned
 * only by the constructors.
 */
package mark.reason.core;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mark.core.util.OrderedSet;
import mark.core.util.Util;
import mark.inf.core.IteratorDual;
import mark.inf.core.IteratorMulti;
import mark.inf.core.IteratorSingle;

/**
 * A scope is an ordered set of variables.
 */
public class Scope {

    /**
     * Holds the same variables as fVariables in the same order; variables() returns this object
     * itself.
     */
    protected OrderedSet<Var> fVariableList;
    protected Var[]           fVariables;
    /**
     * Passed as-is to every iterator and to position and instantiation conversions, so it must
     * stay in step with fVariables.
     */
    protected int[]           fCardinalities;
    /**
     * Held as an int, while numBigInstantiations recomputes the same count exactly as a
     * BigInteger.
     */
    protected int             fNumInstantiations;

    /**
     * Sorts a new list, so the caller's list keeps its order.
     */
    public static final <T extends Scope> ArrayList<T> sortFully( List<T> scopes )
    {
        ArrayList<T> output = new ArrayList<T>( scopes );
        Collections.sort( output, SCOPE_COMPARATOR_FULL );
        return output;
    }
    public static final Comparator<Scope> SCOPE_COMPARATOR_FULL = new Comparator<Scope>() {
        @Override
        public int compare( Scope c1, Scope c2 )
        {
            return c1.compareToFully( c2 );
        }
    };

    //order scopes by the number of positions, then by the number of variables, then by class name, then by variable names
    public int compareToFully( Scope c2 )
    {
        // Example: a scope with 4 positions sorts before one with 6, whatever their variable
        // counts.
        if ( this.numPositions() < c2.numPositions() )
            return -1;
        if ( this.numPositions() > c2.numPositions() )
            return +1;
        if ( this.variables().size() < c2.variables().size() )
            return -1;
        if ( this.variables().size() > c2.variables().size() )
            return +1;
        // Scopes of different classes are ordered by fully qualified class name before any
        // variable is looked at.
        if ( getClass() != c2.getClass() )
            return ( getClass().getName().compareTo( c2.getClass().getName() ) );
        // Reached only when both scopes have the same variable count and class, so c2.fVariables
        // has the same length; the first differing name decides, e.g. [A,C] against [A,B] compares
        // C with B and returns a positive value.
        for ( int i = 0; i < fVariables.length; i++ ) {
            Var thisV = fVariables[i];
            Var thatV = c2.fVariables[i];
            if ( thisV.name().compareTo( thatV.name() ) != 0 )
                // comparison is by name
                return (thisV.name().compareTo( thatV.name() ));
        }
        // Distinct Var objects with equal names in every position also compare as 0.
        return 0;
    }

    @Override
    public String toString()
    {
        return variables().toString();
    }

    /**
     * fVariables must be set before the cardinalities and the instantiation count are derived from
     * it.
     */
    private void init( Var[] vars )
    {
        fVariables = vars;
        fVariableList = new OrderedSet<Var>( vars );
        fCardinalities = Instantiation.cardinalityArray( fVariables );
        fNumInstantiations = Instantiation.numInstantiations( fVariables );
    }

    public Scope( Var... vars ) {
        // Copies the varargs array so that later writes to the caller's array do not change this
        // scope.
        Var[] varsCopy = new Var[vars.length];
        System.arraycopy( vars, 0, varsCopy, 0, vars.length );
        init( varsCopy );
    }

    public Scope( List<Var> vars ) {
        // toArray fills a new array sized to the list, so the scope does not hold the caller's
        // list.
        init( vars.toArray( new Var[vars.size()] ) );
    }

    /**
     * Shares the original's array, set and cardinality objects instead of recomputing them.
     */
    public Scope( Scope original ) {
        this.fVariableList = original.fVariableList;
        this.fVariables = original.fVariables;
        this.fCardinalities = original.fCardinalities;
        this.fNumInstantiations = original.fNumInstantiations;
    }

    public boolean root()

    {
        // True only for exactly one variable; constant() covers zero.
        return variables().size() == 1;
    }

    public boolean constant()
    {
        return variables().size() == 0;
    }

    public final OrderedSet<Var> variables()
    {
        return fVariableList;
    }

    public final Var lastVariable()
    {
        // On a constant scope the index is -1, which throws ArrayIndexOutOfBoundsException.
        return fVariables[fVariables.length - 1];
    }

    public final int numPositions()
    {
        return fNumInstantiations;
    }

    public final double logNumInstantiations()
    {
        // Recomputed from the variables on each call, not cached.
        return Instantiation.logNumInstantiations( fVariables );
    }

    public final BigInteger numBigInstantiations()
    {
        // Product of all domain sizes, e.g. sizes 2 and 3 give 6; a scope with no variables gives
        // 1.
        BigInteger total = BigInteger.ONE;
        for ( Var v : fVariables )
            total = total.multiply( BigInteger.valueOf( v.domainSize() ) );
        return total;
    }

    public int[] cardinalities()
    {
        return Util.ints( fCardinalities );
    }

    /***
     * Factory method that constructs iterators over this scope. Note the internal mapping between variables isn't
     * memoized, so this iterator is to be used only once
     * 
     * @param evidenceMap reduced variables and respective instantiation encoded as a map. NULL means "all undefined"
     */
    public IteratorSingle si( Map<Var, Double> evidenceMap )
    {
        // A null evidence map is passed on as null rather than converted.
        return new IteratorSingle( fCardinalities, ( evidenceMap == null ? null : convertEvidenceToIntArray( evidenceMap ) ) );
    }

    public SingleIterator siMap( Map<Var, Double> e )
    {
        // Unlike si, the returned SingleIterator also keeps a Var-to-value map of the current
        // instantiation.
        return new SingleIterator( fVariables, e );
    }

    /**
     * Factory method that constructs iterators over this scope. Note the internal mapping between variables isn't
     * memoized, so this iterator is to be used only once
     * 
     * @param evidenceMap reduced variables and respective instantiation encoded as a map. NULL means "all undefined"
     */
    public IteratorDual di( Scope subscope, Map<Var, Double> evidenceMap )
    {
        // Evidence is converted in the subscope's variable order, and the variable map relates
        // this scope's variables to the subscope's.
        return new IteratorDual( fCardinalities, subscope.fCardinalities,
            ( evidenceMap == null ? null : subscope.convertEvidenceToIntArray( evidenceMap ) ),
            mark.inf.core.Instantiation.variableMap( fVariableList, subscope.fVariableList ) );
    }

    /**
     * Factory method that constructs iterators over this scope. Note the internal mapping between variables isn't
     * memoized, so this iterator is to be used only once
     * 
     * @param evidenceMap reduced variables and respective instantiation encoded as a map. NULL means "all undefined"
     */
    public IteratorMulti mi( Scope[] others, Map<Var, Double> evidenceMap )
    {
        int[][] cards = new int[others.length][];
        // Left null when there is no evidence, so IteratorMulti gets null instead of an array of
        // per-scope arrays.
        int[][] evid = ( evidenceMap == null ? null : new int[others.length][] );
        int[][] maps = new int[others.length][];
        for ( int i = 0; i < cards.length; ++i ) {
            cards[i] = others[i].fCardinalities;
            if ( evidenceMap != null )
                evid[i] = (others[i].convertEvidenceToIntArray( evidenceMap ));
            // Each entry relates this scope's variables to those of others[i], in the same order
            // as cards and evid.
            maps[i] = mark.inf.core.Instantiation.variableMap( fVariableList, others[i].fVariableList );
        }
        return new IteratorMulti( fCardinalities, cards, evid, maps );
    }

    public final int position( int[] instantiation )
    {
        // Uses the mark.inf.core Instantiation helper with the cached cardinalities, while the map
        // overload uses this package's Instantiation with the variables.
        return mark.inf.core.Instantiation.firstCompatiblePosition( fCardinalities, instantiation );
    }

    public final int position( Map<Var, Double> instantiation )
    {
        return Instantiation.position( fVariables, instantiation );
    }

    public final int[] intArrayInstantiation( int position )
    {
        return mark.inf.core.Instantiation.instantiation( fCardinalities, position );
    }

    public final HashMap<Var, Double> mapInstantiation( int position )
    {
        return Instantiation.mapInstantiation( fVariables, position );
    }

    public final int[] convertEvidenceToIntArray( Map<Var, Double> e )
    {
        return Instantiation.convertEvidenceToIntArray( fVariables, e );
    }

    public final HashMap<Var, Double> convertEvidenceToMap( int[] e )
    {
        return Instantiation.convertEvidenceToMap( fVariables, e );
    }

    public boolean allBinaryVars()
    {
        // A scope with no variables returns true.
        for ( int i = 0; i < variables().size(); i++ ) {
            if ( variables().get( i ).domainSize() != 2 )
                return false;
        }
        return true;
    }

    public <T extends Scope> Scope combineScope( List<T> otherScopes )
    {
        // Var does not override equals, so duplicates are merged by object identity; the result is
        // sorted by name whatever the input order.
        HashSet<Var> vars = new HashSet<Var>( variables() );
        for ( Scope t : otherScopes ) {
            vars.addAll( t.variables() );
        }
        ArrayList<Var> ordervars = new ArrayList<Var>( vars );
        Collections.sort( ordervars, Var.NAME_COMPARATOR );
        return new Scope( ordervars );
    }

    public <T extends Scope> Scope combineScope( List<T> otherScopes, Set<Var> interfaceVariables )
    {
        HashSet<Var> vars = new HashSet<Var>( variables() );
        for ( Scope t : otherScopes ) {
            vars.addAll( t.variables() );
        }
        HashSet<Var> separatedVars = new HashSet<Var>( vars );
        separatedVars.retainAll( interfaceVariables );
        // Example: this scope [B,A], another [C], interface {A}: non-interface B and C come first
        // sorted by name, then A, giving [B,C,A].
        vars.removeAll( interfaceVariables );
        ArrayList<Var> ordervars = new ArrayList<Var>( vars );
        ArrayList<Var> ordervarsInterface = new ArrayList<Var>( separatedVars );
        Collections.sort( ordervars, Var.NAME_COMPARATOR );
        Collections.sort( ordervarsInterface, Var.NAME_COMPARATOR );
        ordervars.addAll( ordervarsInterface );
        return new Scope( ordervars );
    }

    public <T extends Scope> Scope combineAndForgetScope( List<T> otherScopes, Set<Var> vars )
    {
        HashSet<Var> requiredVars = new HashSet<Var>( variables() );
        for ( Scope t : otherScopes ) {
            requiredVars.addAll( t.variables() );
        }
        // Variables in vars that are absent from the union have no effect; the rest are sorted by
        // name.
        requiredVars.removeAll( vars );
        ArrayList<Var> ordervars = new ArrayList<Var>( requiredVars );
        Collections.sort( ordervars, Var.NAME_COMPARATOR );
        return new Scope( ordervars );
    }

    public Scope forgetScope( Set<Var> vars )
    {
        // Keeps this scope's original order, unlike the combine methods, which sort by name.
        ArrayList<Var> v = new ArrayList<Var>();
        for ( Var var : fVariables ) {
            if ( !vars.contains( var ) ) {
                v.add( var );
            }
        }
        return new Scope( v );
    }

    public final Scope replaceScope( Map<Var, Var> substitutions )
    {
        Var[] newScopeA = new Var[fVariables.length];
        for ( int i = 0; i < fVariables.length; i++ ) {
            // A missing key or a null value keeps the original variable; two variables mapped to
            // the same target both appear in the result.
            newScopeA[i] = substitutions.get( fVariables[i] );
            if ( newScopeA[i] == null ) {
                newScopeA[i] = fVariables[i];
            }
        }
        return new Scope( newScopeA );
    }

    /**
     * Declares Exception but only delegates to replaceScope.
     */
    public Scope replaceVariables( Map<Var, Var> substitutionOfVariables ) throws Exception
    {
        return replaceScope( substitutionOfVariables );
    }

    public static <T extends Scope> Scope staticCombineScope( List<T> otherScopes )
    {
        // An empty list yields a scope with no variables, so constant() is true.
        HashSet<Var> vars = new HashSet<Var>();
        for ( Scope t : otherScopes ) {
            vars.addAll( t.variables() );
        }
        ArrayList<Var> ordervars = new ArrayList<Var>( vars );
        Collections.sort( ordervars, Var.NAME_COMPARATOR );
        return new Scope( ordervars );
    }
}
