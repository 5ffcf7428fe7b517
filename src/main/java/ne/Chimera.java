package ne;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import robocode.BulletHitEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.RobocodeFileOutputStream;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.WinEvent;

public class Chimera extends utils {
	
	/**
	 * Static, so bot statistics carry over between rounds. run() only marks them dead.
	 */
	static Hashtable Bots;
	static String lasthitme;
	static double PI = Math.PI;
	static double Fwidth; //Field Width
	static double Fheight; //Field Height
	 
	Hashtable MovePoints;
	double movlosscount; // movement cases of loss
	double movgaincount; // movement cases of gain
	bot target;
	Hashtable Bullets;
	Hashtable Waves;
	Hashtable MyWaves;
	int botCount; // total number of bots
	
	double firePower;
	double energy;
	boolean canFire;
	boolean canMove;
	boolean bulletBlind; // don't bother about bullets
	String MovType;
	double FPLimit; // limit of firePower
	double FPis; // force firePower to this
	int direction;
	int counter; // Movement counter
	int stillcount; // Still counter
	
	double randcount; // count for re-randomising angles
	double randX;
	double randY;
	double cornerX;
	double cornerY;
	double oscOffset; // for oscillating at change of heading
	
	double midpointstrength;
	int midpointcount;
	double changehead;
	double lastheading;
	int bltCount;
	
	//GFT Targeting Angles
	double Hang;
	double Pang;
	double Cang;
	double Rang;
	double Gang;
	//** END OF VARIABLES **//
	
	//** START OF MAIN  //

	public void run() {
		setColors(Color.orange,Color.yellow,Color.red);
		
		Fwidth = getBattleFieldWidth();
		Fheight = getBattleFieldHeight();
		
		//initialize variables
		if (Bots == null){ Bots = new Hashtable(); }
		if (MovePoints == null){ MovePoints = new Hashtable(); }
		
		// Placeholder target with an empty name and range 1000 until the first scan.
		target = new bot(); target.distance = 1000.0; target.name = "";
		Bullets = new Hashtable();
		Waves = new Hashtable();
		MyWaves = new Hashtable();
		
		setAdjustGunForRobotTurn(true); // allow Gun to moved independent of movement
		setAdjustRadarForGunTurn(true); // allow Radar to moved independent of Gun
		
		target.live = false;
		//mark all bots as dead to prepare for new battle!
		if (Bots != null){
			Enumeration e = Bots.elements();
			while (e.hasMoreElements()){
				bot b = (bot)(e.nextElement());
				b.live = false;
			}
		}
		
		lastheading = getHeading();
		
		//begin main loop
		while (true) { 
			changehead = lastheading - getHeadingRadians(); // update the change in heading
			lastheading = normaliseBearing(getHeadingRadians());

			doScanner(); 
			doTargetSelect(); // find enemy
			if (canMove){doMovement();}
			doFirePower();
			// check if we are able and should fire
			if ( (getGunHeat() <= getGunCoolingRate() * 2) && target.live 
					&& (getTime() - target.ctime < 8) ) {
				doGun();}
			else{ // otherwise move gun elsewhere.
				setTurnGunLeftRadians(
					normaliseBearing(getGunHeadingRadians() - (Math.PI/2 - 
					Math.atan2(target.y - getY(), target.x - getX() )) ) );
			}
           
			// A shot needs zero gun heat, less than 5 degrees of gun turn left, and a scan from
			// the last 2 ticks.
			if (( firePower > 0 ) && (getGunHeat() == 0) && 
					Math.abs(getGunTurnRemaining()) < 5 && target.live && 
					(getTime() - target.ctime < 2) && canFire) {
				target.shotAt++;
				// A non-zero FPis overrides the computed power.
				if (FPis != 0){firePower = FPis;}

			 	setFire(firePower); // firepower in Chimera is determined by its targetting system.
                fireWave();            
            }
			
			updateWaves();
			execute();
		} //end Main Loop
	} //end Main

	void doScanner(){
		//weird lock-on scanning. seems fun :)
		double offset = target.bearing + getHeadingRadians();
		if (!(getTime() > target.ctime + 4 ) && target.live && 
				( !(getGunHeat() > getGunCoolingRate() * 4) || (getOthers() <= 1) ) && 
					( !(target.gunheat > getGunCoolingRate() * 4) || 
							!(target.gunheat < -getGunCoolingRate() * 4)  ) ){
			// if our target is alive and was seen in the last 4 ticks, and we are not overheated
			// or only one enemy is left, lock the radar onto it
			offset = normaliseBearing( offset - getRadarHeadingRadians() );
			// The radar overshoots the target by 100/distance radians in the direction it is
			// turning. At 200 pixels that is 0.5 radians, which keeps the sweep passing over the
			// target.
			offset += (offset > 0) ? (100 / target.distance) : (-100 / target.distance);
		}else{
			offset = 2 * PI ; //otherwise, just spin
			// After 10 ticks without seeing the target, the sweep movement point, if present,
			// gains weight.
			if ( getTime() > target.ctime + 10){
				if (MovePoints.containsKey("sweep")){
					movpt p = (movpt)MovePoints.get("sweep");
					p.weight *= 1.1;
				}
				normMovement();
			}
			if ( getTime() > target.ctime + 1000){
				if (MovePoints.containsKey("walls")){
					movpt p = (movpt)MovePoints.get("walls");
					p.weight *= 1.2;
				}				
				normMovement();
			}
		}
	
		setTurnRadarRightRadians(offset);
	}

	void doFirePower(){
		
		energy = getEnergy();
		// Segment is distance/100 - 1, clamped to 0..9. A distance of 80 gives 0 and 450 gives 3.
		int seg = (int) Math.max(0, Math.min( (target.distance / 100) - 1, 9)); 
		if (target.name != ""){
			// The mean of the five ratings lies in [0,1], so power starts between 2.2 and 3.2
			// before the caps below.
			firePower = 2.2 + (target.Pang[seg] + target.Hang[seg] + target.Cang[seg] + 
					target.Rang[seg] + target.Gang[seg]) / 5;
		}
		
		if (firePower > target.energy / 4){ //knock down firepower when we are about to kill
			firePower = target.energy / 4 + 0.1;
		}
		// Keeps our own energy from being spent on shots. With 8 energy left, power becomes 1.9.
		if (firePower > energy / 4){ //knock down firepower when we are low on energy
			firePower = energy / 4 - 0.1;
		}

		// target almost out of energy, and no better targets? move in!
		if ( (target.energy < 0.8) && ( (getOthers() <= 1) || target.distance < 200 ) ){ 
			firePower = 0;
			Point2D.Double Fpos = CircularTargeting();
			goTo(Fpos.x, Fpos.y);
		}
		
		// FPLimit is 3 unless changed, so this is the final cap.
		firePower = Math.min(firePower, FPLimit); // Cap FirePower
	}

	void doLOS(double ang){
		Point2D.Double fpos = futurePosition(new Point2D.Double(getX(), getY()), getVelocity(), getHeading(),1);
		Enumeration e = Bots.elements();
		while (e.hasMoreElements()){
			double d = 1000;
			bot bt = (bot)e.nextElement();
			if (bt.live == true && isTeammate(bt.name)){
				d = getRange(fpos.x, fpos.y, bt.x, bt.y);
				d = getRange(bt.x, bt.y, fpos.x + d * Math.sin(ang), fpos.y + d * Math.cos(ang));
				if (d <= 50){
					firePower = 0;
				}
			}
		}
	}

