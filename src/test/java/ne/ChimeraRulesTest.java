package ne;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import org.junit.Test;

import robocode.robotinterfaces.peer.ITeamRobotPeer;

/**
 * Chimera's rules on a robot that stands still at (100,100) heading north, through a stand-in
 * peer: a test-only proxy that answers position, heading, velocity, isTeammate and graphics.
 */
public class ChimeraRulesTest {
	BufferedImage field = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);

	Chimera chimera() {
		Graphics2D g = field.createGraphics();
		Chimera c = new Chimera();
		c.setPeer((ITeamRobotPeer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ITeamRobotPeer.class }, (p, m, a) -> switch (m.getName()) {
					case "getX", "getY" -> 100.0;
					case "getVelocity", "getBodyHeading" -> 0.0;
					case "isTeammate" -> ((String) a[0]).startsWith("mate");
					case "getGraphics" -> g;
					default -> null;
				}));
		Chimera.Bots = new Hashtable();
		Chimera.Fwidth = 800;
		Chimera.Fheight = 600;
		return c;
	}

	void stand(String name, double x, double y) {
		bot b = new bot();
		b.name = name; b.x = x; b.y = y; b.live = true;
		Chimera.Bots.put(name, b);
	}

	double powerAfterLOS(String name, double x, double y) {
		Chimera c = chimera();
		stand(name, x, y);
		c.firePower = 2;
		c.doLOS(0); // gun pointing north
		return c.firePower;
	}

	@Test
	public void lineOfSightHoldsFireOnlyForTeammatesOnTheGunLine() {
		assertEquals(0, powerAfterLOS("mate", 110, 300), 0);
		assertEquals(2, powerAfterLOS("mate", 300, 100), 0);
		assertEquals(2, powerAfterLOS("enemy", 100, 300), 0);
	}

	@Test
	public void cornerMovePaintsItsCornerCircle() {
		chimera().doCornerMove();
		// The nearest corner point is (87.5,87.5), drawn with radius 87.5: its right edge is at x 175.
		boolean green = false;
		for (int y = 80; y < 96; y++) { green |= field.getRGB(175, y) == Color.green.getRGB(); }
		assertTrue(green);
		assertNotEquals(Color.green.getRGB(), field.getRGB(88, 88));
	}
}
