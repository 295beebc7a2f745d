/*
 * Persistent container for the five lookup tables of blockettes 030 to 034, each a one-to-many
 * list joined through the abbr_id column. The find methods scan one list from the start and return
 * the first entry whose key field equals the argument, or null when none does. Callers must check
 * for null, and with duplicate keys they get the earliest entry in list order. The getters return
 * the live lists, so entries added through them are saved with this entity.
 */
package cn.org.ralrivel.jopens.entity.seed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

@Entity
public class Abbreviation implements Serializable {

	private static final long serialVersionUID = -4483808374445276922L;
	/**
	 * Primary key assigned by the persistence provider on first save; on a new, unsaved instance
	 * it holds the long default of 0.
	 */
	@Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private long id;	
	/**
	 * All five lists follow this pattern: every operation, including persist and remove, cascades
	 * to the list entries, and the entries are fetched when the list is first read rather than
	 * together with this entity.
	 */
	@OneToMany(cascade=CascadeType.ALL, fetch=FetchType.LAZY)
	@JoinColumn(name="abbr_id", nullable = true)
    private List<Blockette030> blockette030 = new ArrayList<Blockette030>();
	@OneToMany(cascade=CascadeType.ALL, fetch=FetchType.LAZY)
	@JoinColumn(name="abbr_id", nullable = true)
    private List<Blockette031> blockette031 = new ArrayList<Blockette031>();
	@OneToMany(cascade=CascadeType.ALL, fetch=FetchType.LAZY)
	@JoinColumn(name="abbr_id", nullable = true)
    private List<Blockette032> blockette032 = new ArrayList<Blockette032>();
	@OneToMany(cascade=CascadeType.ALL, fetch=FetchType.LAZY)
	@JoinColumn(name="abbr_id", nullable = true)
    private List<Blockette033> blockette033 = new ArrayList<Blockette033>();
	@OneToMany(cascade=CascadeType.ALL, fetch=FetchType.LAZY)
	@JoinColumn(name="abbr_id", nullable = true)
    private List<Blockette034> blockette034 = new ArrayList<Blockette034>();

    /**
     * Linear scan, so the cost grows with the list size; the break keeps the first match when keys
     * repeat.
     */
    public Blockette030 findBlockette030ByIndex(int lookupCode) {
        Blockette030 r = null;
        for (Blockette030 b030 : blockette030) {
        	//b030成员变量dataFormat作用不明确，用lookupCode比较不符合语义
            if (b030.getDataFormat() == lookupCode) {
                r = b030;
                break;
            }
        }
        return r;
    }

    public Blockette031 findBlockette031ByIndex(int lookupCode) {
        Blockette031 r = null;
        for (Blockette031 b031 : blockette031) {
            if (b031.getCodeKey() == lookupCode) {
                r = b031;
                break;
            }
        }
        return r;
    }

    public Blockette032 findBlockette032ByIndex(int lookupCode) {
        Blockette032 r = null;
        for (Blockette032 b032 : blockette032) {
            if (b032.getLookupCode() == lookupCode) {
                r = b032;
                break;
            }
        }
        return r;
    }

    public Blockette033 findBlockette033ByIndex(int lookupCode) {
        Blockette033 r = null;
        for (Blockette033 b033 : blockette033) {
            if (b033.getLookupCode() == lookupCode) {
                r = b033;
                break;
            }
        }
        return r;
    }

    /**
     * Exact equals on each entry's description: a null name matches nothing, and an entry whose
     * description is null makes the call throw NullPointerException.
     */
    public Blockette033 findBlockette033ByName(String name) {
        Blockette033 r = null;
        for (Blockette033 b033 : blockette033) {
            if (b033.getDescription().equals(name)) {
                r = b033;
                break;
            }
        }
        return r;
    }

    public Blockette034 findBlockette034ByIndex(int lookupCode) {
        Blockette034 r = null;
        for (Blockette034 b034 : blockette034) {
            if (b034.getLookupCode() == lookupCode) {
                r = b034;
                break;
            }
        }
        return r;
    }

    /**
     * Same rules as findBlockette033ByName, applied to the unit name.
     */
    public Blockette034 findBlockette034ByUnitName(String unitName) {
        Blockette034 r = null;
        for (Blockette034 b034 : blockette034) {
            if (b034.getUnitName().equals(unitName)) {
                r = b034;
                break;
            }
        }
        return r;
    }

    /**
     * Returns the mapped list itself, so callers can add or remove entries in place.
     */
    public List<Blockette030> getBlockette030() {
        return blockette030;
    }

    public List<Blockette031> getBlockette031() {
        return blockette031;
    }

    public List<Blockette032> getBlockette032() {
        return blockette032;
    }

    public List<Blockette033> getBlockette033() {
        return blockette033;
    }

    public List<Blockette034> getBlockette034() {
        return blockette034;
    }

    /**
     * Replaces the list reference; the cascade then applies to the entries of the new list.
     */
    public void setBlockette034(List<Blockette034> blockette034) {
        this.blockette034 = blockette034;
    }

    public void setBlockette033(List<Blockette033> blockette033) {
        this.blockette033 = blockette033;
    }

    public void setBlockette032(List<Blockette032> blockette032) {
        this.blockette032 = blockette032;
    }

    public void setBlockette031(List<Blockette031> blockette031) {
        this.blockette031 = blockette031;
    }

    public void setBlockette030(List<Blockette030> blockette030) {
        this.blockette030 = blockette030;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

}
