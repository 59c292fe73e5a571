/*
 * Extends IteratorSingle so that, besides the position returned by next(), the public map w tracks
 * the current value of each variable in a fixed array. Variables present in the evidence are
 * passed to the superclass as evidence and marked as not incrementing; w starts from the inherited
 * k array, and next() refreshes w only for the free variables it visits.
 */
package mark.reason.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import mark.inf.core.IteratorSingle;

public class SingleIterator extends IteratorSingle {

    private Var[]          fVariables;
    private int            fFirst;
    private boolean[]      fIncrementing;
    public HashMap<Var, Double> w;

    /**
     * Creates an iterator over the given variables; variables present in the evidence are held fixed.
     * 
     * @param iterator  variables to iterate over
     * @param e         evidence records latched variables, or null for none
     */
    public SingleIterator( Var[] iterator, Map e )
    {
        super( Instantiation.cardinalityArray( iterator ), (e == null ? null : Instantiation.convertEvidenceToIntArray( iterator, e )) );
        fVariables = iterator;
        fIncrementing = new boolean[iterator.length];
        // Stays -1 when every variable is fixed by evidence, so next() never updates w.
        fFirst = -1;
        for ( int i = 0; i < iterator.length; i++ ) {
            // After the loop, fFirst is the highest index of a variable not in the evidence.
            fIncrementing[i] = ( e == null || !e.containsKey( iterator[i] ) );
            if ( fIncrementing[i] ) {
                fFirst = i;
            }
        }
        w = Instantiation.convertEvidenceToMap( fVariables, k );

    }

    @SuppressWarnings ({ "rawtypes", "unchecked" })
    public SingleIterator( Collection iterator, Map e )
    {
        this( (Var[]) iterator.toArray( new Var[iterator.size()] ), e );
    }

    @Override
    public int next()
    {
        int next = super.next();
        // Walks free variables from the highest index down, writing minDomainElement plus k[i]
        // into w, and stops after the first non-zero k[i]; entries for lower indices keep their
        // old values. Example: free indices 0 and 1 with k = [1,0] update index 1 to min+0,
        // continue, update index 0 to min+1, then return.
        for ( int i = fFirst; i >= 0; i-- ) {
            if ( fIncrementing[i] ) {
                w.put( fVariables[i], fVariables[i].minDomainElement() + k[i] );
                if ( k[i] != 0 ) {
                    return next;
                }
            }
        }
        return next;
    }

}
