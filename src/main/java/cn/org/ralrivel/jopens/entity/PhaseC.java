/*
 * A Phase subtype with no fields of its own, stored in the shared Phase table with Auto_flag "C".
 * The provider reads that value to rebuild rows as PhaseC.
 */
package cn.org.ralrivel.jopens.entity;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue("C")
public class PhaseC extends Phase {
	private static final long serialVersionUID = 1L;

}
