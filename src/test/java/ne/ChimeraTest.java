package ne;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.BulletState;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.util.Utils;

/**
 * Battles of the robot in Robocode's own engine, with the samples and ne's classes copied into a
 * fresh robots folder under target/.
 */
public class ChimeraTest {
	static File home = new File("target/robocode-home");
	static File data = new File(home, "robots/ne/Chimera.data");

	@BeforeClass
	public static void layOut() throws Exception {
		// Zip entry times need the zone rules. Loaded first by a robot, they would be looked up in
		// the test class folders, which robots may not read, and the robot would be stopped.
		java.time.ZoneId.systemDefault().getRules();
		copy(Paths.get("/usr/share/games/robocode/robots/sample"), home.toPath().resolve("robots/sample"));
		copy(Paths.get("target/classes/ne"), home.toPath().resolve("robots/ne"));
	}

	static void copy(Path from, Path to) throws Exception {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Path t = to.resolve(from.relativize(f).toString());
				if (Files.isDirectory(f)) { Files.createDirectories(t); }
				else { Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING); }
			}
		}
	}

	/** What one battle left: results, each robot's console text, and hits by owner and victim index. */
	static class Battle extends BattleAdaptor {
		BattleResults[] results;
		StringBuilder console = new StringBuilder();
		String[] names;
		Set<String> hits = new HashSet<String>();
		Set<String> shots = new HashSet<String>();
		double widestShot; // degrees between a Chimera bullet and its gun in the tick it left
		int[][] hitCount;

		public void onBattleCompleted(BattleCompletedEvent e) { results = e.getSortedResults(); }

		public void onTurnEnded(TurnEndedEvent e) {
			IRobotSnapshot[] robots = e.getTurnSnapshot().getRobots();
			if (names == null) {
				names = new String[robots.length];
				hitCount = new int[robots.length][robots.length];
			}
			for (IRobotSnapshot r : robots) {
				names[r.getRobotIndex()] = r.getName();
				console.append(r.getOutputStreamSnapshot() == null ? "" : r.getOutputStreamSnapshot());
			}
			for (IBulletSnapshot b : e.getTurnSnapshot().getBullets()) {
				String id = e.getTurnSnapshot().getRound() + " " + b.getBulletId(); // ids restart each round
				if (b.getState() == BulletState.HIT_VICTIM && hits.add(id)) {
					hitCount[b.getOwnerIndex()][b.getVictimIndex()]++;
				}
				IRobotSnapshot owner = robots[b.getOwnerIndex()];
				if (owner.getName().startsWith("ne.") && b.getState() == BulletState.MOVING
						&& shots.add(id)) {
					widestShot = Math.max(widestShot, Math.abs(Math.toDegrees(
							Utils.normalRelativeAngle(owner.getGunHeading() - b.getHeading()))));
				}
			}
		}

		BattleResults result(String name) {
			for (BattleResults r : results) { if (r.getTeamLeaderName().startsWith(name)) { return r; } }
			throw new AssertionError(name + " not in results");
		}

		void assertRanClean() {
			String out = console.toString();
			assertFalse(out, out.contains("at ne."));
			assertFalse(out, out.contains("security violation"));
		}
	}

	static Battle battle(String robots, int rounds) {
		RobocodeEngine engine = new RobocodeEngine(home);
		Battle b = new Battle();
		engine.addBattleListener(b);
		engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600),
				engine.getLocalRepository(robots)), true);
		engine.close();
		return b;
	}

	static bot record(String name) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(
				new ZipInputStream(new FileInputStream(new File(data, name + ".zip"))) {{ getNextEntry(); }})) {
			return (bot) in.readObject();
		}
	}

	@Test
	public void fightsAMeleeAndHitsWithoutBreaking() {
		Battle b = battle("ne.Chimera*,sample.SpinBot,sample.Crazy,sample.Walls,sample.Corners,sample.Fire,sample.RamFire", 3);
		assertTrue(b.result("ne.Chimera").getBulletDamage() > 0);
		assertTrue("fired with the gun still turning " + b.widestShot, b.widestShot < 5);
		b.assertRanClean();
	}

	@Test
	public void keepsEnemyStatisticsAcrossBattles() throws Exception {
		new File(data, "sample.Crazy.zip").delete();
		// From its 35th round Chimera writes the record whatever its gun ratings are.
		battle("ne.Chimera*,sample.Crazy", 35).assertRanClean();
		bot first = record("sample.Crazy");
		assertEquals("sample.Crazy", first.name);
		battle("ne.Chimera*,sample.Crazy", 2).assertRanClean();
		assertTrue(record("sample.Crazy").rounds > first.rounds);
	}

	@Test
	public void teamHitsEnemiesNotTeammates() {
		Battle b = battle("ne.Trio*,sample.SpinBot,sample.Crazy,sample.Walls", 5);
		b.assertRanClean();
		int enemies = 0, mates = 0;
		for (int o = 0; o < b.names.length; o++) {
			if (!b.names[o].startsWith("ne.Chimera")) { continue; }
			for (int v = 0; v < b.names.length; v++) {
				if (b.names[v].startsWith("ne.Chimera")) { mates += b.hitCount[o][v]; }
				else { enemies += b.hitCount[o][v]; }
			}
		}
		// A teammate can still drive into a bullet already in flight, up to 10 times in 5 rounds.
		assertTrue("enemies " + enemies + ", teammates " + mates, enemies > 3 * mates);
	}
}
