package mark.core.util;

/**
 * An interface to use when implementing the so-called Singleton pattern.
 * The implementation of the singleton pattern is a class with a static field
 * "theInstance" of the class's type, a static "getInstance()" method, and a
 * private or protected constructor. Methods of this class can only be accessed
 * through the unique instance.
 *
 * This interface only marks such classes; it declares no methods.
 */
public interface Singleton {
	}
