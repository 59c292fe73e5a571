package mark.core.math;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Partition of an interval into consecutive intervals,
 * stored as the overall lower bound and the upper bound of each interval.
 */
public final class Partition implements Comparable
{

	public boolean equals(Object aOther)
  {	if (!(aOther instanceof Partition))
  		return false;
  	Partition other = (Partition)aOther;
  	// The length check comes first so the loop below can index the other partition's arrays.
  	if ((fOverallLower!=other.fOverallLower)||(fOverallLowerOpen!=other.fOverallLowerOpen)||(length()!=other.length()))
  		return false;
  	for (int i=0; i<fUpper.length; i++)
  		if ((fUpper[i]!=other.fUpper[i])||(fUpperOpen[i]!=other.fUpperOpen[i]))
  			return false;
  	return true;
  }
  
	public String toString()
	{ return "{"+mark.core.text.Util.join(",",allIntervals())+"}";
	}

	public int compareTo(Object aOther)
	{	Partition other = (Partition)aOther;
		int lower = compareLower(fOverallLower,fOverallLowerOpen,other.fOverallLower,other.fOverallLowerOpen);
		if (lower!=0)
			return lower;
		// Orders by overall lower bound, then by number of intervals, then by upper bounds
		// pairwise.
		int lengthComparison = (length()<other.length())?-1:((length()>other.length())?1:0);
		if (lengthComparison!=0)
			return lengthComparison;
		for (int i=0; i<fUpper.length; i++)
		{ int upper = compareUpper(fUpper[i],fUpperOpen[i],other.fUpper[i],other.fUpperOpen[i]);
			if (upper!=0)
				return upper;
		}
		return 0;
	}
		
  /**
   * Pairs a bound value with its openness so Arrays.sort can order bounds by compareUpper.
   */
  private static class UpperBound implements Comparable
  {
    double fBound;
    boolean fOpen;

    public UpperBound(double aBound,boolean aOpen)
    { fBound = aBound;
      fOpen = aOpen;
    }

    public int compareTo(Object aOther)
    { UpperBound other = (UpperBound)aOther;
      return compareUpper(fBound,fOpen,other.fBound,other.fOpen);
    }

    public boolean equals(Object aOther)
    { UpperBound other = (UpperBound)aOther;
      return (fBound==other.fBound)&&(fOpen==other.fOpen);
    }
  }

  /**
   * trivialPartition() hands out this one shared (-inf,+inf) instance.
   */
  private static Partition fTrivialPartition
      = new Partition();
    
  /** Overall lower bound is open?
    */
  private boolean fOverallLowerOpen;

  /** Overall lower bound value.
    */
  private double fOverallLower; 

  /** Upper bounds for each consequent interval.
    */
  private double[] fUpper;

  /** Upper bound is open?
    */
  private boolean[] fUpperOpen; 

  /** Null-partition constructor.
    * Partition has the single interval (-inf,+inf).
    */
  private Partition()
  { this(true,Double.NEGATIVE_INFINITY,new double[]{Double.POSITIVE_INFINITY},new boolean[]{true});
  }
  
  /** Single-interval partition constructor.
   * @param aOverallLowerOpen Overall lower bound is open?
   * @param aOverallLower Overall lower value.
   * @param aOverallUpper Overall upper value.
   * @param aOverallUpperOpen Overall upper bound is open?
   */
  public Partition(boolean aOverallLowerOpen,double aOverallLower,double aOverallUpper,boolean aOverallUpperOpen)
  { this(aOverallLowerOpen,aOverallLower,new double[]{aOverallUpper},new boolean[]{aOverallUpperOpen});
  }

  /** Construct partition from given set of intervals, with minimal consistency checking.
   *
   * @param aOverallLowerOpen: Is the lower overall bound open?
   * @param aOverallLower: Lower overall bound value.
   * @param aUpper: Array of upper intervals values.
   * @param aUpperOpen: Array of upper interval openedness/closedness.
   */
  private Partition(boolean aOverallLowerOpen,double aOverallLower,double[] aUpper,boolean[] aUpperOpen)
  {
    // Interval i runs from fUpper[i-1] to fUpper[i], and its lower openness is the negation of
    // fUpperOpen[i-1], so neighbouring intervals neither overlap nor leave a gap. The arrays are
    // stored, not copied, so callers must not change them afterwards.
    fOverallLowerOpen = aOverallLowerOpen;
    fOverallLower = aOverallLower;
    fUpper = aUpper;
    fUpperOpen = aUpperOpen;
  }

