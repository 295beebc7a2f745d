/*
 * Entity for a blockette listing time spans, each with a begin time, an end time and a sequence
 * number, stored as a cascaded list joined by b012_id. parse reads a four-digit count and then,
 * for each span, two tilde-terminated times and a 6-digit sequence. toBlockette writes the same
 * layout, and merge appends the spans of another such blockette.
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
public class Blockette012 extends Blockette {


	private static final long serialVersionUID = 7738052540853994711L;
	@OneToMany(cascade=CascadeType.ALL, fetch=FetchType.LAZY)
	@JoinColumn(name="b012_id", nullable = false)	
    private List<Span> spans = new ArrayList<Span>();

    public Blockette012() {
        this.type = 12;
    }

    /**
     * Appends the spans of a further blockette 012 of the volume.
     */
    public void merge(Blockette012 b012) {
        // Adds the other blockette's Span objects themselves, so both lists then hold the same
        // instances.
        spans.addAll(b012.getSpans());
    }

    public List<Span> getSpans() {
        return spans;
    }

    public void setSpans(List<Span> spans) {
        this.spans = spans;
    }

    public void parse(Blockette block) {
        setBlocketteLength(block.getBlocketteLength());

        int numberOfSpans = parseInt(block.getNextFixedField(4));
        spans = new ArrayList<Span>(numberOfSpans);
        for (int i = 0; i < numberOfSpans; i++) {
            Span span = new Span();
            span.setBeginingOfSpan(toTimestamp(block.getNextVariableField()));
            span.setEndOfSpan(toTimestamp(block.getNextVariableField()));
            span.setSequence(parseInt(block.getNextFixedField(6)));

            spans.add(span);
        }
    }

    @Override
    public String toBlockette() {
        StringBuilder sb = new StringBuilder();
        Formatter fmt = new Formatter(sb, Locale.ENGLISH);
        fmt.format("%1$04d", spans.size());
        for (Span span : spans) {
            formatSeedTime(fmt, span.getBeginingOfSpan());
            formatSeedTime(fmt, span.getEndOfSpan());
            fmt.format("%1$06d", span.getSequence());
        }

        // One span with both times set gives 4 digits, two 23-character times (17 date-time
        // characters, a dot, four digits and a tilde) and 6 digits, 56 characters in all, so
        // blocketteLength is 63; a null time shrinks its field to a single tilde.
        blocketteLength = sb.length() + 7; // 7: 03string(Type) +
                                           // 04string(BlocketteLength)
        return super.toBlockette() + sb.substring(0);
    }

}
