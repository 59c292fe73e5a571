package mark.core.math;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** A general one-dimensional interval.
 * Intervals can be closed, open or half-closed, and can have infinite bounds.
 * Empty intervals are allowed.
 */
public final class Interval implements Cloneable,Comparable
{

  public boolean equals(Object aOther)
  { 
    if (!(aOther instanceof Interval))
      return false;
    Interval other = (Interval)aOther;
    // Compares the raw fields, so two empty intervals with different bounds, such as [2,1] and
    // [5,0], are not equal.
    return (fLowerOpen==other.fLowerOpen)&&(fLower==other.fLower)&&(fUpper==other.fUpper)&&(fUpperOpen==other.fUpperOpen);
  }
	
  public String toString()
  { return (fLowerOpen?"(":"[")+fFormat.format(fLower)+","+fFormat.format(fUpper)+(fUpperOpen?")":"]");
  }
  

  /**
   * All fields are set only in the constructor and never changed, so the instance itself is
   * returned instead of a copy.
   */
  public Object clone()
   throws CloneNotSupportedException
  { return this; }

  /**
   * Mixes the same four fields that equals compares.
   */
  public int hashCode()
  { return Boolean.valueOf(fLowerOpen).hashCode()^Double.valueOf(fLower==0?0.0:fLower).hashCode()^Double.valueOf(fUpper==0?0.0:fUpper).hashCode()^Boolean.valueOf(fUpperOpen).hashCode();
  }
  
	public int compareTo(Object aOther)
	{	Interval other = (Interval)aOther;
		// Orders by lower bound, then by upper bound. At equal values a closed lower bound ranks
		// first and an open upper bound ranks first, so [0,1) < [0,1] < (0,1]. A non-Interval
		// argument throws ClassCastException.
		int lower = compareLower(this,other);   
		if (lower!=0)
			return lower;
		return compareUpper(this,other);
	}
    private static DecimalFormat fFormat;
    private boolean fLowerOpen;
    private double fLower;
    private double fUpper;
    private boolean fUpperOpen;
    private static Interval fTrivialInterval;
    static
    { DecimalFormatSymbols sym = new DecimalFormatSymbols(Locale.ROOT);
      sym.setInfinity("inf");
      // At most six fractional digits and no trailing zeros: 0.25 prints as 0.25 and 1/3 as
      // 0.333333. Infinities print with the symbol inf, e.g. [0,inf).
      fFormat = new DecimalFormat("0.######",sym);
      // trivialInterval() hands out this one shared (-inf,+inf) instance.
      fTrivialInterval = new Interval(true,Double.NEGATIVE_INFINITY,Double.POSITIVE_INFINITY,true);
    }
	
  /** Construct interval: do not check consistency.
   * @param aLowerOpen Is the lower bound open?
   * @param aLower Lower value.
   * @param aUpper Upper value.
   * @param aUpperOpen Is the upper bound open?
   */
  public Interval(boolean aLowerOpen,double aLower,double aUpper,boolean aUpperOpen)
  { fLowerOpen = aLowerOpen;
    fLower = aLower;
    fUpper = aUpper;
    fUpperOpen = aUpperOpen;
  }

  /** Is the interval empty?
   */
  public boolean empty()
  { return (fLower>fUpper)||((fLower==fUpper)&&(!closedClosed()));
  }

  /** Is the interval the full real line?
   */
  public boolean full()
  { return (fLower==Double.NEGATIVE_INFINITY)&&(fUpper==Double.POSITIVE_INFINITY);
  }
  
  /** Is the interval lower-open?
   */
  public boolean lowerOpen()
  { return fLowerOpen;
  }

  /** Is the interval upper-open?
   */
  public boolean upperOpen()
  { return fUpperOpen;
  }

  /** Is the interval open-open?
   */
  public boolean openOpen()
  { return fLowerOpen&fUpperOpen;
  }

  /** Is the interval open-closed?
   */
  public boolean openClosed()
  { return fLowerOpen&(!fUpperOpen);
  }

  /** Is the interval closed-open?
   */
  public boolean closedOpen()
  { return !fLowerOpen&fUpperOpen;
  }

  /** Is the interval closed-closed?
   */
  public boolean closedClosed()
  { return (fLowerOpen==false)&(fUpperOpen==false);
  }

  /** Get the lower bound.
   */
  public double lower()
  { return fLower;
  }

  /** Get the upper bound.
   */
  public double upper()
  { return fUpper;
  }

