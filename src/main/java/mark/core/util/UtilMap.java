package mark.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Static methods for maps.
 */
public class UtilMap {
    /**
     * Returns the map projection of {@code map} onto {@code keys}.
     * @param map
     * @param keys
     * @return always an instance of {@code HashMap}, even if {@code map} isn't
     */
    public static <K, V> HashMap<K, V> project(Map<K, V> map, Set<? extends K> keys) {
        // The result holds only keys that are in keys and map to a non-null value in map, so it
        // never contains null values.
        HashMap<K, V> result = new HashMap<>();
        
        for (K key : keys) {
            V val = map.get(key);
            // Keys absent from map, and keys mapped to null, are both left out.
            if (val != null)
                result.put(key, val);
        }
        
        return result;
    }
    
    /**
     * Transforms {@code map} into its reverse (key -> value is transformed to value -> key).
     * @param map
     * @return always an instance of {@code HashMap}, even if {@code map} isn't
     */
    public static <K, V> HashMap<V, K> reverse(Map<K, V> map) {
        HashMap<V, K> result = new HashMap<>();
        
        // If several keys share a value, only one survives: whichever key map's iteration visits
        // last.
        for (K key : map.keySet())
            result.put(map.get(key), key);
        
        return result;
    }
    
    /**
     * Returns the map resulting from transforming every key k to keyTransform(k),
     * keeping its value.
     * @param map
     * @param keyTransform
     * @return always an instance of {@code HashMap}, even if {@code map} isn't
     */
    public static <K, V, K2> HashMap<K2, V> transformKeys(Map<K, V> map, Map<K, K2> keyTransform) {
        HashMap<K2, V> result = new HashMap<>();
        
        for (Map.Entry<K, V> origEntry : map.entrySet()) {
            K origKey = origEntry.getKey();
            V origValue = origEntry.getValue();
            // A key missing from keyTransform becomes a null key. If two keys transform to the
            // same K2, the value iterated last wins.
            result.put(keyTransform.get(origKey), origValue);
        }
        
        return result;
    }
    
    /**
     * Returns the map resulting from transforming values so that for key {@code k},
     * value {@code v} becomes {@code v2}, where {@code v2} is obtained by transforming {@code v}
     * using {@code valueTransform}.
     * @param map
     * @param valueTransform
     * @return always an instance of {@code HashMap}, even if {@code map} isn't
     */
    public static <K, V, V2> HashMap<K, V2> transformValues(Map<K, V> map, Map<V, V2> valueTransform) {
        HashMap<K, V2> result = new HashMap<>();
        
        // Every key is kept. A value missing from valueTransform becomes null.
        for (Map.Entry<K, V> origEntry : map.entrySet())
            result.put(origEntry.getKey(), valueTransform.get(origEntry.getValue()));
        
        return result;
    }
    
    /**
     * Returns the map resulting from transforming every key k to keyTransform(k) and every value
     * v to valueTransform(v).
     * @param map
     * @param keyTransform
     * @param valueTransform
     * @return always an instance of {@code HashMap}, even if {@code map} isn't
     */
    public static <K, V, K2, V2> HashMap<K2, V2> transformMap(
            Map<K, V> map, Map<K, K2> keyTransform, Map<V, V2> valueTransform) {
        HashMap<K2, V2> result = new HashMap<>();
        
        for (Map.Entry<K, V> origEntry : map.entrySet()) {
            K origKey = origEntry.getKey();
            V origValue = origEntry.getValue();
            // Combines both rules: unmapped keys become null keys, unmapped values become null
            // values, and colliding new keys keep the last iterated value.
            result.put(keyTransform.get(origKey), valueTransform.get(origValue));
        }
        
        return result;
    }
    
    /**
     * Adds to {@code map} the mappings k -> {@code val} for every {@code k} in {@code keys}.
     * @param map
     * @param keys
     * @param val
     */
    public static <K, V> void addAllSameValue(HashMap<K, V> map, Collection<K> keys, V val) {
        // Existing mappings for these keys are overwritten with val.
        for (K key : keys)
            map.put(key, val);
    }
    
    /**
     * Returns a map with the mappings k -> {@code val} for every {@code k} in {@code keys}.
     * @param keys
     * @param val
     * @return always an instance of {@code HashMap}
     */
    public static <K, V> HashMap<K, V> allSameValue(Collection<K> keys, V val) {
        HashMap<K, V> result = new HashMap<>();
        addAllSameValue(result, keys, val);
        return result;
    }
    
    /**
     * Given map m, returns the set of values mapped to by elements in {@code k}.
     * @param k
     * @param m
     * @return
     */
    public static <K, V> HashSet<V> values(Collection<? extends K> k, Map<K, V> m) {
        HashSet<V> result = new HashSet<>();
        // Duplicates collapse into one element. A key absent from m adds null to the set.
        for (K element : k)
            result.add(m.get(element));
        return result;
    }
    