	void doGun(){ //choose a gun using the highest gun power
		
		// The int cast truncates toward zero, so a distance of 150 gives segment 0 and 450 gives
		// segment 3.
		int seg = (int) Math.min( (target.distance / 100) - 1, 9); 
		Point2D.Double fpos = futurePosition(new Point2D.Double(getX(), getY()), getVelocity(), getHeading(),1);
		Point2D.Double Pfpos = PatternTargeting(); // get future position from Pattern
		Point2D.Double Hfpos = HOTargeting(); // get future position from Head On
		Point2D.Double Cfpos = CircularTargeting(); //get future position from Circular
		Point2D.Double Rfpos = RandomTargeting(); // get future position from Random
		Point2D.Double Gfpos = GFTargeting();
		
		//average out different guns, with higher weight to more accurate (high rate) targeting systems
		Point2D.Double efpos = Pfpos;
		double xforce = 0;
		double yforce = 0;
		double best = 0;
		
		if (target.Pang[seg] > best) {efpos = Pfpos;best = target.Pang[seg]; }
		if (target.Hang[seg] > best) {efpos = Hfpos;best = target.Hang[seg]; }
		if (target.Cang[seg] > best) {efpos = Cfpos;best = target.Cang[seg]; }
		if (target.Rang[seg] > best) {efpos = Rfpos;best = target.Rang[seg]; }
		if (target.Gang[seg] > best) {efpos = Gfpos;best = target.Gang[seg]; }
		
		double ang = normaliseBearing(Math.PI/2 - Math.atan2(Pfpos.y - efpos.y, Pfpos.x - efpos.x));
		// Ratings are cubed so strong guns dominate. A rating of 1 weighs 1, and a rating of 0.5
		// weighs only 0.125.
		double force = Math.pow(target.Pang[seg],3);
		xforce += Math.sin(ang) * force;
		yforce += Math.cos(ang) * force;

		ang = normaliseBearing(Math.PI/2 - Math.atan2(Hfpos.y - efpos.y, Hfpos.x - efpos.x));
		force = Math.pow(target.Hang[seg],3);
		xforce += Math.sin(ang) * force;
		yforce += Math.cos(ang) * force;
	
		ang = normaliseBearing(Math.PI/2 - Math.atan2(Cfpos.y - efpos.y, Cfpos.x - efpos.x));
		force = Math.pow(target.Cang[seg],3);
		xforce += Math.sin(ang) * force;
		yforce += Math.cos(ang) * force;
			
		ang = normaliseBearing(Math.PI/2 - Math.atan2(Rfpos.y - efpos.y, Rfpos.x - efpos.x));
		force = Math.pow(target.Rang[seg],3);
		xforce += Math.sin(ang) * force;
		yforce += Math.cos(ang) * force;
		
		ang = normaliseBearing(Math.PI/2 - Math.atan2(Gfpos.y - efpos.y, Gfpos.x - efpos.x));
		force = Math.pow(target.Gang[seg],3);
		xforce += Math.sin(ang) * force;
		yforce += Math.cos(ang) * force;
	
		// Each term is a unit direction times a cubed rating in [0,1], so the chosen point moves
		// at most about 5 pixels.
		efpos.x += xforce;
		efpos.y += yforce;
		
		drawCircle(efpos,23, Color.RED);
		
		ang = Math.PI/2 - Math.atan2(efpos.y - fpos.y, efpos.x - fpos.x);
	
		// do last line-of-sight check, to see if we are shooting at our own bots.
		doLOS(ang);
		// set the gun heading to point towards the final average targetting.
		this.setTurnGunLeftRadians( normaliseBearing( getGunHeadingRadians() - (ang) ) );
	}
	
	/**Method to determine where a bot will be after one tick**/
	Point2D.Double futurePosition(Point2D.Double pos, double speed, double heading, double time){
		// pos is moved in place and returned, so callers pass a new point. The time argument is
		// not used. Heading 0 points along +y, and the angle grows clockwise.
		pos.x += speed * Math.sin(heading);
		pos.y += speed * Math.cos(heading);
		return pos;
	}

	/**Pattern Targeting - waterfall pattern matching.**/
	Point2D.Double PatternTargeting(){
		int searchlength;
		double d = 0; // d is distance
		Point2D.Double fpos = futurePosition(new Point2D.Double(this.getX(), this.getY()), this.getVelocity(), getHeading(),1);
		double myX = fpos.x;
		double myY = fpos.y;
		fpos = new Point2D.Double(target.x, target.y);
		double s = target.speed;
		double h = target.heading;
		boolean found;
		int step = 0;
		String[] f = new String[400];
		String eval = "";
		int[] Fcount = new int[400];
		String Future = "";
		String Pattern = target.PatternBuffer[target.PBIndex];
		do {
			found = false;
			Future = "";
			// set search length to +/- latency value
			searchlength = Math.max(0, Math.min(140, Pattern.length() - 1));
			// make sure its even
			if ((searchlength % 2) != 0) { searchlength = Math.max(2, searchlength - 1); };
			do {
				int Flength = 0;
				for (int i = 0; i < 400; i++) { 
					f[i] = "";
					Fcount[i] = 0;
				};
				//search for most frequently encountered pattern
				Pattern = Pattern.substring(Pattern.length() - searchlength, Pattern.length());
				for (int i = 0; i < 99; i++) {
					int r = 0;
					int b = 0;
					int index = 0;
					if (target.PatternBuffer[i] == null) { target.PatternBuffer[i] = ""; };
					do {
						eval = target.PatternBuffer[i].substring(r, target.PatternBuffer[i].length());
						if (i == target.PBIndex) { // ignore pattern we are matching!
							// The trailing search-length characters of the buffer being matched
							// are cut off, so the pattern cannot match itself.
							eval = eval.substring(0, eval.length() - searchlength);
						}
						index = eval.indexOf(Pattern);
						// A match at an odd index would straddle two pairs, so it is thrown away.
						if ((index & 1) != 0) { index = -1; }; // odd numbered index
						if (index > -1) {
							found = true;
							Future = eval.substring(index + searchlength, Math.max(0, Math.min(eval.length(), index + searchlength + 2)));
							if ((Future == "") || (Future == null)) { found = false; };
							if (Future.length() < 2) { found = false; Future = ""; };
							int j = 0;
							for (j = 0; j < Flength; j++) {
								if (f[j] == null) { f[j] = ""; };
								if ((f[j].equals(Future)) && (Future != "")) {
									Fcount[j]++;
									j = 9999;
								}
							}
							// only count each pattern once per tick!
							if ((j < 9999) && (Flength < 400)) {
                            	f[Flength] = Future;
                            	Fcount[Flength] = 1; // first encounter
                            	Flength++;
                            	b++;
							}
							// Stops scanning this buffer once more than 4 new futures have come
							// from it, or once the table is nearly full.
							if ((Flength >= 399) || (b > 4)) { index = -1; }; // premature exit
						}
						// The index is relative to the substring starting at r, so this moves r
						// just past the end of the match in the full buffer.
						r += index + searchlength;
					} while (index > -1); // found a match!
				}
				searchlength -= 2;
				int Ftotal = 0;
				for (int j = 0; j < 399; j++) { Ftotal += Fcount[j]; } // calculate total of patterns encountered.
				// Fewer than 5 matched futures is too little evidence. The pattern is shortened by
				// one pair and the search retried. At length 0 or less, whatever was found is
				// accepted.
				if (Ftotal < 5) { found = false; }; // strength of evidence not sufficient
				if (searchlength <= 0) { found = true; }
			} while (!found);
			
			// The search length is reused here as the best count seen so far. Starting at -10
			// means any stored future can win.
			searchlength = -10;
			
			for (int j = 0; j < 399; j++) { 
				if ((Fcount[j] > searchlength) && (f[j] != "")) { 
					searchlength = Fcount[j];
					Future = f[j]; 
				}
			}

			if (Future.length() < 2) { Future = ""; };
			found = true;
			// With no match, the last observed pair is repeated. If not even that exists, a pair
			// is made from the current speed and turn. found stays false, so a made-up pair is not
			// appended to the pattern.
			if (Future.length() == 0) {
				if (Pattern.length() >= 2){
					Future = Pattern.substring(Pattern.length() - 2, Pattern.length());
				}else{
					// no real evidence, so make up future value so we still check walls
					Future = "" + (char) (32 + Math.round(s * 4));
					Future += (char) (32 + Math.round(target.changehead * 18)); 
				}
				found = false;
			}
			
			// d is the distance the bullet has flown, in steps of 20 - 3 * firePower. Power 3
			// gives 11 per tick and 0.1 gives 19.7. The loop ends when the bullet reaches the
			// predicted position.
			d += 20 - 3 * firePower; // how far we have reached from our starting position 
			// (i.e. our current position)
			// is our target's next position  >= our bullet's estimated position at the same time?
			fpos = futurePosition(fpos, s, h, 1); // next position!
			// will target's next position be within 24 pixels of a wall?
			if (fpos.x < 24 || fpos.y < 24 || fpos.x > Fwidth-24 || fpos.y > Fheight-24) {
				double ang = normaliseHeading(h + Math.PI/4);
				double x = fpos.x;
				double y = fpos.y;
				for (int i = 0; i < 3; i++){ 
					x = fpos.x + 22.63 * Math.sin(ang);
					y = fpos.y + 22.63 * Math.cos(ang);
					if ( x < 0 || y < 0 || x > Fwidth || y > Fheight ) { // how far along circle before wall?            	
						//replace the speed value to prevent use of that value.
						Future = " " + Future.charAt(1);
						found = true;
					}
					ang = normaliseHeading( ang + Math.PI/2 );
				}
			}
            if (fpos.x < 16) fpos.x = 16;
            if (fpos.y < 16) fpos.y = 16;
            if (fpos.x > Fwidth - 16) fpos.x = Fwidth - 16;
            if (fpos.y > Fheight - 16) fpos.y = Fheight - 16;			
			// adjust speed, bearing and heading for my next pass
			s = ((byte)Future.charAt(0) - 32) / 4.0;
			h = normaliseHeading(h + ((byte)Future.charAt(1) - 32) / 18.0);
			if (found) {Pattern = Pattern + Future;}
		} while (!(d >= getRange(myX, myY, fpos.x, fpos.y)));
		// A target with 0 energy cannot move, so the prediction is dropped and it is aimed at
		// where it stands.
		if (target.energy == 0){fpos = new Point2D.Double(target.x, target.y);};
		// calculate future position
		Pang = normaliseBearing(Math.PI/2 - Math.atan2(fpos.y - myY, fpos.x - myX));
		return fpos;
	}
	
