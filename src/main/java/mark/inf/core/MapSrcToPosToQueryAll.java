/*
 * Answers every query-position question with one fixed boolean, held by one of two shared
 * instances picked by instance. To move to pre-sources, prePosToNeedsParm keeps all-true only when
 * every pre-source is mapped; otherwise it marks the mapped ones all-true in a mixed map.
 */
package mark.inf.core;

import java.util.Arrays;
import java.util.List;

/** Either:
 * (1) every position of every source gets a query, or
 * (2) nothing does.  */
public class MapSrcToPosToQueryAll<T> implements MapSrcToPosToQuery<T> {
    private static final MapSrcToPosToQueryAll<?> ALL_FALSE = new MapSrcToPosToQueryAll(false);
    
    private static final MapSrcToPosToQueryAll<?> ALL_TRUE = new MapSrcToPosToQueryAll(true);
    
    private boolean fValue;

    /**
     * Private, so only the two shared instances exist.
     */
    private MapSrcToPosToQueryAll(boolean value) { fValue = value; }
    
    public static <T> MapSrcToPosToQuery<T> instance(boolean value) {
        return (value) ? instanceAllTrue() : instanceAllFalse();
    }
    
    public static <T> MapSrcToPosToQuery<T> instanceAllFalse() { return (MapSrcToPosToQuery<T>) ALL_FALSE; }
    
    public static <T> MapSrcToPosToQuery<T> instanceAllTrue() { return (MapSrcToPosToQuery<T>) ALL_TRUE; }
    
    public boolean isQuery(T src, int pos) throws java.lang.Exception { return fValue; }

    /** Given a source object and assuming numPositions exist in it,
     * produce the query positions as an array. */
    public boolean[] posToQueryMap(T src, int numPositions) {
        // A new array starts all false, so only the true case needs filling.
        boolean[] array = new boolean[numPositions];
        if (fValue) Arrays.fill(array, true);
        return array;
    }

    public MapSrcToPosToQuery<T> prePosToNeedsParm(
            List<T> preSrcOrder, MapPreToOrig<T> map, MapSrcToNumPositions<T> s)
            throws java.lang.Exception {
        // All-false stays all-false whatever the mapping holds.
        if (!fValue) return instanceAllFalse();
        boolean found_null = false;
        for (T obj : preSrcOrder) if (!map.containsKey(obj)) { found_null = true; break; }
        if (!found_null) return instanceAllTrue();
        // E.g. preSrcOrder [a,b] with only a mapped: a gets all-true positions, while b gets no
        // entry, so isQuery(b, pos) returns false.
        MapSrcToPosToQueryMixed<T> mixed = new MapSrcToPosToQueryMixed<T>();
        for (T obj : preSrcOrder) {
            if (!map.containsKey(obj)) continue;
            mixed.change(obj, true, s.numPositions(obj));
        }
        return mixed;
    }
}
