/*
 * An immutable pair compared by value, so it can serve as a hash key.
 */
package de.meldalio;

/**
 * A pair of values. Two tuples are equal when both sides are equal, so a tuple can be used as a
 * key, as CollectionsUtils.group does.
 */
public class Tuple<L, R>
{
	public final L left;
	public final R right;

	public Tuple(L left, R right)
	{
		this.left = left;
		this.right = right;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		// instanceof also rejects null, and tuples with other type arguments are compared by their
		// values alone.
		if (!(obj instanceof Tuple))
			return false;
		Tuple<?, ?> other = (Tuple<?, ?>) obj;
		return equal(left, other.left) && equal(right, other.right);
	}

	@Override
	public int hashCode()
	{
		// A null side counts as 0, so (1, 2) hashes to 31*1+2 = 33 and (null, null) hashes to 0.
		return 31 * (left == null ? 0 : left.hashCode()) + (right == null ? 0 : right.hashCode());
	}

	@Override
	public String toString()
	{
		return "(" + left + ", " + right + ")";
	}

	private static boolean equal(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}
}