	/**Circular Targeting***/
	Point2D.Double CircularTargeting() {
		double d = 0; // d is distance
		// set search length to +/- latency value
		Point2D.Double fpos = futurePosition(new Point2D.Double(getX(), getY()), getVelocity(), getHeading(), 1);
		double myX = fpos.x;
		double myY = fpos.y;
		fpos = new Point2D.Double(target.x, target.y);
		double h = target.heading;
		do {
			// predict my (simulated!) position 
			d += 20 - 3 * firePower; // how far we have reached from our starting position (i.e. our current position)
			// is our target's next position  >= our bullet's estimated position at the same time?
			fpos = futurePosition(fpos, target.speed, h, 1); //predict the enemy's next position
			if (fpos.x < 22) {fpos.x = 22;} // prevent prediction of nearly-walls!
			if (fpos.y < 22) {fpos.y = 22;} // - to maximise hit likelihood
			if (fpos.x > Fwidth-22) {fpos.x = Fwidth-22;}
			if (fpos.y > Fheight-22) {fpos.y = Fheight-22;}

			h = normaliseHeading(h + target.changehead);
		} while (!(d >= getRange(myX, myY, fpos.x, fpos.y) - 10 )); // aim for 1 turn before contact
		// determine absolute bearing to where the bullet hit:
		Cang = normaliseBearing(Math.PI/2 - Math.atan2(fpos.y - myY, fpos.x - myX));
		return fpos;
	}

/***Head-on Targeting***/  
   Point2D.Double HOTargeting(){
      Point2D.Double fpos = futurePosition(new Point2D.Double(getX(), getY()), getVelocity(), getHeading(),1);
      Hang = normaliseBearing(Math.PI/2 - Math.atan2(target.y - fpos.y, target.x - fpos.x));
      return new Point2D.Double(target.x, target.y);
   }

/***Random Targeting***/
   Point2D.Double RandomTargeting(){
      Point2D.Double fpos = futurePosition(new Point2D.Double(getX(), getY()), getVelocity(), getHeading(),1);
      double myX = fpos.x;
      double myY = fpos.y;
      double ang = Math.PI/2 - Math.atan2(target.y - getY(), target.x - getX() );
      ang += Math.random() * maxBearing() * 2 - maxBearing();
      fpos.x += target.distance * Math.sin(ang);
      fpos.y += target.distance * Math.cos(ang);
      Rang = normaliseBearing(Math.PI/2 - Math.atan2(fpos.y - myY, fpos.x - myX));
      return fpos;
   }


/***GuessFactor Targeting***/
   Point2D.Double GFTargeting(){
      Point2D.Double fpos = futurePosition(new Point2D.Double(getX(), getY()), getVelocity(), getHeading(),1);
		double myX = fpos.x;
		double myY = fpos.y;
   	   int seg = (int) Math.min(target.distance / 100 - 1, 9); 
      double best = 0;
      double ang = 0;
      double gf[] = (double[]) target.GuessFactor.get( ("" + seg));
      int b = bins( Math.max(0,seg-1) ); // set bins size.
      // o is the angle width of one bin. With power 3 and 9 bins it is 2*0.814/9, about 0.18
      // radians.
      double o = maxBearing() * 2 / b; // define an angle offset
      
      for (int i = 0; i < b; i++){ //find the most favourable bin
         if (gf[i] > best) {
            best = gf[i];
            ang = i;
         }
      }
      // factor in enemy movement
      ang = (
    		  (Hang + ( (ang - (b-1) / 2) * (target.latV < -0.01 ? -1 : 1) ) * o) 
    		  );
      //position a future bullet to this new angle
      fpos.x = myX + target.distance * Math.sin(ang);
      fpos.y = myY + target.distance * Math.cos(ang);
      Gang = normaliseBearing(Math.PI/2 - Math.atan2(fpos.y - myY, fpos.x - myX));
      
      return new Point2D.Double(fpos.x, fpos.y);
   }

	/** Helper function returning the maximum escape angle we should encounter **/
	public double maxBearing(){
	// 8 is the maximum robot velocity, 20 - 3 * firePower the bullet speed
		return Math.abs(Math.asin(8 / (20 - 3 * firePower)) );
	}

