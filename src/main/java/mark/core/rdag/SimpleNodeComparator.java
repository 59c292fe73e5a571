/*
 * Orders SimpleNode instances by their fObject values using the given comparator; any other kind
 * of Node throws ClassCastException.
 */
package mark.core.rdag;

import java.util.Comparator;

public class SimpleNodeComparator implements Comparator<Node> {

  public SimpleNodeComparator(Comparator objectComparator) {
    fObjectComparator = objectComparator;
  }

  private Comparator fObjectComparator;

  public int compare(Node a, Node b) {
    return fObjectComparator.compare(((SimpleNode) a).fObject, ((SimpleNode) b).fObject);
  }
}