  /** Construct partition from given set of semi-closed intervals, with minimal consistency checking.
   *
   * @param aIntervals Array of intervals.
   */
  public Partition(Interval[] aIntervals)
  { fOverallLowerOpen = aIntervals[0].lowerOpen();
    // Only the first interval's lower bound is read; every other lower bound is implied by the
    // previous upper bound. An empty array throws ArrayIndexOutOfBoundsException.
    fOverallLower = aIntervals[0].lower();
    fUpper = new double[aIntervals.length];
    fUpperOpen = new boolean[aIntervals.length];
    for (int i=0; i<fUpper.length; i++)
    { fUpper[i] = aIntervals[i].upper();
      fUpperOpen[i] = aIntervals[i].upperOpen();
    }
  }

  /** Construct partition from given set of semi-closed intervals, with minimal consistency checking.
   *
   * @param aIntervalVector List of intervals in order.
   */
  public Partition(List<Interval> aIntervalVector)
  { fOverallLowerOpen = aIntervalVector.get(0).lowerOpen();
    // Same scheme as the array constructor; an empty list throws at get(0).
    fOverallLower = aIntervalVector.get(0).lower();
    fUpper = new double[aIntervalVector.size()];
    fUpperOpen = new boolean[aIntervalVector.size()];
    int i = 0;
    for (Interval interval: aIntervalVector)
    { fUpper[i] = interval.upper();
      fUpperOpen[i++] = interval.upperOpen();
    }
  }

  /** Construct partition of [0,1) from widths of intervals.
   * The widths of the intervals must sum up to 1, but this is not checked;
   * the last upper bound is set to 1.
   * @param aWidth Array of partition interval widths.
   */
  public Partition(double[] aWidth)
  { fOverallLowerOpen = false;
    fOverallLower = 0;
    fUpper = new double[aWidth.length];
    // Widths {0.2,0.3,0.5} give [0,0.2),[0.2,0.5),[0.5,1). For a single width, this value is
    // overwritten by 1 below.
    fUpper[0] = aWidth[0];
    for (int i=1; i<aWidth.length-1; i++)
      fUpper[i] = fUpper[i-1]+aWidth[i];
    // The last bound is forced to exactly 1 rather than summed, so rounding in the running sum
    // cannot move the end of the partition.
    fUpper[aWidth.length-1] = 1;
    fUpperOpen = new boolean[aWidth.length];
    Arrays.fill(fUpperOpen,true);
  }
  
  /** Get the everywhere defined partition.
   * The partition has the single entire real line as its interval.
   */
  public static Partition trivialPartition()
  { return fTrivialPartition;
  }
  
  /**
   * Only the first aBounds entries are used, and aBounds must be at least 1. Bounds are sorted and
   * exact duplicates (same value and openness) dropped. 1) and 1] are distinct, so both are kept
   * and produce a one-point interval [1,1].
   */
  protected static Partition constructFromUpperBounds(boolean aOverallLowerOpen,double aOverallLower,double[] aUpperBound,boolean[] aUpperOpen,int aBounds)
  {
    // Sort upper interval bounds.
    UpperBound[] bound = new UpperBound[aBounds];
    for (int i=0; i<aBounds; i++)
      bound[i] = new UpperBound(aUpperBound[i],aUpperOpen[i]);

    Arrays.sort(bound);

    // Remove duplicates.
    int segment = 1;
    // The first pass only counts distinct bounds to size the arrays; the second pass fills them.
    for (int i=1; i<aBounds; i++)
    { if (!(bound[i].equals(bound[i-1])))
      { segment++;
      }
    }
    double[] upperBound = new double[segment];
    boolean[] upperOpen = new boolean[segment];
    upperBound[0] = bound[0].fBound;
    upperOpen[0] = bound[0].fOpen;
    segment = 1;
    // Stops once every distinct slot is filled, so trailing duplicates are never visited.
    for (int i=1; segment<upperBound.length; i++)
    { if (!(bound[i].equals(bound[i-1])))
      { upperBound[segment] = bound[i].fBound;
        upperOpen[segment++] = bound[i].fOpen;
      }
    }
    
    return new Partition(aOverallLowerOpen,aOverallLower,upperBound,upperOpen);
    
  }
  