	/**Function to do some book-keeping and firing (no pun) of our myWave**/
	void fireWave(){
		Mwave mw = new Mwave();
		// The key is target name plus (time - 1). mw.time stores the same value, so updateWaves
		// can rebuild the key to remove the wave.
		MyWaves.put( target.name + (getTime()-1), mw);
		
		mw.origin = futurePosition(new Point2D.Double(this.getX(), this.getY()), this.getVelocity(), getHeading(),1);
		mw.target = target.name;
		mw.time = getTime()-1;
		mw.radius = 0;
		mw.speed = (20 - 3 * firePower);
		mw.power = firePower;
		mw.maxang = maxBearing();
		mw.zero = Hang; //targeting zero angle
		mw.Pang = Pang;
		mw.Cang = Cang;
		mw.Rang = Rang;
		mw.Gang = Gang;
		mw.live = true;
		mw.seg = (int)Math.min(target.distance / 100 - 1, 9);
		mw.dir = (target.latV < -.01 ? -1 : 1 );          
	}

/**Function to update all of our waves**/
	void updateWaves(){
		
		Enumeration e = MyWaves.elements();
		while (e.hasMoreElements()){
			Mwave wv = (Mwave)e.nextElement();
			bot bt = (bot)Bots.get(wv.target);
			double[] gf = (double[]) bt.GuessFactor.get( (""+wv.seg));
			
			// distance from the wave origin to our target
			double TD = getRange(bt.x, bt.y, wv.origin.x, wv.origin.y);
			// Radius grows by the bullet speed each tick since mw.time.
			wv.radius = (getTime() - wv.time) * wv.speed; // determine radius of this wave
			
			double ang = normaliseBearing(absbearing(wv.origin.x, wv.origin.y, bt.x, bt.y) - wv.zero);
			// Get number of bins for guess factor
			int b = bins( Math.max(0, wv.seg-1) );
			
			// Every bin loses 0.25 each time this wave is updated, never going below 0, so old
			// hits fade.
			for (int i=0; i< b; i++){ // degrade confidence in old results.
				gf[i]=Math.max(0, gf[i] - 0.25);
			}
			
			if (!bt.live){
				wv.live = false; // bullet is triggered to die.
				MyWaves.remove( wv.target + wv.time );
			}
			// While the wave front is within 22 pixels of the target, every tick scores the guns
			// again.
			if (((TD - wv.radius ) < 22) && wv.live){ // have we (or will our enemy) be intercepted by this wave?
				double s = wv.maxang * 2 / b; // define an angle offset

				// The bin index is clamped to 0..b-1.
				int g = Math.max( 0, Math.min( b-1, (int) Math.round( (b-1)/2 + ang / s * wv.dir) ));
				
				// spread the hit over the neighbouring bins, clamped to the array range
				gf[g] += 3;
				gf[Math.max(0, g-1)] += 1.5;
				gf[Math.max(0, g-2)] += 0.25;
				gf[Math.min(b-1, g+1)] += 1.5;
				gf[Math.min(b-1, g+2)] += 0.25;

				//calculate same for other targeting systems to rate which is most accurate
				ang = normaliseBearing(absbearing(wv.origin.x, wv.origin.y,  bt.x, bt.y));
				// Each rating is a moving average with weight 1/9 on a 0 or 1 result, so it stays
				// in [0,1]. Starting from 1, one miss gives 8/9, about 0.89.
				bt.Hang[wv.seg] = (bt.Hang[wv.seg] * 8.0 +  GFAngEval(wv.origin, wv.radius, ang, wv.zero)) / 9;
				bt.Pang[wv.seg] = (bt.Pang[wv.seg] * 8.0 + GFAngEval(wv.origin, wv.radius, ang, wv.Pang)) / 9;
				bt.Cang[wv.seg] = (bt.Cang[wv.seg] * 8.0 +  GFAngEval(wv.origin, wv.radius, ang, wv.Cang)) / 9;
				bt.Rang[wv.seg] = (bt.Rang[wv.seg] * 8.0 + GFAngEval(wv.origin, wv.radius, ang, wv.Rang)) / 9;
				bt.Gang[wv.seg] = (bt.Gang[wv.seg] * 8.0 +  GFAngEval(wv.origin, wv.radius, ang, wv.Gang)) / 9;	
			}
			
			// Once the front is more than 22 pixels past the target, the wave is removed. The key
			// must be rebuilt exactly as fireWave built it.
			if ( (TD - wv.radius) < -22 ){  // check if this wave is done yet			
				// this wave is dead
				wv.live = false; // bullet is triggered to die.
				MyWaves.remove( wv.target + wv.time );
			}
		}
	}
// 1 if the evaluated angle lands within 16 pixels of the actual one at the wave radius, else 0
double GFAngEval(Point2D.Double o, double dist, double a, double e){
	Point2D.Double Actual = new Point2D.Double(0, 0);
	Point2D.Double Eval = new Point2D.Double(0, 0);
	Actual.x = o.x + dist * Math.sin(a);
	Actual.y = o.y + dist * Math.cos(a);
	Eval.x = o.x + dist * Math.sin(e);
	Eval.y = o.y + dist * Math.cos(e);
	double x = getRange(Actual.x, Actual.y, Eval.x, Eval.y);
	if (x > 16) { return 0;}
	return 1.0;
}
	
/** Helper function to calculate bins for Guess Factor Targeting
 */
	int bins(int i){ 
		// The result is always odd, so one centre bin exists. bins(0)=1, bins(1)=3, bins(2)=7,
		// bins(9)=27, bins(10)=31.
		i = i * 3; // triple the bins
		if ((i % 2) == 0){ // make sure bins is an odd value
			i++;
		}
		return i;
	}

	/** onScannedRobots: What to do when you see another robot           **/
	public void onScannedRobot(ScannedRobotEvent e) {
		bot bt;
		//check if we have encountered this bot before
		if ( Bots.containsKey(e.getName()) ){
			bt = (bot)(Bots.get(e.getName())); 
		} else if ((bt = (bot)readObject(e.getName()))==null){
			//or create a new object.
			bt = new bot();
			Bots.put(e.getName(), bt);
			bt.name = e.getName();
			bt.rounds = 0;
			
			//init pattern matching variables
			bt.PatternBuffer = new String[100]; // 100 buffers to allow for waterfall matching
			bt.PBIndex = 0; // current buffer index
			bt.PBLength = 10; // start off assuming 10 latency
			botCount++;

			bt.GuessFactor = new Hashtable();
			bt.Hang = new double[10];
			for (int i = 0; i < 10; i++) {
            	bt.Hang[i] = 1;
			}
			
			bt.Pang = bt.Hang.clone();
			bt.Cang = bt.Hang.clone();
			bt.Rang = bt.Hang.clone();
			bt.Gang = bt.Hang.clone();
			
			// create a new array for storing results of Guess Factors
			for (int i = 0; i <= 10; i++) {
            	// The array for key i gets bins(i) entries. Readers index with bins(seg-1), which
            	// is never larger, so their indices stay in range.
            	double gf[] = new double[bins(i)]; 
            	bt.GuessFactor.put( (i + ""), gf);
			}
		}else{
			Bots.put(e.getName(), bt);
		}
		if ((bt.name == target.name ) && ( !isTeammate(bt.name) )){
			bt = target;
		}
		// work out the bearing from our target
		double absbearing_rad = (getHeadingRadians()+e.getBearingRadians())%(2*PI)  ;
		// This is the heading change per tick, averaged over the ticks since the last scan.
		bt.changehead = normaliseBearing ( e.getHeadingRadians() - bt.heading ) / (getTime() - bt.ctime);
		bt.x=getX()+Math.sin(absbearing_rad)*e.getDistance(); //works out enemy x coord with trig
		bt.y=getY()+Math.cos(absbearing_rad)*e.getDistance(); //works out enemy y coord with trig
		bt.bearing=e.getBearingRadians();
		bt.heading=e.getHeadingRadians();
		bt.speed=e.getVelocity();
		bt.distance=e.getDistance();
		
		if (bt.distance < 200){
			movpt p = (movpt)MovePoints.get("agrav");
			p.weight *= 200 / bt.distance;
			normMovement();
		}
		
		bt.live=true;
		bt.energy=e.getEnergy();
		bt.maxescapeangle = 8 / firePower * 1.3;
		// keep track of their relative velocity to us
		bt.latV = bt.speed * Math.sin(bt.heading - absbearing_rad);
		bt.advV = bt.speed * Math.cos(bt.heading - absbearing_rad);

		// Pattern Matching uses a fuzzy matching system for the path between 2 bots
		int len = bt.PBLength; // assume a possible latency value
		// The first buffer is padded with len spaces, 10 at first, so the earliest searches have
		// text to match against.
		if (bt.PBIndex == 0){ 
			if(bt.PatternBuffer[0] == null){bt.PatternBuffer[0] = "";}
			for(int i=0; i < len; i++){
            	bt.PatternBuffer[0] += ' '; 
			}
			bt.PBIndex = 1;
		}
		// mark our current buffer location onto the list (if status changed!)
		if (getTime() != bt.ctime){ // status hasn't been updated yet	
			if(bt.PatternBuffer[bt.PBIndex] == null){bt.PatternBuffer[bt.PBIndex] = "";}
			// A new buffer is started when a scan was missed, when time went backwards, or when
			// the current buffer outgrew len. The first empty buffer is used, else the shortest
			// one.
			if ( (getTime() - bt.ctime > 1) || (getTime() - bt.ctime < 0) || 
					(bt.PatternBuffer[bt.PBIndex].length() > len) ){
				for (int i = 0; i < 99; i++){ if (bt.PatternBuffer[i] == null){ bt.PatternBuffer[i] = "";}; 
				   if (bt.PatternBuffer[i] == ""){bt.PBIndex = i; i = 99; }
				   else if (bt.PatternBuffer[i].length() <= len) {len= bt.PatternBuffer[i].length(); bt.PBIndex = i;}
				};
				bt.PatternBuffer[bt.PBIndex] = ""; 
				// len doubles on each restart up to 1000: 10, 20, 40, ... 640, 1000.
				bt.PBLength = Math.min(1000, bt.PBLength * 2);
			}
            // Each scan appends one two-character pair to the current buffer: 32 plus
            // round(speed*4), then 32 plus round(changehead*18). For example, speed 8 and a turn
            // of 0.1 radians per tick give character codes 64 and 34. All pattern code relies on
            // this pairing.
            bt.PatternBuffer[bt.PBIndex] = bt.PatternBuffer[bt.PBIndex] + (char)(32+Math.round(bt.speed*4)) +
				(char)(32+Math.round(bt.changehead*18)); 
		}
	
		//calculate Gun heat generated
		bt.gunheat -= getGunCoolingRate() * (getTime() - bt.ctime);
		bt.ctime=getTime();
		// special case: boost a new bots chance of ranking high when it has high energy
		if ((bt.energy > 150) && (getTime() < 10)){ bt.hitRate = 1; bt.killed = 900;}
		doTargetSelect();
	} //end of onScannedRobot

