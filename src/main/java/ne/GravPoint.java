/*
 * Holds a position and a power value, all set once by the constructor but left public and mutable.
 */
package ne;

// gravPoint
//
//////////////////////////
class GravPoint{
        public double x,y,power;

        public GravPoint(double pX, double pY, double pPower){
                x=pX;
                y=pY;
                power=pPower;
                }

}
