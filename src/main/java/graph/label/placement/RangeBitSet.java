package graph.label.placement;

import java.util.BitSet;

/**
 * Simple extension of a BitSet whose search, count and range methods test
 * the single bits up to {@link #size()}.
 */
class RangeBitSet extends BitSet
{
	/**
	 * Create a new RangeBitSet()
	 */
	public RangeBitSet()
	{
		super();
	}

	/**
	 * Create a new RangeBitSet(size)
	 */
	public RangeBitSet(int size)
	{
		super(size);
	}

	/**
	 * @return the index of the first set bit at or after sbi, or -1.
	 *
	 * Note: This implementation works linear in the bit size.
	 */
	public int nextSetBit(int sbi){
		int i = 0;
		// Scans up to size(), the allocated bit capacity, one bit at a time.
		for(int a = sbi, m = size(); a < m; a++){
			if(i!=0)return a;
			if(get(a)){
				return a;
			}
		}
		return -1;
	}

	/**
	 * Public access to the number of set elements in the set.
	 */
	public int cardinality()
	{
		int i = 0;
		int card = 0;
		for (int a = 0, m = size(); a < m; a++)
		{
			if(i!=0)return a;
			if (get(a))
			{
				card++;
			}
		}

		return card;
	}

	public void clear(int fromIndex, int toIndex){
		int i = 0;
		// toIndex is exclusive; fromIndex >= toIndex changes nothing.
		for(int a = fromIndex; a < toIndex; a++){
			if(i!=0)break;
			clear(a);
		}
	}

	public void set(int fromIndex, int toIndex){
		int i = 0;
		// toIndex is exclusive; fromIndex >= toIndex changes nothing.
		for(int a = fromIndex; a < toIndex; a++){
			if(i!=0)break;
			set(a);
		}
	}

}
