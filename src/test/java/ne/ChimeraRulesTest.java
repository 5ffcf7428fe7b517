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
 * peer: a test-only proxy that answers position, heading, velocity, time, isTeammate and graphics.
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
					case "getTime" -> 10L;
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

	@Test
	public void turnsTheShortWayToAMovementPoint() {
		// Heading north, a point at 350 degrees is 10 degrees to the left: driven forward.
		assertEquals(1, chimera().turnTo(350));
	}

	/** Gang once one wave has met a target 550 away at the given offset from head-on, moving that way. */
	double aimAfterWave(double offset) {
		Chimera c = chimera();
		stand("enemy", 100 + 550 * Math.sin(0.7 + offset), 100 + 550 * Math.cos(0.7 + offset));
		bot t = c.target = (bot) Chimera.Bots.get("enemy");
		t.distance = 550; t.latV = offset;
		t.GuessFactor = new Hashtable();
		for (int i = 0; i <= 10; i++) { t.GuessFactor.put(i + "", new double[c.bins(i)]); }
		t.Hang = t.Pang = t.Cang = t.Rang = t.Gang = new double[10];
		Mwave w = new Mwave();
		w.origin = new java.awt.geom.Point2D.Double(100, 100); w.target = "enemy"; w.speed = 55;
		w.maxang = c.maxBearing(); w.zero = c.Hang = 0.7; w.seg = 4; w.dir = offset < 0 ? -1 : 1; w.live = true;
		c.MyWaves = new Hashtable();
		c.MyWaves.put("w", w);
		c.updateWaves();
		c.GFTargeting();
		return c.Gang - 0.7;
	}

	@Test
	public void guessFactorAimsWhereTheWaveMetTheTarget() {
		assertEquals(0.19, aimAfterWave(0.19), 0.05);
		assertEquals(-0.19, aimAfterWave(-0.19), 0.05);
	}

	@Test
	public void patternGunFollowsTheMostFrequentFuture() {
		Chimera c = chimera();
		bot t = c.target = new bot();
		t.x = 100; t.y = 400; t.heading = Math.PI / 2; t.speed = 8; t.energy = 100;
		// In the old buffer full speed ahead is followed once by full speed back, then ten times by itself.
		t.PatternBuffer = new String[100];
		t.PatternBuffer[0] = "@ \0 @ @ @ @ @ @ @ @ @ @ ";
		t.PatternBuffer[t.PBIndex = 1] = "@ ";
		assertTrue(c.PatternTargeting().x > 200);
	}
}
