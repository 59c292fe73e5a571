package mark.inf.core;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import mark.core.util.Util;

/** Query positions are given per source object; sources without an entry
 * have no query positions. */
public class MapSrcToPosToQueryMixed<T> implements MapSrcToPosToQuery<T> {
    private HashMap<T, boolean[]> fSrcToPosToQuery;

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        boolean is_first = true;
        buffer.append("{");
        for (T obj : fSrcToPosToQuery.keySet()) {
            if (!is_first) buffer.append(", ");
            else is_first = false;
            buffer.append(obj);
            buffer.append(": ");
            buffer.append(Arrays.toString(fSrcToPosToQuery.get(obj)));
        }
        buffer.append("}");
        return buffer.toString();
    }

    public MapSrcToPosToQueryMixed() {
        fSrcToPosToQuery = new HashMap<T, boolean[]>();
    }

    /** Every position in every source gets the given value. */
    public MapSrcToPosToQueryMixed(Set<T> allSources, boolean value, MapSrcToNumPositions<T> s) {
        this();
        for (T obj : allSources) change(obj, value, s.numPositions(obj));
    }

    /** Set the query positions of src to a copy of positions. */
    public void change(T src, boolean[] positions) {
        fSrcToPosToQuery.put(src, Util.booleans(positions));
    }

    /** Set all numPositions positions of src to value. */
    public void change(T src, boolean value, int numPositions) {
        // Replaces any earlier entry of src, whatever its length.
        boolean[] array = new boolean[numPositions];
        if (value) Arrays.fill(array, true);
        fSrcToPosToQuery.put(src, array);
    }

    /** Set one position of src to value, creating an all-false entry of
     * numPositions positions if src has none. */
    public void change(T src, int position, boolean value, int numPositions) {
        // An existing array keeps its own length; numPositions is used only when creating one, and
        // position must lie within the stored array.
        boolean[] array = fSrcToPosToQuery.get(src);
        if (array == null) {
            array = new boolean[numPositions];
            fSrcToPosToQuery.put(src, array);
        }
        array[position] = value;
    }

    /** Query whether position pos of object src is a query position.
     * If there is nothing in the map, then return false. */
    public boolean isQuery(T src, int pos) throws java.lang.Exception {
        boolean[] positions = fSrcToPosToQuery.get(src);
        // Unknown sources give false for any pos; a known source throws
        // ArrayIndexOutOfBoundsException for pos out of range.
        return (positions == null) ? false : positions[pos];
    }

    /** Given a source object and assuming numPositions exist in it,
     * produce the query positions as an array.  If there is
     * no entry for this object, produce all false. */
    public boolean[] posToQueryMap(T src, int numPositions) {
        return (fSrcToPosToQuery.containsKey(src)) ?
            Util.booleans(fSrcToPosToQuery.get(src)) : new boolean[numPositions];
    }
    
    public MapSrcToPosToQuery<T> prePosToNeedsParm(
            List<T> preSrcOrder, MapPreToOrig<T> map, MapSrcToNumPositions<T> s)
            throws java.lang.Exception {
        // Position i of a pre-source takes the flag of its original position. Example: original
        // flags {false,true} and pre-position map {1,1,0} give {true,true,false}.
        MapSrcToPosToQueryMixed<T> new_map = new MapSrcToPosToQueryMixed<T>();
        for (T obj : preSrcOrder) {
            // Pre-sources outside the mapping, or whose original source has no entry, get no entry
            // and so no query positions.
            if (!map.containsKey(obj)) continue;
            T src_orig = map.mapToOrigSrc(obj);
            boolean[] positions = fSrcToPosToQuery.get(src_orig);
            if (positions == null) continue;
            int numPositions = s.numPositions(obj);
            // With no position mapping this is the identity, so the pre-source must not have more
            // positions than its original's array.
            int[] needs_parm_pre_to_orig = map.prePosToOrigPos(obj, numPositions);
            boolean[] new_positions = new boolean[numPositions];
            for (int i = 0; i < new_positions.length; i++)
                new_positions[i] = positions[needs_parm_pre_to_orig[i]];
            new_map.fSrcToPosToQuery.put(obj, new_positions);            
        }
        return new_map;
    }
}
