package ne;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import robocode.TeamRobot;

	/**
	 * Base robot class of Chimera: a TeamRobot with a debug painting helper.
	 */
	public class utils extends TeamRobot
	{
		/** drawCircle(...): draws a circle of the given radius around centre on the battlefield **/
		void drawCircle(Point2D.Double centre, double radius, Color colour){
			Graphics2D g = getGraphics();
			g.setColor(colour);
			g.drawOval((int)(centre.x - radius), (int)(centre.y - radius), (int)(radius * 2), (int)(radius * 2));
		}
	}
