package mark.inf.core;

/** A map from a source object to a string name. */
public interface MapSrcToName<T> { public String name(T src); }
