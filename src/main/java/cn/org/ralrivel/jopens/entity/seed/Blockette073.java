/*
 * Holds one type-73 record as a piece count and a list of Piece entities that load lazily and
 * cascade with it. The count is stored on its own, and nothing here keeps it equal to the list's
 * size.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

@Entity
public class Blockette073 extends Blockette {

	private int numberOfPiece ;

	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	@JoinColumn(name="b073_id")
	private List<Piece> pieces = new ArrayList<Piece>() ;

	public void setNumberOfPiece(int numberOfPiece) {
		this.numberOfPiece = numberOfPiece ;
	}

	public void setPieces(List<Piece> pieces) {
		this.pieces = pieces ;
	}

	public int getNumberOfPiece() {
		return numberOfPiece ;
	}

	public List<Piece> getPieces() {
		return pieces ;
	}

	public Blockette073() {
		this.type = 73 ;
	}

}
