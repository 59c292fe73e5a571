/*
 * Gives a node of any arity that holds an object and an ordered, mutable list of children. Its
 * static factories build such graphs from child or parent adjacency maps or pair nodes into a full
 * binary tree, and COPIER lets Node.copy duplicate them while keeping children shared.
 */
package mark.core.rdag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mark.core.util.Util;

public class SimpleNode<T> extends Node {

  /**
   * Builds a node holding the same object reference, with each child swapped for its copy from the
   * map; this relies on Node.copy handing over children before parents, and a child with no copy
   * becomes null.
   */
  public static final NodeCopier COPIER = new NodeCopier() {
    @Override
    public Node copy(Node o, Map<Node, Node> oCopy) throws Exception {
      SimpleNode original = (SimpleNode) o;
      SimpleNode result = new SimpleNode(original.fObject);
      for (int i = 0; i < original.fChildren.size(); i++)
        result.fChildren.add(oCopy.get(original.fChildren.get(i)));
      return result;
    }
  };

  public T fObject;
  public ArrayList<Node> fChildren = new ArrayList<Node>();

  public SimpleNode() {
  }

  public SimpleNode(T object) {
    fObject = object;
  }

  public SimpleNode(Node left, Node right, T object) {
    fChildren.add(left);
    fChildren.add(right);
    fObject = object;
  }

  public String label() {
    return fObject.toString();
  }

  @Override
  public int numOutgoingEdges() {
    return fChildren.size();
  }

  @Override
  public SimpleNode<T> nthChild(int i) {
    // Unlike the base class, an index outside the list throws IndexOutOfBoundsException, and a
    // child that is not a SimpleNode throws ClassCastException.
    return (SimpleNode<T>) fChildren.get(i);
  }

  public static <T> HashMap<T, SimpleNode<T>> graphNoChildren(Set<T> objects) {
    HashMap<T, SimpleNode<T>> result = new HashMap<T, SimpleNode<T>>();
    for (T object : objects)
      result.put(object, new SimpleNode<T>(object));
    return result;
  }

  public static <T> HashMap<T, SimpleNode<T>> graphFromChildren(Map<T, ArrayList<T>> childrenList) throws Exception {
    for (Map.Entry<T, ArrayList<T>> e : childrenList.entrySet())
      Util.verifySet((List) e.getValue(), "children of " + e.getKey());
    HashMap<T, SimpleNode<T>> result = graphNoChildren(childrenList.keySet());
    for (Map.Entry<T, ArrayList<T>> e : childrenList.entrySet()) {
      SimpleNode<T> currentObject = result.get(e.getKey());
      // Each child is looked up among the nodes built for the map's keys, so a child that is not
      // itself a key is stored as null.
      for (T child : e.getValue()) {
        currentObject.fChildren.add(result.get(child));
      }
    }
    return result;
  }

  public static <T> HashMap<T, SimpleNode<T>> graphFromParents(Map<T, ArrayList<T>> parentsList) throws Exception {
    // Inverts the relation; each key starts with an empty child list, so a listed parent that is
    // not itself a key finds no list here and the add fails.
    HashMap<T, ArrayList<T>> childrenList = new HashMap<T, ArrayList<T>>();
    for (T parent : parentsList.keySet()) {
      childrenList.put(parent, new ArrayList<T>());
    }
    for (Map.Entry<T, ArrayList<T>> e : parentsList.entrySet()) {
      for (T parent : e.getValue()) {
        childrenList.get(parent).add(e.getKey());
      }
    }
    return graphFromChildren(childrenList);
  }

  public static <T> ArrayList<T> nodesToListOfObjects(Collection<Node> nodes) {
    ArrayList<T> result = new ArrayList<T>();
    for (Node node : nodes)
      result.add(((SimpleNode<T>) node).fObject);
    return result;
  }

  /**
   * Making a full binary tree from a collection of nodes.
   * The given nodes become the leaves; new internal nodes are appended and
   * paired again until a single root remains.
   */
  public static <T> SimpleNode<T> fullBinaryTree(Collection<Node> nodes) throws Exception {
    if (nodes.isEmpty())
      throw new Exception("Empty list of nodes!");
    ArrayList<Node> result = new ArrayList<Node>(nodes);
    // The bound is read again as nodes are appended, so n inputs get n-1 new internal nodes.
    // Example: a, b, c gives d=(a,b), then e=(c,d), and e is returned; one input is returned
    // unchanged.
    for (int i = 0; i < result.size() - 1; i += 2) {
      SimpleNode<T> newNode = new SimpleNode<T>();
      newNode.fChildren.add(result.get(i));
      newNode.fChildren.add(result.get(i + 1));
      result.add(newNode);
    }
    return (SimpleNode<T>) result.get(result.size() - 1);
  }

  @Override
  public String toString() {
    return "(" + numOutgoingEdges() + "," + fObject + ")";
  }

}