    /**
     * Gets the values in M corresponding to the keys in K, in the same order
     * @param k
     * @param m
     * @return 
     */
    public static <K, V> ArrayList<V> valuesAsList(Collection<? extends K> k, Map<K, V> m) {
        ArrayList<V> result = new ArrayList<>();
        // The list always has k.size() entries in k's iteration order, with null for each key
        // absent from m.
        for (K key : k)
            result.add(m.get(key));
        return result;
    }
    
    /**
    * Creates a map that maps any element to itself.
    * @param keys the elements
    * @return always an instance of {@code HashMap}
    */
    public static <T> HashMap<T, T> identityMap(Collection<T> keys) {
        HashMap<T, T> result = new HashMap<>();
        for (T key : keys)
            result.put(key, key);
        return result;
    }
    
    /**
     * Counting map: maps objects into non-negative integers
     * @param m counting map
     * @param c object
     * @return count of object in counting map.
     */
    public static <T> int cmCount(HashMap<T, Integer> m, T c) {
        Integer n = m.get(c);
        // An absent key counts as 0. Because cmSet removes zero counts, absent and zero mean the
        // same thing.
        return n == null ? 0 : n;
    }
    
    /**
     * Counting map: increments the count of object {@code c} by {@code u}.
     * @param m counting map
     * @param c object
     * @param u increment
     */
    public static <T> void cmIncrement(HashMap<T, Integer> m, T c, int u) {
        // u may be negative. If the new count is 0, the entry is removed.
        cmSet(m, c, cmCount(m, c) + u);
    }
    
    /**
     * Counting map: sets the count of object {@code c} to at least {@code u}.
     * @param m counting map
     * @param c object
     * @param u new count are max between existing count and {@code u}
     */
    public static <T> void cmMax(HashMap<T, Integer> m, T c, int u) {
        // Writes only when u is strictly greater than the current count, so u <= 0 never changes
        // an absent entry.
        if (cmCount(m, c) < u)
            cmSet(m, c, u);
    }
    
    /**
     * Counting map: sets the count of object {@code c} to {@code u}.
     * @param m counting map
     * @param c object
     * @param u new count
     */
    public static <T> void cmSet(HashMap<T, Integer> m, T c, int u) {
        // Zero counts are never stored, so the map's size equals the number of objects with a
        // nonzero count.
        if (u == 0)
            m.remove(c);
        else
            m.put(c, u);
    }
    
    /**
     * Creates a map from the elements in {@code list} to their indexes in {@code list}.
     * If {@code list} has any duplicates, only the first copy's index is retained.
     * @param list list of entries (not necessarily distinct).
     * @return a map from entries to their index in {@code list} (first copy of duplicates).
     */
    public static <T> HashMap<T, Integer> indexMap(List<T> list) {
        HashMap<T, Integer> result = new HashMap<>();
        
        // Walks from the end so that earlier copies of a duplicate overwrite later ones, leaving
        // the first index. For [a, b, a] the result is {a=0, b=1}.
        int idx = list.size();
        ListIterator<T> iterator = list.listIterator(list.size());
        while (iterator.hasPrevious()) {
            T t = iterator.previous();
            idx -= 1;
            result.put(t, idx);
        }
        
        return result;
    }
    
    public static <T> HashMap<T, Integer> indexMap(T[] ray) {
        HashMap<T, Integer> result = new HashMap<>();
        
        // Same backward walk as the List version, so the first index of a duplicate is kept.
        for (int i = ray.length - 1; i >= 0; i--)
            result.put(ray[i], i);
        return result;
    }
    
    /**
     * Compares maps p and q on the keys in request
     * @param keys
     * @param p
     * @param q
     * @return true if p and q have equal values for every key in keys
     */
    public static <K, V> boolean compatible(Collection<? extends K> keys, Map<? extends K, ? extends V> p, Map<? extends K, ? extends V> q) {
        // Every key must have a non-null value in p, or get(u).equals throws. An empty keys
        // collection returns true.
        for (K u : keys)
            if (!p.get(u).equals(q.get(u)))
                return false;
        return true;
    }
    
    /**
     * Construct a map, given a list of keys and a list of values.
     * @param keys
     * @param values
     * @return 
     */
    public static <K, V> HashMap<K, V> constructMap(
            List<K> keys, List<V> values) {
        HashMap<K, V> result = new HashMap<>();
        // Driven by keys.size(): values must be at least that long, and extra values are ignored.
        // A repeated key keeps its last value.
        for (int i = 0; i < keys.size(); i++)
            result.put(keys.get(i), values.get(i));
        return result;
    }
}
