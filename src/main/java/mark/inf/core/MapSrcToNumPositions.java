package mark.inf.core;

/** A map from a source object to its number of positions. */
public interface MapSrcToNumPositions<T> { public int numPositions(T src); }
