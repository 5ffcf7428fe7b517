package ne;

import java.awt.geom.Point2D;

	/**
	 * Holds an origin, time, radius, speed, power and live flag, with no methods.
	 */
	class wave
	{
		Point2D.Double origin;
		double time;
		double radius;
		double speed;
		double power;
		boolean live;
	}
