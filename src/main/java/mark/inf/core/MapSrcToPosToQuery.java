package mark.inf.core;

import java.util.List;

/** Given a source object, which positions are query positions? */
public interface MapSrcToPosToQuery<T> {
    /** Query whether position pos of object src is a query position. */
    public boolean isQuery(T src, int pos) throws java.lang.Exception;

    /** Given a source object and assuming numPositions exist in it,
     * produce the query positions as an array. */
    public boolean[] posToQueryMap(T src, int numPositions);

    /** Convert this mapping on original sources into a mapping on the
     * pre-sources in preSrcOrder, using map to find their original
     * sources and positions. */
    public MapSrcToPosToQuery<T> prePosToNeedsParm(
        List<T> preSrcOrder, MapPreToOrig<T> map, MapSrcToNumPositions<T> s)
        throws java.lang.Exception;
}