	void doTargetSelect(){
	   // Select Best Targets
	   double rank = 0;
	   Enumeration e = Bots.elements();
	   bot bt;
	   while (e.hasMoreElements()){
		  bt = (bot) e.nextElement();
		  if ( (bt.live) && (!isTeammate(bt.name)) ){
			// Each ranking factor outside [0.1,1] is reset to 0.1.
			if ((bt.hitRate < 0.1) || (bt.hitRate > 1.0)) {bt.hitRate = 0.1;}
			if ((bt.hitMe < 0.1) || (bt.hitMe > 1.0)) {bt.hitMe = 0.1;}
			if ((bt.killedMe < 0.1) || (bt.killedMe > 1.0)) {bt.killedMe = 0.1;}
			if ((bt.killed < 0.1) || (bt.killed > 1.0)) {bt.killed = 0.1;}
			
			// advV + 9 stays positive because speed is at most 8. A new bot only replaces the
			// current pick when it ranks 30 percent higher.
			if ( ((bt.hitRate * bt.hitMe * bt.killed * (bt.advV + 9) 
					/ ((Math.pow(bt.distance,2) * bt.energy * bt.speed * bt.killedMe)) > rank * 1.3) )
					|| (target.name == "") || ( !target.live) ){
				
				rank = bt.hitRate * bt.hitMe * bt.killed * (bt.advV + 9) / 
					((Math.pow(bt.distance,2) * bt.energy * bt.speed * bt.killedMe));
				target = bt;
			}
		  }
	   }
	   if (getOthers() > 4){
		 e = Bots.elements();  
		 double[] ang = new double[16];
		 for (int i=0; i < 15; i++){ ang[i] = 0; }
		 while (e.hasMoreElements()){
			bt = (bot) e.nextElement();
			if ((bt.live) && (isTeammate(bt.name) == false)){
				// absbearing returns [0, 2pi), so the sector index is 0..15 at 22.5 degrees each.
				ang[ (int)(Math.toDegrees(absbearing(getX(), getY(), bt.x, bt.y))/22.5) ] += 1;
		 	}
		 }
		 
		 // if many enemies share the same direction, then its probably an ATTACK using PINCER MOVEMENT
		 // so lets attack from the quality flank :)
		 double bestAng = 0;
		 double Angi = 0;
		 // Only the first 8 sectors are compared.
		 for (int i=0; i < 8; i++){ 
			if (ang[i] >= bestAng){ bestAng = ang[i]; Angi = i; }
		 }
		 
		 if (bestAng > 3){ // possible PINCER MOVEMENT
			bestAng = 0;
			e = Bots.elements();  
			Angi = normaliseBearing(Math.toRadians(Angi*45)) + 11;
			while (e.hasMoreElements()){
				bt = (bot) e.nextElement();
				if ( (bt.bearing - Angi < bestAng) 
						&& (bt.live == true)){
					bestAng = (bt.bearing - Angi);
					target = bt;
				}
			}
		}
	  }
	  // These overrides run after ranking, and a later bot that matches wins.
	  e = Bots.elements();  
	  while (e.hasMoreElements()){
		 //override all big targets with easy shots
		 bt = (bot) e.nextElement();
		 if ( (bt.live) && (!isTeammate(bt.name)) ){
		 if ( (bt.energy < 4) && (bt.energy * 1.3 < target.energy) ){target = bt; }
		 if ( ( (bt.distance < 250) || (getTime() - target.ctime > 16) ) && 
				 (bt.distance * 1.3 < target.distance) ) {target = bt;}
		 if ( (bt.energy == 0) && (bt.distance < 200)) {target = bt;}
		 }
	  }
	} 

	void drawWaves(){

		Enumeration e = Waves.elements();
		while (e.hasMoreElements()){ //update all waves
			wave wv = (wave)e.nextElement();
			if ( wv.live ){
				wv.radius = (getTime() - wv.time + 2) * wv.speed; // new radius
				drawCircle(wv.origin, (wv.radius), Color.BLUE); // draw wave
				if (getRange(getX(), getY(), wv.origin.x, wv.origin.y) < (wv.radius)){
					wv.live = false; // bullet is triggered to die.
					Waves.remove(wv);
				}
			}
		}
	}
	
	void drawFBots(){
		Enumeration e = Bots.elements();
		while (e.hasMoreElements()){ //draw the next position of all live bots
			bot bt = (bot)e.nextElement();
			if (bt.live == true){
				drawCircle( futurePosition(new Point2D.Double(bt.x, bt.y), bt.speed, bt.heading, 1), 23, Color.RED);
			}
		}
		drawCircle(CircularTargeting(),23,Color.GREEN);
	}

	void drawBullets(){
		
	}
	