  /** Return some number in the interval.
   * Finite intervals give their midpoint; a half-infinite interval gives
   * its finite bound moved by 1 into the interval; the full line gives 0.
   * Throws an exception if the interval is empty.
   */
  public double someValue()
   throws Exception
  { if (empty())
    { throw new Exception("Interval is empty.");
    }

    double value;
    // The emptiness check above ensures lower <= upper here, so the result lies inside. For
    // example, [2,6] gives 4, [2,2] gives 2, (-inf,3) gives 2 and [5,inf) gives 6.
    if (this.lower()==Double.NEGATIVE_INFINITY)
    { if (this.upper()==Double.POSITIVE_INFINITY)
        value = 0;
      else
        value = this.upper()-1;
    }
    else
    { if (this.upper()==Double.POSITIVE_INFINITY)
        value = fLower+1;
      else
        value = (fLower+fUpper)/2;
    }
    return value;
  }

  /** Does the interval precede the other value, or is the upper interval bound the other value, and the upper bound is not closed?
   */
  public boolean precedes(double other)
  { return !empty()&&((upper()<other)||((upper()==other)&&upperOpen()));
  }

  /** Does the interval follow the other value, or is the lower interval bound the other value, and the lower bound is not closed?
   */
  public boolean follows(double other)
  { return !empty()&&((lower()>other)||((lower()==other)&&lowerOpen()));
  }

  /** Does the interval contain the other value?
   */
  public boolean contains(double other)
  { return !empty()&&!precedes(other)&&!follows(other);
  }

  /** Get a trivial instance of interval
   * having infinities as bounds.
   */
  public static Interval trivialInterval()
  { return fTrivialInterval;
  }

  /** Are the two intervals adjacent?
   * @param x Interval 1.
   * @param y Interval 2.
   */
  public static boolean adjacent(Interval x,Interval y)
  { return !x.empty()&&!y.empty()&&(((x.fUpper==y.fLower)&&(x.fUpperOpen!=y.fLowerOpen))||((y.fUpper==x.fLower)&&(y.fUpperOpen!=x.fLowerOpen)));
  }

  /** Intersect intervals.
   * @param x1 First interval.
   * @param x2 Second interval.
   * @return Intersection of intervals.
   */
  public static Interval intersection(Interval x1,Interval x2)
  { if (x1.empty())
      return x1;
    else
    if (x2.empty())
      return x2;
    else
    { Interval lower = compareLower(x1,x2)>=0 ? x1 : x2;
      // Keeps the tighter bound on each side. At equal values the open bound wins, because
      // compareLower and compareUpper rank it as tighter. Example: [0,2) and (0,3] give (0,2).
      // Disjoint inputs such as [0,1] and [2,3] give [2,1], which empty() reports as empty.
      Interval upper = compareUpper(x1,x2)<=0 ? x1 : x2;
      return new Interval(lower.lowerOpen(),lower.lower(),upper.upper(),upper.upperOpen());
    }
  }

  /** Combine intervals into the smallest interval covering both.
   * @param x1 First interval.
   * @param x2 Second interval.
   * @return Combined interval.
   */
  public static Interval combine(Interval x1,Interval x2)
  { if (x1.empty())
      return x2;
    else
    if (x2.empty())
      return x1;
    else
    { Interval lower = compareLower(x1,x2)<=0 ? x1 : x2;
      // Keeps the looser bound on each side, so any gap between the inputs is covered: [0,1] and
      // [2,3] give [0,3]. An empty argument is ignored and the other one is returned unchanged.
      Interval upper = compareUpper(x1,x2)>=0 ? x1 : x2;
      return new Interval(lower.lowerOpen(),lower.lower(),upper.upper(),upper.upperOpen());
    }
  }

  /** Compare lower bounds of two intervals.
   * @return &lt;0 if lower bound is smaller, &gt;0 if larger, 0 if equal.
   */
  public static int compareLower(Interval x1,Interval x2)
  { if (x1.lower()<x2.lower())
      return -1;
    else
    if (x1.lower()>x2.lower())
      return 1;
    else
    if (!x1.lowerOpen()&x2.lowerOpen())
      return -1;
    else
    if (x1.lowerOpen()&!x2.lowerOpen())
      return 1;
    else
      return 0;
  }

  /** Compare upper bounds of two intervals.
   * @return &lt;0 if upper bound is smaller, &gt;0 if larger, 0 if equal.
   */
  public static int compareUpper(Interval x1,Interval x2)
  { if (x1.upper()<x2.upper())
      return -1;
    else
    if (x1.upper()>x2.upper())
      return 1;
    else
    if (x1.upperOpen()&!x2.upperOpen())
      return -1;
    else
    if (!x1.upperOpen()&x2.upperOpen())
      return 1;
    else
      return 0;
  }
}
