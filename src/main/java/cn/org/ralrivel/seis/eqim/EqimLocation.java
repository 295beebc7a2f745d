/*
 * Root of one EQIM location message: a format version defaulting to "1.0", the network with its
 * stations, the velocity model, the catalog entry and the phase readings. EqimUtils builds it
 * field by field and reads or writes it through the Castor mapping.
 */
package cn.org.ralrivel.seis.eqim;

public class EqimLocation {

	private String version = "1.0";

	private Network network;

	private Model model;

	private Catalog catalog;

	private Phase[] phase;

	public EqimLocation() {
	}


	public Catalog getCatalog() {
		return catalog;
	}

	public Phase[] getPhase() {
		return phase;
	}

	public Network getNetwork() {
		return network;
	}


	public String getVersion() {
		return version;
	}

	public Model getModel() {
		return model;
	}


	public void setVersion(String version) {
		this.version = version;
	}

	public void setNetwork(Network network) {
		this.network = network;
	}

	/**
	 * Stores the caller's array itself, so later changes to that array show through getPhase.
	 */
	public void setPhase(Phase[] newPhase) {
		phase = newPhase;
	}

	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}

	public void setModel(Model model) {
		this.model = model;
	}
}