	/** doMovement: What to do when you're moving			        **/
	void doMovement() {
		double xforce = 0;
		double yforce = 0;
		// work out the angle from the target to my position
		double bestAng = normaliseBearing(Math.PI/2 - Math.atan2(getY() - target.y, getX() - target.x));		
		movpt p;
		Point2D.Double point;

		// first run
		if (	!MovePoints.containsKey("agrav") 
				&& !MovePoints.containsKey("randmove") && !MovePoints.containsKey("cornermove") ) {
			p = new movpt();
			MovePoints.put("agrav", p); p.name = "agrav"; 
			point = antiGravMove(); p.x = point.x; p.y = point.y; p.weight = 1;
			drawCircle(new Point2D.Double(p.x, p.y), 23 * p.weight, Color.YELLOW);

			p = new movpt();
			MovePoints.put("oscillate", p); p.name = "oscillate"; 
			point = doOscillate(); p.x = point.x; p.y = point.y; p.weight = 1;
			drawCircle( new Point2D.Double(p.x, p.y), 23 * p.weight, Color.YELLOW);
			
			p = new movpt();
			MovePoints.put("randmove", p); p.name = "randmove"; 
			point = doRandMove(); p.x = point.x; p.y = point.y; p.weight = 1;
			drawCircle(new Point2D.Double(p.x, p.y), 23 * p.weight, Color.YELLOW);
			
			p = new movpt();
			MovePoints.put("cornermove", p); p.name = "cornermove"; 
			point = doCornerMove(); p.x = point.x; p.y = point.y; p.weight = 1;
			drawCircle( new Point2D.Double(p.x, p.y), 23 * p.weight, Color.YELLOW);
			
			normMovement();
		}else{
			
			p = (movpt) MovePoints.get("agrav");
			point = antiGravMove();
			p.x = point.x; p.y = point.y;
			
			//move is less likely if its to be coming from same direction as enemies
			double a = PI / Math.abs(normaliseBearing( absbearing(getX(), getY(), p.x, p.y) - bestAng) );
			if (a > PI / 2) { p.weight *= 0.9;
			}else if (a > PI / 4) { p.weight *= 0.98;
			}else if (a > PI / 10) { p.weight *= 1.01;
			}else { p.weight *= 1.1; }
			drawCircle(new Point2D.Double(p.x, p.y), 23 * p.weight, Color.YELLOW);
			
			p = (movpt) MovePoints.get("oscillate");
			point = doOscillate();
			p.x = point.x; p.y = point.y;
			// move is less likely if its to be coming from same direction as enemies
			a = PI / Math.abs(normaliseBearing( absbearing(getX(), getY(), p.x, p.y) - bestAng) );
			if (a > PI / 2) { p.weight *= 0.9;
			}else if (a > PI / 4) { p.weight *= 0.98;
			}else if (a > PI / 10) { p.weight *= 1.01;
			}else { p.weight *= 1.1; }
			drawCircle( new Point2D.Double(p.x, p.y), 23 * p.weight, Color.YELLOW);
			
			
			p = (movpt) MovePoints.get("randmove");
			point = doRandMove();
			p.x = point.x; p.y = point.y;
			// move is less likely if its to be coming from same direction as enemies
			a = PI / Math.abs(normaliseBearing( absbearing(getX(), getY(), p.x, p.y) - bestAng) );
			if (a > PI / 2) { p.weight *= 0.9;
			}else if (a > PI / 4) { p.weight *= 0.98;
			}else if (a > PI / 10) { p.weight *= 1.01;
			}else { p.weight *= 1.1; }
			drawCircle( new Point2D.Double(p.x, p.y), 23 * p.weight, Color.YELLOW);

			p = (movpt) MovePoints.get("cornermove");
			point = doCornerMove();
			p.x = point.x; p.y = point.y;
			// move is less likely if its to be coming from same direction as enemies
			a = PI / Math.abs(normaliseBearing( absbearing(getX(), getY(), p.x, p.y) - bestAng) );
			if (a > PI / 2) { p.weight *= 0.9;
			}else if (a > PI / 4) { p.weight *= 0.98;
			}else if (a > PI / 10) { p.weight *= 1.01;
			}else { p.weight *= 1.1; }
			drawCircle( new Point2D.Double(p.x, p.y), 23 * p.weight, Color.YELLOW);

			
			normMovement();
		}

		if(getTime() < 50 && getOthers() >4){ // early corner run for protection.
		   p = (movpt) MovePoints.get("cornermove");
		   p.weight *= 1 + (getOthers() / 20);
		   normMovement();
		}
		
		if( getVelocity() < 2 ) {
			stillcount++;
		}else{
			stillcount = 0;
		}
		// Four or more ticks below speed 2, ending under 1.5, count as stuck. That is scored as a
		// loss and the direction flips.
		if( ( getVelocity() < 1.5 ) && (stillcount > 3) ) { // STUCK!
			lossMovement();
			direction *= -1; //change direction
			stillcount = 0;
		}

		counter++;

		// Apply all normalised weights to get my next position
		Enumeration e = MovePoints.elements();
		while (e.hasMoreElements()){
			p = (movpt) e.nextElement();
			if (MovType != ""){
				if (p.name == MovType){
					p.weight = 100;
				}else{
					p.weight = 0.0;
				}
			}
			double force = p.weight;
			double ang = normaliseBearing(Math.PI/2 - Math.atan2(getY() - p.y, getX() - p.x));
			xforce += Math.sin(ang) * force;
			yforce += Math.cos(ang) * force;
		} 
		// Each force points from a point to us, so subtracting pulls us toward the weighted
		// points. goTo moves a fixed step, so only the direction counts.
		goTo(getX() - xforce, getY() - yforce);
	}

	void gainMovement() {
		movgaincount++;
		if ( (canMove == true) && (movgaincount <= 5) ){
			movlosscount = 0;
			movgaincount = 0;
			String name = "";
			double weight = 0;
			Enumeration e = MovePoints.elements();
			movpt p;
			while (e.hasMoreElements()){
				p = (movpt) e.nextElement();
				if (p.weight > weight){
					weight = p.weight; 
					name = p.name;
				}
				// The best point is chosen before all weights are scaled by a random factor in
				// [1,2).
				p.weight = p.weight * (Math.random() + 1); // randomise 
			}
			p = (movpt) MovePoints.get(name); //gain >one< point
			p.weight *= 1.5;
			normMovement();
		}
	}

	void lossMovement() {
		movlosscount++;
		// Only every third loss changes the weights.
		if ( (canMove == true) && movlosscount >= 3) { // restrict movement changes!
			movlosscount = 0;
			movgaincount = 0;
			String name = "";
			double weight = 0;
			Enumeration e = MovePoints.elements();
			movpt p;
			while (e.hasMoreElements()){
				p = (movpt) e.nextElement();
				if (p.weight > weight){
					weight = p.weight; 
					name = p.name;
				}
				p.weight = p.weight * (Math.random() + 1); // randomise 
			}
			p = (movpt) MovePoints.get(name); //loses >one< point
			p.weight *= 0.5;
			normMovement();
		}
	}

	void normMovement() {
		double weight = 0;
		Enumeration e = MovePoints.elements();
		movpt p;
		while (e.hasMoreElements()){
			p = (movpt) e.nextElement();
			weight += p.weight;
		}
		e = MovePoints.elements();
		while (e.hasMoreElements()){
			p = (movpt) e.nextElement();
			// Weights are scaled to sum to 1, then floored at 0.05, so the total can end slightly
			// above 1.
			p.weight *= (1.0 / weight);
			if (p.weight < 0.05) { p.weight = 0.05; }
		}
	}
	
	
	/** antiGravMove() - anti-gravity movement **/
	Point2D.Double antiGravMove() {
		energy = getEnergy();
		double xforce = 0;
		double yforce = 0;
		GravPoint p;
		double force;
		Enumeration e = Bots.elements();
		while (e.hasMoreElements()){
			// add a force for all bots positions, weighted to their energy level.
			bot bt = (bot)e.nextElement();
			if (bt.live == true){
				// Enemies repel with -5 times their energy over distance squared. The result is
				// scaled by killedMe + 0.5.
				p = new GravPoint(bt.x, bt.y, -5 * bt.energy);
				force = p.power / Math.pow(getRange(getX(), getY(), p.x, p.y), 2);
				// weight by how often this bot killed us
				force *= (bt.killedMe + 0.5);
				double ang = normaliseBearing(Math.PI/2 - Math.atan2(getY() - p.y, getX() - p.x));
				// Add the components of this force to the total force in their respective directions
				xforce += Math.sin(ang) * force;
				yforce += Math.cos(ang) * force;
			}
		}
		// oscillating centre of battle field weight.
		p = new GravPoint(Fwidth / 2, Fheight / 2, 
				-1 * (Math.sin( getTime() / (100) ) * 2 + 2) * (getOthers() / 4) );
		force = p.power / Math.pow(getRange(getX(), getY(), p.x, p.y), 2);
		double ang = normaliseBearing(Math.PI/2 - Math.atan2(getY() - p.y, getX() - p.x));
		xforce += Math.sin(ang) * force;
		yforce += Math.cos(ang) * force;
		// repellant walls!
		p = new GravPoint(0, 0, -5); // repel point in the nearest corner
		// The repelling point moves to whichever corner is nearest.
		if (getRange(p.x,p.y, getX(),getY()) > getRange(Fwidth, p.y, getX(), getY()) ) { p.x = Fwidth; }
		if (getRange(p.x,p.y, getX(),getY()) > getRange(p.x, Fheight, getX(), getY()) ) { p.y = Fheight; }
		force = p.power / Math.pow(getRange(getX(), getY(), p.x, p.y), 2);
		ang = normaliseBearing(Math.PI/2 - Math.atan2(getY() - p.y, getX() - p.x));
		xforce += Math.sin(ang) * force;
		yforce += Math.cos(ang) * force;
		// oscillating forces from each of the four walls
		xforce += (5000 / Math.pow(getRange(getX(), getY(), getBattleFieldWidth(), getY()),3)) * 
				(Math.sin( getTime() / (10) ) + 1);
		xforce -= (5000 / Math.pow(getRange(getX(), getY(), 0, 				  		   getY()),3)) * 
				(Math.sin( getTime() / (10) ) + 1);
		yforce += (5000 / Math.pow(getRange(getX(), getY(), getX(), 				  getBattleFieldHeight()),3)) * 
				(Math.sin( getTime() / (10) ) + 1);
		yforce -= (5000 / Math.pow(getRange(getX(), getY(), getX(), 				  0),3)) * 
				(Math.sin( getTime() / (10) ) + 1);
		// calculate new x and y point based on what I like and dislike. 
		double x = getX() - xforce;
		double y = getY() - yforce;
		return BoundCheck(x, y, "agrav");
	}

