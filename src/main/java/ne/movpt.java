/*
 * Holds a name, a position and a weight, with no behavior.
 */
package ne;

	class movpt
	{
		String name;
		double x;
		double y;
		double weight;
	}
