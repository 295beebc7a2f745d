/*
 * Describes the velocity model for one catalog entry: net code, catalog id, a velpDivVels ratio, a
 * crust value, and the layer array with its count. layerNum is stored apart from layer, so
 * setLayer does not update it. EqimUtils sets both, which keeps layerNum equal to the array
 * length.
 */
package cn.org.ralrivel.seis.eqim;

public class Model {
    private String cataId;
    private String net;
    private double velpDivVels = 1.71;  
    private double crust = 33;
    private int layerNum = 3;
    private Layer[] layer;
  
    public Model() {      
    }

    public double getCrust() {
      return crust;
    }    
    
   public int getLayerNum() {
       return layerNum;
   }
    
    public double getVelpDivVels() {
        return velpDivVels;
    }
                
   
    public Layer[] getLayer() {
        return layer;
    }
    
    public void setCrust(double newCrust) {
        crust = newCrust;
    }    

    public void setLayerNum(int newLayerNum) {
        layerNum = newLayerNum;
    }
    
    
    public void setVelpDivVels(double avg) {
        velpDivVels = avg;
    }
        
    public void setLayer(Layer[] layer) {
        this.layer = layer;
    }

	public String getCataId() {
		return cataId;
	}

	public void setCataId(String catalogId) {
		cataId = catalogId;
	}

	public String getNet() {
		return net;
	}

	public void setNet(String netCode) {
		net = netCode;
	}
    
}