  /** Construct a new refinement partition from the intersections of the given partitions.
   * The overall bounds are taken from the left partition.
   * @param aLeft The "left" Partition object.
   * @param aRight The "right" Partition object.
   */
  public static Partition constructFromPartitions(Partition aLeft,Partition aRight)
  {
    // Each partition's last bound is excluded from the merge and only the left one is added at the
    // end, hence the -1 in the capacity.
    double[] upperBound = new double[aLeft.fUpper.length+aRight.fUpper.length-1];
    boolean[] upperOpen = new boolean[aLeft.fUpper.length+aRight.fUpper.length-1];

    // Merge sorted arrays of upper bounds.
    int currentIndex = 0;
    int indexLeft = 0;
    int indexRight = 0;
    boolean sortResult;
    // Merges the inner bounds of both partitions. Once one side reaches its last bound, the rest
    // of the other side's inner bounds are taken without comparison.
    while (!((indexLeft==aLeft.fUpper.length-1)&&(indexRight==aRight.fUpper.length-1)))
    { if (indexLeft==aLeft.fUpper.length-1)
      { sortResult = false;
      }
      else
      if (indexRight==aRight.fUpper.length-1)
      { sortResult = true;
      }
      else
      { int comparison = compareUpper(aLeft.fUpper[indexLeft],aLeft.fUpperOpen[indexLeft],aRight.fUpper[indexRight],aRight.fUpperOpen[indexRight]);
        if (comparison<0)
          sortResult = true;
        else
        if (comparison>0)
          sortResult = false;
        else
        { sortResult = true;
          // A bound present in both partitions is taken once, from the left, and the right copy is
          // skipped.
          indexRight++;
        }
      }

      if (sortResult)
      { upperBound[currentIndex] = aLeft.fUpper[indexLeft];
        upperOpen[currentIndex++] = aLeft.fUpperOpen[indexLeft++];
      } // end if
      else
      { upperBound[currentIndex] = aRight.fUpper[indexRight];
        upperOpen[currentIndex++] = aRight.fUpperOpen[indexRight++];
      } // end else
    } // end while
        
    // Overall upper bound taken from the left partition.
    upperBound[currentIndex] = aLeft.fUpper[aLeft.fUpper.length-1];
    upperOpen[currentIndex++] = aLeft.fUpperOpen[aLeft.fUpperOpen.length-1];
    // Left bounds 1),3) and right bounds 1),2),3) fill only 3 of 4 slots (1),2),3)), so the arrays
    // are shrunk.
    if (currentIndex==upperBound.length)
      return new Partition(aLeft.fOverallLowerOpen,aLeft.fOverallLower,upperBound,upperOpen);
    else
    { // Shrink arrays to the number of bounds used.
      double[] newUpperBound = new double[currentIndex];
      boolean[] newUpperOpen = new boolean[currentIndex];
      System.arraycopy(upperBound,0,newUpperBound,0,currentIndex);
      System.arraycopy(upperOpen,0,newUpperOpen,0,currentIndex);
      return new Partition(aLeft.fOverallLowerOpen,aLeft.fOverallLower,newUpperBound,newUpperOpen);
    }
  }

  /** Construct a refinement-of-all partition from a list of Partition objects.
   * The overall bounds are taken from the first partition.
   */
  public static Partition constructFromPartitions(ArrayList<Partition> aPartitions)
  { int size = 1;
    // Capacity is one slot for the first partition's overall upper bound plus every inner bound of
    // every partition. An empty list throws at get(0).
    for (Partition partition: aPartitions)
      size += partition.length()-1;

    Partition first = aPartitions.get(0);
    boolean lowerOpen = first.nthLowerOpen(0);
    double lower = first.nthLower(0);
    
    double[] upperBound = new double[size];
    boolean[] upperOpen = new boolean[size];
    // The overall upper bound is put first, but the sort in constructFromUpperBounds moves it into
    // place.
    upperBound[0] = first.nthUpper(first.length()-1);
    upperOpen[0] = first.nthUpperOpen(first.length()-1);
    int ind = 1;
    for (Partition partition: aPartitions)
    { for (int i=0; i<partition.length()-1; i++)
      { upperBound[ind] = partition.nthUpper(i);
        upperOpen[ind++] = partition.nthUpperOpen(i);
      }
    }

    return constructFromUpperBounds(lowerOpen,lower,upperBound,upperOpen,upperBound.length);    
  }