	/**Sweeping - This gives all bots a round-about / restricted area to move within given 
	 * battle field size**/
	Point2D.Double doSweep() {
		double x = Fwidth / 2;
		double y = Fheight / 2;
		// On an 800x600 field this radius ranges from about 70 to 250 pixels. The +0.2 radians
		// moves the point ahead along the circle.
		double distance = Math.min(Math.min(Fwidth / 2, Fheight / 2), 
			Math.min(Fwidth / 3, Fheight / 3) * (Math.sin( getTime() / (Math.min(Fwidth / 100.0, Fheight / 100.0)) ) / 2 + 1.1))
				- 50;
		double angle = normaliseBearing(Math.PI/2 - 
				Math.atan2(getY() - Fheight / 2, getX() - Fwidth / 2) ) + 0.2;
		x += distance * Math.sin(angle);
		y += distance * Math.cos(angle);
		return BoundCheck(x, y, "sweep");
	}

	/**doWalls():Goes around the walls**/
	Point2D.Double doWalls() {
		double x = Fwidth / 2;
		double y = Fheight / 2;
		// On an 800x600 field this is about 360.6 pixels from the centre.
		double distance = getRange(100,100, Fwidth / 2, Fheight / 2);
		double angle = normaliseBearing(Math.PI/2 - Math.atan2(getY() - Fheight / 2, 
				getX() - Fwidth / 2) ) + (Math.random() * direction / 2 + 0.1 * direction );
		x += distance * Math.sin(angle);
		y += distance * Math.cos(angle);		
		return BoundCheck(x, y, "walls");
	}

	/** doOscillate(): AN oscillating defensive motion on a target **/
	Point2D.Double doOscillate() {
		double x = target.x;
		double y = target.y;
		// The point is one pixel beyond or short of our current range along the target-to-us line.
		// It turns aside by oscOffset, which lies in [-1,1].
		double distance = ((target.energy / energy) * 250 ) > target.distance ? (target.distance-1) : (target.distance+1);
				
		if (randcount <= 0){
			oscOffset = Math.sin(randX * randY);
		}
		double angle = normaliseBearing(Math.PI/2 - Math.atan2(getY() - target.y, 
				getX() - target.x) ) + oscOffset;
		x += distance * Math.sin(angle);
		y += distance * Math.cos(angle);		
		return BoundCheck(x, y, "oscillate");
	}
	
	/** doRandMove(): A Random move using randomly generates x,y **/
	Point2D.Double doRandMove() {

		if (randcount <= 0) {
			randX = Math.random() * Fwidth;
			randY = Math.random() * Fheight;
			
			// A random point is held while this budget lasts. The budget runs 8 to 40, and each
			// call spends 0.75 on average.
			randcount = (Math.random() * 32) + 8;
		}else{
			randcount -= Math.random() * 1.5;
		}
		return BoundCheck(randX, randY, "randmove");
	}

	/** doCornerMove(): Move to a corner, then randomly move within it **/
	Point2D.Double doCornerMove() {
		// The inset is the mean side over 8, clamped to 75..400. An 800x600 field gives 87.5.
		double distance = Math.min(400, Math.max(75, ((Fwidth + Fheight) / 2) / 8)); 		
		double x = distance;
		double y = distance;
		if (getRange(x,y, getX(),getY()) > getRange(Fwidth-distance, y, getX(), getY()) ) { x = Fwidth-distance; }
		if (getRange(x,y, getX(),getY()) > getRange(x, Fheight-distance, getX(), getY()) ) { y = Fheight-distance; }
		// x is tested again because y may have changed above.
		if (getRange(x,y, getX(),getY()) > getRange(Fwidth-distance, y, getX(), getY()) ) { x = Fwidth-distance; }

		drawCircle(new Point2D.Double(x,y), distance, Color.green); // visualise my sanctuary and paranoia
		
		double angle = (Math.PI * 2) * Math.random(); 
		if ( (getRange(getX(), getY(), cornerX, cornerY)
				< ( Math.random() * (distance/2) )) 
				|| (cornerX == 0) 
				|| (angle < (Math.PI * 0.1)) || (angle > (Math.PI * 1.9)) 
				|| (randcount <= 0) ){
			distance = distance - (Math.random() * ((distance/3) + 30) );
			x += distance * Math.sin(angle);
			y += distance * Math.cos(angle);
			cornerX = x;
			cornerY = y;
		}else{
			x = cornerX;
			y = cornerY;
		}
		return BoundCheck(x, y, "cornermove");
	}

	/**BoundCheck() : helper function to ensure we don't run into walls, otherwise we get stuck**/
	Point2D.Double BoundCheck(double x, double y, String from){
		double dist = 40;
		
		// A NaN or infinite point becomes the field centre. The point's source drops to the
		// minimum weight, or for goTo a loss is counted.
		if ( Double.isNaN(x) || Double.isNaN(y)
				|| (x == Double.POSITIVE_INFINITY) || (y == Double.POSITIVE_INFINITY)
				|| (x == Double.NEGATIVE_INFINITY) || (y == Double.NEGATIVE_INFINITY)){
			x = getBattleFieldWidth()/2;
			y = getBattleFieldHeight()/2;
			if (MovePoints.containsKey(from) && (from != "goTo") ){
				movpt p = (movpt) MovePoints.get(from);
				p.weight = 0.05;
			} else { lossMovement(); }
            normMovement();
		}

		// Targets are kept 40 pixels from every wall.
		if ((x < dist ) || (y < dist
				   || (x > Fwidth - dist) || (y > Fheight - dist))){ 
			if (x < dist){ x = dist; }
			if (y < dist){ y = dist; }
			if (x > Fwidth - dist){ x = Fwidth - dist; }
			if (y > Fheight - dist){ y = Fheight - dist; }
		}
		return new Point2D.Double(x, y);
	}

	/**goTo(...): function to take my character to the new x,y point**/
	void goTo(double x, double y) {
		double dist = 20;

		Point2D.Double pos;
		// work out which direction we need to go to reach the x,y point on this field
		pos = BoundCheck(x, y, "goTo");
		// If the target is unseen for 16 to 29 ticks, we drive to its last position. After that we
		// sweep.
		if (getTime() - target.ctime > 16){
			if ( (target.live) && (getTime() - target.ctime < 30 ) ) { 
				pos.x = target.x;
				pos.y = target.y;
			}else{
				pos = doSweep(); // drag me away from the walls.
			}
		}
		x = pos.x; 
		y = pos.y;
		
		double angle = Math.toDegrees(absbearing(getX(), getY(), x,y) );
		if (canMove){
			//initiate turnTo function which checks for quick turns and moves
			double r = turnTo(angle);
			//can't turn at 90 degree angles either, as this stuffs us too.
			setAhead(dist * r);
			drawCircle(new Point2D.Double(x,y), 23, Color.WHITE);
		}
	}

