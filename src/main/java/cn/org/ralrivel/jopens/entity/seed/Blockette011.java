/*
 * Entity for a blockette listing pairs of station and sequence number, kept as a cascaded list
 * joined by b011_id. parse reads a three-digit count, then for each pair a 5-character station
 * name, trimmed, and a 6-digit sequence number. toBlockette writes the pairs back in the same
 * fixed widths.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

@Entity
public class Blockette011 extends Blockette {


	private static final long serialVersionUID = 3059709357784514532L;
	@OneToMany(cascade=CascadeType.ALL, fetch=FetchType.LAZY)
	@JoinColumn(name="b011_id", nullable = false)	
    private List<Pair> pairs = new ArrayList<Pair>();

    public Blockette011() {
        this.type = 11;
    }

    public void parse(Blockette block) {
        setBlocketteLength(block.getBlocketteLength());

        int numberOfStation = parseInt(block.getNextFixedField(3));
        pairs = new ArrayList<Pair>(numberOfStation);
        for (int i = 0; i < numberOfStation; i++) {
            Pair pair = new Pair();

            pair.setStation(block.getNextFixedField(5).trim());
            pair.setSequence(parseInt(block.getNextFixedField(6)));

            pairs.add(pair);
        }
    }

    @Override
    public String toBlockette() {
        StringBuilder sb = new StringBuilder();
        Formatter fmt = new Formatter(sb, Locale.ENGLISH);
        fmt.format("%1$03d", pairs.size());
        for (Pair pair : pairs) {
            fmt.format("%1$-5s%2$06d", pair.getStation(), pair.getSequence());
        }

        // One pair ABC with sequence 12 gives 001ABC  000012, which is 14 characters, so
        // blocketteLength becomes 21; it must be set before super.toBlockette writes the header.
        blocketteLength = sb.length() + 7; // 7: 03string(Type) +
                                           // 04string(BlocketteLength)
        return super.toBlockette() + sb.substring(0);
    }

	public List<Pair> getPairs() {
		return pairs;
	}

	public void setPairs(List<Pair> pairs) {
		this.pairs = pairs;
	}

}