  /** Construct a partition from a given list of intervals.
   * @param aOverallLowerOpen Is the (overall) lower bound open?
   * @param aOverallLower Lower overall bound value.
   * @param aOverallUpper Upper overall bound value.
   * @param aOverallUpperOpen Is the (overall) upper bound open?
   * @param aIntervals Interval data.
   */
  public static Partition constructFromIntervals(boolean aOverallLowerOpen,double aOverallLower,double aOverallUpper,boolean aOverallUpperOpen,ArrayList<Interval> aIntervals)
  { double[] upperBound = new double[2*aIntervals.size()+1];
    // Each interval adds at most two bounds, plus one slot for the overall upper bound.
    boolean[] upperOpen = new boolean[2*aIntervals.size()+1];

    upperBound[0] = aOverallUpper;
    upperOpen[0] = aOverallUpperOpen;
    int ind = 1;
    for (Interval interval: aIntervals)
    { if ((interval.lower()!=aOverallLower)||(interval.lowerOpen()!=aOverallLowerOpen))
      { upperBound[ind] = interval.lower();
        // A lower bound becomes the upper bound of the piece before it, with openness flipped: a
        // closed lower bound at 2 ends the previous piece with 2).
        upperOpen[ind++] = !interval.lowerOpen();
      }
      if ((interval.upper()!=aOverallUpper)||(interval.upperOpen()!=aOverallUpperOpen))
      { upperBound[ind] = interval.upper();
        upperOpen[ind++] = interval.upperOpen();
      }    
    }

    // Passing ind makes the unused trailing slots ignored. Example: overall [0,10) with interval
    // [2,5) gives bounds 10),2),5) and thus [0,2),[2,5),[5,10).
    return constructFromUpperBounds(aOverallLowerOpen,aOverallLower,upperBound,upperOpen,ind);
  }

  /** Get overall lower bound value.
   * @return Value of the first interval's lower bound.
   */
  public double overallLower()
  { return nthLower(0);
  }
  
  /** Overall lower bound is open?
   * @return True if the first interval's lower bound is open.
   */
  public boolean overallLowerOpen()
  { return nthLowerOpen(0);
  }

  /** Get overall upper bound value.
   * @return Value of the last interval's upper bound.
   */
  public double overallUpper()
  { return nthUpper(length()-1);
  }

  /** Overall upper bound is open?
   * @return True if the last interval's upper bound is open.
   */
 public boolean overallUpperOpen()
  { return nthUpperOpen(length()-1);
  }
 
  /** Compare upper bounds.
   * @param aV1 Value of 1st upper bound.
   * @param aO1 Openedness of 1st upper bound.
   * @param aV2 Value of 2nd upper bound.
   * @param aO2 Openedness of 2nd upper bound.
   * @return Comparison: &lt;0 if 1st is smaller, &gt;0 if 1st is larger, 0 if equal.
   */
  private static int compareUpper(double aV1,boolean aO1,double aV2,boolean aO2)
  { int result = Double.compare(aV1,aV2);
    // Double.compare orders -0.0 before 0.0 and NaN after every other value. At equal values an
    // open bound ranks lower: 1) < 1].
    if (result!=0)
      return result;
    if (!aO2&aO1)
      return -1;
    else
    if (aO2&!aO1)
      return 1;
    else
      return 0;
  }
 
  /** Compare lower bounds.
   * @param aV1 Value of 1st lower bound.
   * @param aO1 Openedness of 1st lower bound.
   * @param aV2 Value of 2nd lower bound.
   * @param aO2 Openedness of 2nd lower bound.
   * @return Comparison: &lt;0 if less, &gt;0 if greater, 0 if equal.
   */
  private static int compareLower(double aV1,boolean aO1,double aV2,boolean aO2)
  { int result = Double.compare(aV1,aV2);
    // At equal values a closed bound ranks lower: [1 < (1.
    if (result!=0)
      return result;
    if (!aO1&aO2)
      return -1;
    else
    if (aO1&!aO2)
      return 1;
    else
      return 0;
  }
 
 
  /** Get the number of intervals.
   */
  public int length()
  { return fUpper.length;
  }