	int turnTo(double angle){
		int dir = 1;
		double ang = Math.toDegrees(normaliseBearing(Math.toRadians(getHeading() - angle)));
		// A turn of more than 90 degrees is done the other way while driving backward, and -1 is
		// returned.
		if (ang > 90) {
			ang -= 180;
			dir = -1;
		} else if (ang < -90) {
			ang += 180;
			dir = -1;
		}
		// Top speed varies randomly between 6 and 8.
		setMaxVelocity(6 + (Math.random() * 2));
		// turn to the next bearing
		setTurnLeft(ang);
		
		return dir;
	}

	/**
	 * Only one turn is added or removed, so the input must lie within one turn of the range.
	 */
	double normaliseBearing(double ang) {
		if (ang > PI)  ang -= 2*PI;
		if (ang < -PI) ang += 2*PI;
		return ang;
	}

	double normaliseHeading(double ang) {
		if (ang > 2*PI)  ang -= 2*PI;
		if (ang < 0) ang += 2*PI;
		return ang;
	}

	public double getRange(double x1,double y1, double x2,double y2){
		double xo = x2-x1;
		double yo = y2-y1;
		return Math.sqrt( xo*xo + yo*yo );
	}

	/**
	 * The bearing is clockwise from +y, in [0, 2pi). It returns 0 when either offset is exactly
	 * zero.
	 */
	public double absbearing(double x1,double y1, double x2,double y2) {
		double xo=x2-x1;
		double yo=y2-y1;
		double h=getRange(x1,y1,x2,y2);
		if(xo>0&&yo>0){ return Math.asin(xo/h); }
		if(xo>0&&yo<0){ return Math.PI-Math.asin(xo/h); }
		if(xo<0&&yo<0){ return Math.PI+Math.asin(-xo/h); }
		if(xo<0&&yo>0){ return 2*Math.PI-Math.asin(-xo/h); }
		return 0;
	}

	/**onRobotDeath: this method is run when any robot dies.**/
	public void onRobotDeath(RobotDeathEvent e) {
		if ( Bots.containsKey(e.getName()) ) {
			bot bt = (bot)(Bots.get(e.getName()));
			if ( bt.live ) { 
				bt.live=false; 
				// A dead bot's kill score rises by the number of robots still left.
				bt.killed += getOthers();
				if (bt.killedMe > 1) { bt.killedMe -= 1; }
			}
		}
	}

	/**onBulletHit(BulletHitEvent e): what to do when I hit someone with my bullet**/
	public void onBulletHit(BulletHitEvent e) {

		if (e.getName().equals(target.name)){
			// This is a running hit rate over shotAt shots.
			target.hitRate = ((target.hitRate * (target.shotAt-1.0)) + 1.0) / target.shotAt;
		}
		lasthitme = e.getName();

		gainMovement();
	}

	/**onHitByBullet(HitByBulletEvent e): What to do when somebody hits us with their bullet**/
	public void onHitByBullet(HitByBulletEvent e) {
		randcount = 0;
		if ( Bots.containsKey(e.getName()) ) {
			bot bt = (bot)(Bots.get(e.getName()));
			bt.hitMe = ((bt.hitMe * (bt.shot-1)) + 1) / bt.shot;
			lasthitme = e.getName();
		}
		lossMovement();
	}

	public void onHitWall(HitWallEvent event) {
		lossMovement();
		randcount = 0;
	}
	
	/**onHitRobot(HitRobotEvent e): what to do when somebody collides with us**/
	public void onHitRobot(HitRobotEvent e) {
		if (e.getEnergy() < 10){
			gainMovement();
		}else{
			lossMovement();
		}
		randcount = 0;
		if ( Bots.containsKey(e.getName()) ) {
			bot bt = (bot)(Bots.get(e.getName()));
			// shot is raised before averaging, so the divisor is at least 1.
			bt.shot += 1;
			bt.hitMe = ((bt.hitMe * (bt.shot-1)) + 1) / bt.shot;
		}
		lossMovement();
	}

	/**onWin: what to do when we win**/
	public void onWin(WinEvent e) {
		hitStats();
	}

	public void onDeath(DeathEvent e) {
		if (lasthitme != null && Bots.containsKey(lasthitme)) {
			bot bt = (bot)Bots.get(lasthitme);
			bt.killedMe += 1.0;
		}
		hitStats();
	}

	void hitStats(){
		
		Enumeration f = Bots.elements();
		while (f.hasMoreElements()){
			bot bt = (bot) f.nextElement();
			double rating = 0;
			boolean write = true;
			bt.rounds++;
			// In the first 34 rounds a bot is not saved while any of these gun averages is above
			// 0.7. From round 35 on it is always saved.
			if (bt.rounds < 35){
			// check gun ranking
				rating = 0;
				for (int i=1;i < 10; i++){rating += bt.Hang[i]; }; rating /= 9;
				if (rating > .7) {write = false; }
				rating = 0;
				for (int i=1;i < 9; i++){rating += bt.Pang[i]; }; rating /= 9;
				if (rating > .7) {write = false; }
				rating = 0;
				for (int i=1;i < 9; i++){rating += bt.Gang[i]; }; rating /= 9;
				if (rating > .7) {write = false; }
				rating = 0;
				for (int i=1;i < 10; i++){rating += bt.Cang[i]; }; rating /= 9;
				if (rating > .7) {write = false; }
			}
			if (write){ writeObject(bt, bt.name); }
			CheckFileQuota();
		}
	}


	void CheckFileQuota() {
		long quotaAvailable = getDataQuotaAvailable();
		// Random data files are deleted until at least 2500 bytes of quota are free.
		while (quotaAvailable <2500L) {
			File[] robotFiles = getDataDirectory().listFiles(); 
			// Generate a random number from 0 to number of files 
			int randFileIndex = (int) (Math.random() * robotFiles.length); 
			randFileIndex = Math.min(randFileIndex, robotFiles.length -1); 
			quotaAvailable += robotFiles[randFileIndex].length(); 
			robotFiles[randFileIndex].delete(); 
		}
	}

	public Object readObject(String filename) {
		Object obj;

		try {
			ZipInputStream zipin = new ZipInputStream( new FileInputStream(getDataFile(filename + ".zip")) );
			// Only the first zip entry is read. Any failure returns null, and the caller then
			// builds a fresh bot.
			zipin.getNextEntry(); 
			ObjectInputStream in = new ObjectInputStream(zipin);
			obj = in.readObject();
			in.close();
		} catch (FileNotFoundException e) {
			System.out.println("File not found!");
			obj = null;
		} catch (IOException e) {
			System.out.println("I/O Exception");
			obj = null;
		} catch (ClassNotFoundException e) {
			System.out.println("Class not found! :-(");
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}

	public void writeObject(Serializable obj, String filename) {
		try {
			ZipOutputStream zipout = new ZipOutputStream(new RobocodeFileOutputStream(getDataFile(filename + ".zip")));
			// One entry named after the bot, inside the file name plus ".zip", which is what
			// readObject opens.
			zipout.putNextEntry(new ZipEntry(filename));
			ObjectOutputStream fout = new ObjectOutputStream(zipout);
		
			fout.writeObject(obj);
			fout.flush();
			zipout.closeEntry();
			fout.close();
		} catch (IOException e) {
			System.out.println("Error writing Object:" + e);
		}
	}

private final void initFields() {
	movlosscount = 0.0;
	movgaincount = 0.0;
	botCount = 0;
	firePower = 0.1;
	energy = 100;
	canFire = true;
	canMove = true;
	bulletBlind = false;
	MovType = "";
	FPLimit = 3;
	// FPis 0 means no forced power, and an empty MovType means all movements are blended.
	FPis = 0;
	direction = 1;
	counter = 0;
	stillcount = 0;
	randcount = 0;
	midpointstrength = 0.0;
	midpointcount = 0;
	changehead = 0;
	bltCount = 0;
}
public Chimera(){
	super();
	initFields();
}
}
