/*
 * Serializable record of one robot's state, statistics and per-robot buffers. It has no methods,
 * so callers read and write its fields directly. None of the fields is transient, so all are
 * serialized.
 */
package ne;

import java.io.Serializable;
import java.util.Hashtable;

	class bot implements Serializable
	{
		String name;
		public double bearing;
		public double heading;
		public double speed;
		public double x;
		public double y;
		public double energy;
		public double distance;
		public double changehead;
		public double gunheat;
		public double maxescapeangle;
		public double latV;
		public double advV;
		public long ctime;
		public boolean live;
		public double shotAt;
		public double hitRate;
		public double shot;
		public double hitMe;
		public double killedMe;
		public double killed;
		public int PBIndex;
		public int PBLength;
		public int rounds;
		/**
		 * Like the other array and table fields, this stays null until a caller assigns it.
		 */
		public String[] PatternBuffer;
		/**
		 * Raw table, so its keys and values are untyped and callers must cast.
		 */
		public Hashtable GuessFactor;
		public double[] Hang;
		public double[] Pang;
		public double[] Cang;
		public double[] Rang;
		public double[] Gang;
	}
