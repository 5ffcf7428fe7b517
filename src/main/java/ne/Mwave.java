/*
 * Bundles an origin, target name, motion, angles, time, segment, direction and a live flag in
 * fields read and written directly.
 */
package ne;

import java.awt.geom.Point2D;

	class Mwave
	{
		Point2D.Double origin;
		String target;
		double radius;
		double speed;
		double power;
		double maxang;
		double zero;
		double Pang;
		double Cang;
		double Rang;
		double Gang;
		long time;
		int seg;
		int dir;
		boolean live;
	}
