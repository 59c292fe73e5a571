package mark.core.util;

import java.util.AbstractList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.Spliterator;

/**
 * A set with a fixed ordering of the elements thanks to access to
 * indexes.
 *
 * @param	<E>	the type of the individual elements
 *
 */
public class OrderedSet<E> extends AbstractList<E> implements Set<E> {
	
	/**
	 * Both structures stay in step: fObjectToInt maps each element to its slot here, in insertion
	 * order. The array is sized at construction, so elements are only added then.
	 */
	private E[] fIntToObject;	// from index to element
	private HashMap<E,Integer> fObjectToInt;	// from element to index

	// resolves the conflicting defaults of List and Set
	@Override
	public Spliterator<E> spliterator () {
		return Set.super.spliterator ();
		}

//=======================================================================
// Methods for adding elements:
//=======================================================================

	private void myAdd (E theElement) {
		// Duplicates throw instead of being skipped, since a skipped element would leave an empty
		// slot still counted by size().
		if (fObjectToInt.containsKey (theElement)) {
			throw new Error ("Duplicate element " + theElement);
			}
		// The next index is the number of elements added so far.
		int elNr = fObjectToInt.size();
		fObjectToInt.put (theElement, elNr);
		fIntToObject[elNr] = theElement;
	}

	// methods in AbstractList ...
	@Override
	public E get (int lNr) {
		if (lNr<0 || lNr >= size ())
			throw new IndexOutOfBoundsException ();
		return fIntToObject[lNr];
		}

	@Override
	public int size () {
		return fIntToObject.length;
		}

	// methods in AbstractCollection ...
	@Override
	public boolean contains (Object theNode) {
		return fObjectToInt.containsKey (theNode);
		}

	// methods in AbstractList ...
	@Override
	public int indexOf (Object theElement) {
		Integer i = fObjectToInt.get (theElement);
		return (i==null) ? -1 : i;
		}

	@Override
	public int lastIndexOf (Object theElement) {
		// Elements are unique, so the last index equals the first.
		return indexOf (theElement);
		}

  public OrderedSet(E... theElements) {
   super ();

    fIntToObject = (E[]) new Object[theElements.length];
		fObjectToInt = new HashMap<E, Integer> (theElements.length);
    for (int i = 0; i < theElements.length; i++) {
			myAdd (theElements[i]);
      }
    }

  public OrderedSet(Collection<? extends E> theElements) {
   super ();

    fIntToObject = (E[]) new Object[theElements.size()];
		fObjectToInt = new HashMap<E, Integer> (theElements.size());
    for (E el : theElements) {
			myAdd (el);
      }
    }


}
