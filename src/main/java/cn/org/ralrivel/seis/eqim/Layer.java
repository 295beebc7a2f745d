/*
 * One velocity-model layer with a thickness and a velp value, which default to 15 and 6.01 until
 * set.
 */
package cn.org.ralrivel.seis.eqim;

public class Layer {
    private double thickness = 15;
    private double velp = 6.01;

    public Layer() {

    }

    public double getThickness() {
        return thickness;
    }   

    public double getVelp() {
        return velp;
    }


    public void setThickness(double thickness) {
        this.thickness = thickness;
    }

    public void setVelp(double velp) {
        this.velp = velp;
    }



}