  /** Is the nth interval's lower bound open?
   * @param aN Partition interval index (starting from 0 as the first interval).
   */
  public boolean nthLowerOpen(int aN)
  { return aN==0 ? fOverallLowerOpen : !fUpperOpen[aN-1];
  }

  /** Get the nth interval's lower value.
   * @param aN Partition interval index (starting from 0 as the first interval).
   */
  public double nthLower(int aN)
  { return aN==0 ? fOverallLower : fUpper[aN-1];
  }

  /** Get the nth interval's upper value.
   * @param aN Partition interval index (starting from 0 as the first interval).
   */
  public double nthUpper(int aN)
  { return fUpper[aN];
  }

  /** Is the nth interval's upper bound open?
   * @param aN Partition interval index (starting from 0 as the first interval).
   */
  public boolean nthUpperOpen(int aN)
  { return fUpperOpen[aN];
  }

  /** Get the nth interval.
   * @param aN Partition interval index (starting from 0 as the first interval).
   */
  public Interval nthInterval(int aN)
  { return new Interval(nthLowerOpen(aN),nthLower(aN),nthUpper(aN),nthUpperOpen(aN));
  }

  /** Get all intervals.
   */
  public Interval[] allIntervals()
  { Interval[] result = new Interval[length()];
    for (int i=0; i<result.length; i++)
      result[i] = nthInterval(i);
    return result;
  }


  /** Selects interval containing the given value.
   * @param aUValue Value to search for.
   * @return The index to the selected interval, or -1 if no interval contains the value.
   */
  public int select(double aUValue)
  { // Binary search.
    // The binary search relies on intervals being ordered and non-overlapping. In
    // [0,0.2),[0.2,0.5),[0.5,1), select(0.2) returns 1, while select(1) and any value outside the
    // overall bounds return -1.
    int lower = 0;
    int upper = length()-1;
    int middle;

    boolean lowerOpen;
    double lowerValue;
    double upperValue;
    boolean upperOpen;

    while (lower<=upper)
    { middle = (lower+upper)/2;
      lowerOpen = nthLowerOpen(middle);
      lowerValue = nthLower(middle);
      upperValue = nthUpper(middle);
      upperOpen = nthUpperOpen(middle);
      if ((lowerValue>aUValue)||((lowerValue==aUValue)&&lowerOpen))
        upper = middle-1;
      else
      if ((upperValue<aUValue)||((upperValue==aUValue)&&upperOpen))
        lower = middle+1;
      else
        return middle;
    }

    return -1;
  }

  /** Get the index of the interval whose lower bound equals the given bound.
   * @param aBound Lower bound value to search the interval for.
   * @param aOpen Interval lower bound openness.
   * @return The index to the selected interval, or -1 if no interval has that lower bound.
   */
  public int lowerBoundToIndex(double aBound,boolean aOpen)
  { // Binary search.
    int lower = 0;
    int upper = length()-1;
    int middle;
    int comparison;

    while (lower<=upper)
    { middle = (lower+upper)/2;
      // Only an exact match of value and openness counts: in the partition above, (0.2,false)
      // returns 1 and (0.2,true) returns -1.
      comparison = compareLower(aBound,aOpen,nthLower(middle),nthLowerOpen(middle));
      if (comparison<0 )
        upper = middle-1;
      else
      if (comparison>0)
        lower = middle+1;
      else
        return middle;
    }

    return -1;
  }

  /** Get the index of the interval whose upper bound equals the given bound.
   * @param aBound Upper bound value to search the interval for.
   * @param aOpen Interval upper bound openness.
   * @return The index to the selected interval, or -1 if no interval has that upper bound.
   */
  public int upperBoundToIndex(double aBound,boolean aOpen)
  { // Binary search.
    int lower = 0;
    int upper = length()-1;
    int middle;
    int comparison;

    while (lower<=upper)
    { middle = (lower+upper)/2;
      // As with lower bounds, both value and openness must match: (0.5,true) returns 1 and
      // (0.5,false) returns -1.
      comparison = compareUpper(aBound,aOpen,nthUpper(middle),nthUpperOpen(middle));
      if (comparison<0 )
        upper = middle-1;
      else
      if ((comparison)>0)
        lower = middle+1;
      else
        return middle;
    }

    return -1;
  }
}
