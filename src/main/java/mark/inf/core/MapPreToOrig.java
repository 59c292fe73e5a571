package mark.inf.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import mark.core.util.Util;

/** Maps each pre-source object (produced by a transformation) to the
 * original source object it came from, and optionally maps each
 * position of the pre-source to a position of the original source.
 */
public class MapPreToOrig<T> {
    /** For each pre-source, the original source it was produced from. */
    private HashMap<T, T> fPreSrcToOrigSrc;

    /** For each pre-source that has a position mapping, the original
     * position of each of its positions.  Pre-sources without an entry
     * keep their positions unchanged. */
    private HashMap<T, int[]> fPreSrcToPrePosToOrigPos;

    /**
     * Prints the source map, then each position mapping as prePos->origPos pairs joined by commas,
     * with a semicolon after each source.
     */
    public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(fPreSrcToOrigSrc.toString());
    buffer.append(" {");
    Iterator it = fPreSrcToPrePosToOrigPos.keySet().iterator();
    while (it.hasNext()) {
        Object object = it.next();
        buffer.append(object);
        buffer.append("=");
        int[] array = fPreSrcToPrePosToOrigPos.get(object);
        for (int i = 0; i < array.length; i++) {
        if (i != 0) {
            buffer.append(",");
        }
        buffer.append(i);
        buffer.append("->");
        buffer.append(array[i]);
        }
        buffer.append(";");
    }
    return buffer.toString();
    }

    public MapPreToOrig() {
    fPreSrcToOrigSrc = new HashMap<T, T>();
    fPreSrcToPrePosToOrigPos = new HashMap<T, int[]>();
    }

    /** Compose two mappings: p_sdst_to_st maps pre-sources to intermediate
     * sources, which p_ssrc_to_sdst maps to original sources.  Pre-sources
     * whose intermediate source is not mapped by p_ssrc_to_sdst are left out. */
    public MapPreToOrig(
        MapPreToOrig<T> p_ssrc_to_sdst, MapPreToOrig<T> p_sdst_to_st, MapSrcToNumPositions<T> st)
        throws java.lang.Exception {
	// Only pre-sources mapped by p_sdst_to_st are visited; each reaches its original source in two
	// hops.
	this();
	Iterator it = p_sdst_to_st.fPreSrcToOrigSrc.keySet().iterator();
	while (it.hasNext()) {
	    T src = (T) it.next();

            // Get the intermediate source.
            T orig_sdst = p_sdst_to_st.mapToOrigSrc(src);
            // An intermediate source unknown to p_ssrc_to_sdst is dropped here, because
            // mapToOrigSrc below would throw for it.
            if (!p_ssrc_to_sdst.containsKey(orig_sdst)) continue;
            T orig_ssrc = p_ssrc_to_sdst.mapToOrigSrc(orig_sdst);
            fPreSrcToOrigSrc.put(src, orig_ssrc);

            // Positions need no mapping if neither map does any
            // transformation.
            if (src == orig_sdst && orig_sdst == orig_ssrc &&
                    p_sdst_to_st.fPreSrcToPrePosToOrigPos.get(src) == null &&
                    p_ssrc_to_sdst.fPreSrcToPrePosToOrigPos.get(orig_sdst) == null)
                continue;
            // Position i of src maps to an intermediate position, then to an original one.
            // Example: if src maps 0->2 and orig_sdst maps 2->5, pos_map[0] is 5. The length comes
            // from st, so st must count every position of src.
            int[] pos_map = new int[st.numPositions(src)];
            for (int i = 0; i < pos_map.length; i++)
                pos_map[i] = p_ssrc_to_sdst.mapToOrigPos(
                    orig_sdst, p_sdst_to_st.mapToOrigPos(src, i));
            fPreSrcToPrePosToOrigPos.put(src, pos_map);
        }
    }

    public boolean containsKey(T obj) {
        return fPreSrcToOrigSrc.containsKey(obj);
    }

    /** Augment the mapping with assignment src=orig_src, and without
     * any mapping on positions. */
    public void add(T src, T orig_src) {
        // Any position mapping already stored for src is kept; only the original source is
        // replaced.
        fPreSrcToOrigSrc.put(src, orig_src);
    }

    /** Augment the mapping with assignment src=orig_src; orig_pos[pos]
     * is the original position of position pos of src. */
    public void add(T src, T orig_src, int[] orig_pos) {
        fPreSrcToOrigSrc.put(src, orig_src);
        fPreSrcToPrePosToOrigPos.put(src, Util.ints(orig_pos));
    }

    /** Return the original source of src; throws if src is not mapped. */
    public T mapToOrigSrc(T src) throws java.lang.Exception {
        T obj = fPreSrcToOrigSrc.get(src);
        // A missing entry and an entry mapped to null both throw, so null is never returned.
        if (obj == null)
            throw new java.lang.Exception("Source object not in mapping!");
        return obj;
    }

    /** Return the original position of position pos of object src. */
    public int mapToOrigPos(T src, int pos) throws java.lang.Exception {
        // Called only so that an unmapped src throws; without it an unmapped src would return pos
        // unchanged.
        mapToOrigSrc(src);
        int[] orig_pos = fPreSrcToPrePosToOrigPos.get(src);
        // With no position mapping, pos maps to itself.
        return (orig_pos == null) ? pos : orig_pos[pos];
    }

    /** Return a copy of the position mapping of src, or the identity
     * mapping over numPositions positions if src has none. */
    public int[] prePosToOrigPos(T src, int numPositions) {
        // Unlike mapToOrigPos, this does not require src to be in the mapping.
        return (fPreSrcToPrePosToOrigPos.containsKey(src)) ?
            Util.ints(fPreSrcToPrePosToOrigPos.get(src)) :
            Util.increasingInts(0, numPositions, 1);
    }

    /** Return the set of all original sources. */
    public HashSet<T> origSrcs() {
        // Pre-sources sharing one original source give a single entry.
        return new HashSet<T>(fPreSrcToOrigSrc.values());
    }
}
